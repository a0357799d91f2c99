/*
 * Receives telephony service-state and call-state callbacks from the platform and logs them. It
 * also forwards each call-state change to the optional listener supplied at construction.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.util.Log;

public class VTPhoneStateListener extends PhoneStateListener {

    /**
     * These values match the platform's TelephonyManager call states and are compared against the
     * state passed to onCallStateChanged.
     */
    public static final int CALL_STATE_IDLE = 0;//手机待机，无来电
    public static final int CALL_STATE_RINGING = 1;//来电
    public static final int CALL_STATE_OFFHOOK = 2;//通话状态

    private static final String TAG = VTPhoneStateListener.class.getSimpleName();


    private Context mContext;
    private IPhoneStatsChangeListener mListener;

    public VTPhoneStateListener(Context context, IPhoneStatsChangeListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    @Override
    public void onServiceStateChanged(ServiceState serviceState) {
        super.onServiceStateChanged(serviceState);
        LogUtils.d(TAG, "<onServiceStateChanged> state: " + serviceState);
    }

    @Override
    public void onCallStateChanged(int state, String incomingNumber) {
        /**
         * @param state
         *  0: CALL_STATE_IDLE  手机待机，无来电
         *  1: CALL_STATE_RINGING 来电
         *  2: CALL_STATE_OFFHOOK 通话状态
         * @param incomingNumber 来电号码
         */
        Log.d(TAG, "<onCallStateChanged> state: " + state + ", incomingNumber: " + incomingNumber);
        // The switch only logs and has no default, so an unknown state gets no extra log line but
        // is still forwarded below.
        switch (state) {
            case CALL_STATE_IDLE:
                LogUtils.d(TAG, "CALL_STATE_IDLE");

                break;
            case CALL_STATE_RINGING:
                LogUtils.d(TAG, "CALL_STATE_RINGING");
                break;
            case CALL_STATE_OFFHOOK:
                LogUtils.d(TAG, "CALL_STATE_OFFHOOK");
                break;
        }
        // The listener may be null, in which case call-state changes are only logged.
        if (mListener != null) {
            mListener.onCallStateChanged(state);
        }
    }

    /**
     * 通话状态变化回调
     */
    public interface IPhoneStatsChangeListener {
        /**
         * Receives the state integer unchanged, normally one of the three constants above.
         */
        public void onCallStateChanged(final int state);
    }
}
