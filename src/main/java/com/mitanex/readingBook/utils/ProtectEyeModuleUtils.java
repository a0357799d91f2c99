/*
 * Dims the screen after 30 seconds without touch while eye-protection mode is saved as on, by
 * lowering window brightness and tinting an overlay view, and undoes both on touch or when the
 * mode closes. One shared instance owns a main-thread Handler whose single pending task is the
 * timer. switchDark saves the flag and starts the timer, and touchWindow restores brightness and
 * restarts it only if the saved flag is still true. closeOpenEyeMode clears the flag and cancels
 * the timer; when the timer fires, it dims and then calls the listener.
 */
package com.mitanex.readingBook.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

/**
 * 护眼模式：开启后一段时间无触摸则调暗屏幕（窗口亮度 + 遮罩View），触摸后恢复
 */
public class ProtectEyeModuleUtils {

    // 无触摸多久后调暗
    private static final long DARK_DELAY_MILLIS = 30 * 1000;
    private static final float DARK_BRIGHTNESS = 0.1f;
    /**
     * An alpha byte of 0xB3 makes the overlay about 70% opaque black.
     */
    private static final int DARK_VIEW_COLOR = 0xB3000000;

    private static ProtectEyeModuleUtils instance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ScreenLightListenter mListener;
    private View mViewBg;

    public static ProtectEyeModuleUtils getInstance(ScreenLightListenter listener) {
        if (instance == null) {
            instance = new ProtectEyeModuleUtils();
        }
        // Each call replaces the listener, and the timer reads this field only when it fires, so
        // the most recent caller's listener is the one notified.
        instance.mListener = listener;
        return instance;
    }

    /**
     * 调暗时使用的遮罩View
     */
    public void setViewBg(View viewBg) {
        mViewBg = viewBg;
    }

    /**
     * 开启护眼模式
     */
    public void switchDark(Activity activity) {
        SharedPrefsUtil.setOpenEyeMode(activity, true);
        startDarkTimer(activity);
    }

    /**
     * 关闭护眼模式，恢复亮度
     */
    public void closeOpenEyeMode(Activity activity) {
        SharedPrefsUtil.setOpenEyeMode(activity, false);
        mHandler.removeCallbacksAndMessages(null);
        openWindowLight(activity, mViewBg, false);
    }

    /**
     * 用户触摸：恢复亮度，护眼模式下重新计时
     */
    public void touchWindow(Activity activity, View view) {
        openWindowLight(activity, view != null ? view : mViewBg, false);
        if (SharedPrefsUtil.getOpenEyeMode(activity)) {
            startDarkTimer(activity);
        }
    }

    /**
     * 设置窗口亮度及遮罩
     *
     * @param dark true: 调暗，false: 恢复
     */
    public void openWindowLight(Activity activity, View view, boolean dark) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        lp.screenBrightness = dark ? DARK_BRIGHTNESS : WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
        activity.getWindow().setAttributes(lp);
        if (view != null) {
            view.setBackgroundColor(dark ? DARK_VIEW_COLOR : Color.TRANSPARENT);
        }
    }

    private void startDarkTimer(Activity activity) {
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(() -> {
            openWindowLight(activity, mViewBg, true);
            mListener.blackWindows();
        }, DARK_DELAY_MILLIS);
    }

    public interface ScreenLightListenter {
        void blackWindows();
    }
}
