/*
 * Base screen for payment flows that keeps the screen in the orientation it was created in, and
 * attaches the SDK manager while in the foreground and detaches it on pause. Subclasses poll
 * through a self-rescheduling Handler loop that calls their handleIntervalEvent. They report
 * outcomes through showResult and handlePayError: success or an other-device login returns to
 * VTBRU3dActivity with a code, and other failures open a reusable result dialog. startIntervalReq
 * must run on a thread with a Looper, and onDestroy stops the loop and closes the loading dialog.
 */
package com.mitanex.readingBook.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.constant.OrderState;
import com.mitanex.readingBook.constant.PayConstants;
import com.mitanex.readingBook.fragment.dialog.LoadingFragment;
import com.mitanex.readingBook.fragment.dialog.PayResultDialogFragment;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.ScreenUtil;

import me.jessyan.autosize.internal.CustomAdapt;

public abstract class BasePayActivity extends AppCompatActivity implements PayResultDialogFragment.ClickListener,CustomAdapt {
    public final String TAG = getClass().getSimpleName();
    /**
     * 向main返回支付结果标志
     */
    public static final String INTENT_KEY_PAY_BACK = "INTENT_KEY_PAY_BACK";
    /**
     * 10 * 60 * 1000 = 600,000 ms.
     */
    public static final int CODE_EXPIRED_TIME = 10 * 60 * 1000; // 10分钟倒计时
    public static final int INTERVAL_TIME = 2000;  // 2000ms
    public static final int INTERVAL_TIME_LONG = 5000;  // 5000ms

    private LoadingFragment mLoadingFragment;

    private boolean isLand;  // 当前屏幕是否横屏
    protected static final int LIFE_STATE_ONRESUME = 3;  // OnResume所处的生命状态
    protected static final int LIFE_STATE_ONPAUSE = 4;   // OnPause所处的生命状态
    protected static final int LIFE_STATE_ONDESTORY = 5; // OnDestory所处的生命状态
    private PayResultDialogFragment payResultDialogFragment;
    /**
     * Holds LIFE_STATE_ONRESUME (3) from onResume until onPause sets LIFE_STATE_ONPAUSE (4);
     * canUpdateUi compares against it.
     */
    protected int lifeStatus;
    /**
     * One-shot gate: the two-argument setRequestedOrientation raises it and the overridden
     * one-argument version consumes it.
     */
    private boolean canRequestOrientation = false;  // 是否要进行屏幕方向的切换


    @Override
    public boolean isBaseOnWidth() {
        // With false, AutoSize scales layouts against screen height rather than width.
        return false;
    }

    @Override
    public float getSizeInDp() {
        // Design height is 360dp in landscape and 640dp in portrait, so the scale follows the
        // current orientation.
        return ScreenUtil.isLand(this)?360:640;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Captured once here; every onResume re-requests this orientation, so rotating later does
        // not change it.
        isLand = ScreenUtil.isLand(this);

    }


    private Handler intervalHandler;
    private SendDataRunnable sendDataRunnable;
    /**
     * Zero until setIntervalTime is called; the runnable then falls back to INTERVAL_TIME.
     */
    private int intervalTime;
    private boolean isOnPause;

    /**
     * Runs one tick and reposts itself, so the loop continues until clearHandlerEvent removes it.
     * If handleIntervalEvent throws, the repost inside the try is skipped and polling ends after
     * logging.
     */
    public class SendDataRunnable implements Runnable {
        @Override
        public void run() {
            try {
                handleIntervalEvent();
                // Example: with setIntervalTime never called, the first tick sets intervalTime to
                // 2000 and ticks repeat every 2 s; after setIntervalTime(5000), the next repost
                // waits 5 s.
                if (intervalTime == 0) {
                    intervalTime = INTERVAL_TIME;
                }
                intervalHandler.postDelayed(this, intervalTime);
            } catch (Exception e) {
                LogUtils.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * called on every interval tick started by startIntervalReq
     */
    abstract void handleIntervalEvent();

    public void startIntervalReq() {
        // Removes any chain already queued, so calling startIntervalReq twice still leaves a
        // single polling loop.
        clearHandlerEvent();
        if (intervalHandler == null) {
            // The no-argument Handler binds to the calling thread's Looper, so this must first be
            // called from such a thread, normally the main thread.
            intervalHandler = new Handler();
        }
        if (sendDataRunnable == null) {
            sendDataRunnable = new SendDataRunnable();
        }
        // The first tick is posted without delay; only later ticks wait intervalTime.
        intervalHandler.post(sendDataRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with detach in onPause, so the manager is attached only while this screen is
        // resumed.
        VTBaseSDKManager.getInstance().attach(this);
        lifeStatus = LIFE_STATE_ONRESUME;
        if (isLand) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, true);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, true);
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        VTBaseSDKManager.getInstance().detach();
        lifeStatus = LIFE_STATE_ONPAUSE;
    }

    /**
     * this method must be called in a activity/fragment Lifecycle method.
     *
     * @return
     */
    protected boolean canUpdateUi() {
        // True only between onResume and onPause.
        return lifeStatus == LIFE_STATE_ONRESUME;
    }


    /**
     * set up activity orientation
     * @param orientation
     * @param canRequestOrientation
     */
    private void setRequestedOrientation(int orientation, boolean canRequestOrientation) {
        // Raising the flag first lets the overridden one-argument call below pass exactly once.
        this.canRequestOrientation = canRequestOrientation;
        LogUtils.d(TAG, orientation==ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE?"横屏":"竖屏");
        setRequestedOrientation(orientation);
    }

    /**
     * only applied once after the two-argument overload has allowed it
     * @param requestedOrientation
     */
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Calls made while the flag is down are ignored, so other code cannot rotate this screen;
        // the flag drops after one applied request.
        if (canRequestOrientation) {
            super.setRequestedOrientation(requestedOrientation);
            canRequestOrientation = false;
        }
    }

    /**
     * set interval time
     * @param mInterValTime
     */
    public void setIntervalTime(int mInterValTime) {
        this.intervalTime = mInterValTime;
    }

    /**
     * remove all handler event
     */
    public void clearHandlerEvent() {
        if (intervalHandler != null) {
            // A null token removes every pending callback and message, including the polling
            // runnable.
            intervalHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * back to main activity
     * @param payBack
     */
    public void backToMain(int payBack) {
        // Starts the main screen with the pay-back code as an extra and finishes this one, so it
        // leaves the back stack.
        Intent intent = new Intent(this, VTBRU3dActivity.class);
        intent.putExtra(INTENT_KEY_PAY_BACK, payBack);
        startActivity(intent);
        finish();
    }

    /**
     * 显示支付结果对话框
     * @param isSuccess
     * @param message
     */
    public void showResult(boolean isSuccess, String message) {
        // 显示结果对话框
        if (isSuccess) {
            // Success shows no dialog; it returns straight to the main screen with
            // PAY_BACK_TO_PAY_SUCCESS.
            backToMain(PayConstants.PAY_BACK_TO_PAY_SUCCESS);
        } else {
            if (payResultDialogFragment == null) {
                // A dialog still held by the FragmentManager under this tag is reused, so a
                // recreated activity does not create a second one.
                payResultDialogFragment = (PayResultDialogFragment) getSupportFragmentManager().findFragmentByTag("PayResultDialogFragment");
                if (payResultDialogFragment == null) {
                    payResultDialogFragment = new PayResultDialogFragment();
                }
            }
            payResultDialogFragment.setClickListener(this);
            payResultDialogFragment.setTitle(getString(R.string.dialog_pay_failure));
            // Null or empty messages fall back to the default failure text.
            if (!TextUtils.isEmpty(message)) {
                payResultDialogFragment.setContent(message);
            } else {
                payResultDialogFragment.setContent(getString(R.string.dialog_pay_failure_content));
            }
            // Only shown when not already added; a repeat call just updates the title and content
            // of the dialog on screen.
            if (!payResultDialogFragment.isAdded()) {
                payResultDialogFragment.show(getSupportFragmentManager(), "PayResultDialogFragment");
            }
        }
    }

    /**
     * show payment progress dialog
     */
    public void showLoading() {
        // Same lookup order as the result dialog: cached field, then fragment tag, then a new
        // instance.
        if (mLoadingFragment == null && (mLoadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag("LoadingFragment")) == null) {
            mLoadingFragment = new LoadingFragment();
        }

        if (!mLoadingFragment.isAdded()) {
            mLoadingFragment.show(getSupportFragmentManager(), "LoadingFragment");
        }
    }

    /**
     * dismiss payment progress dialog
     */
    public void dismissLoading() {
        if (mLoadingFragment == null) {
            mLoadingFragment = (LoadingFragment) getSupportFragmentManager().findFragmentByTag("LoadingFragment");
        }
        if (mLoadingFragment != null) {
            // Dismisses only when its dialog exists and is showing, so calling this when nothing
            // is shown does nothing.
            if (mLoadingFragment.getDialog() != null && mLoadingFragment.getDialog().isShowing()) {
                mLoadingFragment.dismiss();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops polling so no tick runs against a destroyed activity.
        clearHandlerEvent();
        dismissLoading();
    }

    /**
     * 结果对话框确认，非返回时关闭对话框
     * @param isBack
     */
    @Override
    public void onOk(boolean isBack) {
        // With isBack true the dialog is left as it is; only a non-back confirm closes it.
        if (!isBack) {
            if (payResultDialogFragment != null) {
                payResultDialogFragment.dismiss();
            }
        }
    }

    /**
     * Returns false only for a code that maps to ANORMAL, leaving it to the caller. A known
     * non-ANORMAL code shows its Chinese message; an unknown ERROR_CODE_OTHER_DEVICE_LOGIN returns
     * to main with PAY_BACK_TO_LOGINOUT; any other unknown code shows a network-error message. All
     * these cases return true.
     */
    protected boolean handlePayError(int errorCode, String message) {
        OrderState orderState = OrderState.getOrderState(errorCode);
        if (orderState != null) {
            if (orderState.getCode() != OrderState.ANORMAL.getCode()) {
                String cnMessage = orderState.getCnMsg();
                showResult(false, cnMessage);
                return true;
            } else {
                return false;
            }
        } else {
            if (errorCode == PayConstants.ERROR_CODE_OTHER_DEVICE_LOGIN) {
                LogUtils.d(TAG, "code:" + errorCode + ", errMsg:" + message);
                backToMain(PayConstants.PAY_BACK_TO_LOGINOUT);
            } else {
                showResult(false, "网络错误");
            }
            return true;
        }
    }

}
