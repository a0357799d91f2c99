/*
 * Tracks connectivity through the system connectivity broadcast. registerNetMonitor installs the
 * receiver once and records the current state. The receiver compares a fresh check on each
 * broadcast with that state, so the callback hears only real changes. getCurrentNetType separately
 * maps the active network to a coarse category. mCallback also serves as the flag that says
 * whether the receiver is registered.
 */
package com.mitanex.readingBook.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态监听
 */
public class NetworkMonitor {
    private static final int NET_TYPE_NONE = 0;
    private static final int NET_TYPE_WIFI = 1;
    private static final int NET_TYPE_2G = 2;
    private static final int NET_TYPE_3G = 3;
    private static final int NET_TYPE_4G = 4;

    private Context mContext;
    private INetworkStateCallback mCallback;
    private boolean mConnected;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent's extras are ignored. State is re-read from ConnectivityManager, so any
            // connectivity broadcast leads to a fresh check.
            boolean connected = checkNetworkAvailable();
            // Broadcasts that leave the state unchanged are dropped. For example, a switch from
            // wifi to mobile that stays connected throughout produces no callback.
            if (mCallback == null || connected == mConnected) {
                return;
            }
            mConnected = connected;
            if (connected) {
                mCallback.onAvailable();
            } else {
                mCallback.onDisconnect();
            }
        }
    };

    public NetworkMonitor(Context context) {
        mContext = context;
    }

    private static NetworkInfo getActiveNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when no network is active, and both callers treat that as disconnected. The
        // call needs the ACCESS_NETWORK_STATE permission.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = getActiveNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public boolean checkNetworkAvailable() {
        return isNetworkConnected(mContext);
    }

    /**
     * 当前网络类型
     *
     * @return 0: 无网络/未知，1: wifi，2/3/4: 移动网络2G/3G/4G
     */
    public int getCurrentNetType() {
        NetworkInfo info = getActiveNetworkInfo(mContext);
        if (info == null || !info.isConnected()) {
            return NET_TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return NET_TYPE_WIFI;
        }
        // Ethernet, Bluetooth and other non-mobile network types are also reported as
        // NET_TYPE_NONE.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NET_TYPE_NONE;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NET_TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NET_TYPE_3G;
            // Any subtype not listed above, including LTE, NR and NETWORK_TYPE_UNKNOWN, lands
            // here, so an unrecognised mobile network counts as 4G.
            default:
                return NET_TYPE_4G;
        }
    }

    /**
     * 注册网络监听；注册时已联网则立即回调onAvailable
     */
    public void registerNetMonitor(INetworkStateCallback callback) {
        // The receiver is registered only when no callback is set yet. A second call just swaps
        // the callback without registering again.
        if (mCallback == null) {
            mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        mCallback = callback;
        // Sets the baseline for the receiver's change check. The sticky broadcast delivered on
        // registration usually matches this baseline and causes no second notification.
        mConnected = checkNetworkAvailable();
        if (mConnected) {
            // Only the connected case is reported at registration. Starting offline produces no
            // onDisconnect.
            callback.onAvailable();
        }
    }

    public void unregisterNetMonitor() {
        if (mCallback == null) {
            return;
        }
        mContext.unregisterReceiver(mReceiver);
        // Clearing the callback marks the receiver as unregistered, so a later registerNetMonitor
        // registers it again. The guard above stops unregisterReceiver from being called twice.
        mCallback = null;
    }

    public interface INetworkStateCallback {
        void onAvailable();

        void onDisconnect();
    }
}
