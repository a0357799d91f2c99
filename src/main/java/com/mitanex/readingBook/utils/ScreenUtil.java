/*
 * Reads display density, orientation and pixel size from the context's resources, querying them on
 * every call so results follow configuration changes.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * 屏幕相关工具
 */
public class ScreenUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75 gives
        // 27.5 + 0.5 = 28 px rather than 27.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 是否横屏
     */
    public static boolean isLand(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static DisplayMetrics getScreenSize(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getScreenSize(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getScreenSize(context).heightPixels;
    }
}
