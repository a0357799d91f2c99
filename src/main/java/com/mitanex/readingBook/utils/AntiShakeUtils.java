/*
 * Click debouncing whose state is static, so every caller shares one last-click record.
 */
package com.mitanex.readingBook.utils;

import android.os.SystemClock;
import android.view.View;

import java.lang.ref.WeakReference;

/**
 * 防止重复点击
 */
public class AntiShakeUtils {

    private static final long MIN_CLICK_INTERVAL = 1000;

    /**
     * Held weakly so that the remembered view does not keep its screen in memory.
     */
    private static WeakReference<View> lastClickView;
    private static long lastClickTime;

    /**
     * @return true: 同一个View在间隔时间内被重复点击，本次点击无效
     */
    public static boolean isInvalidClick(View view) {
        long now = SystemClock.elapsedRealtime();
        boolean invalid = lastClickView != null && lastClickView.get() == view
                && now - lastClickTime < MIN_CLICK_INTERVAL;
        // Updated even when a click is rejected, so each tap restarts the window. For example,
        // taps every 600 ms on the same view are all rejected after the first. A click on a
        // different view always passes and replaces the record.
        lastClickView = new WeakReference<>(view);
        lastClickTime = now;
        return invalid;
    }
}
