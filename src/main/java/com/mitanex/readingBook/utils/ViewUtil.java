/*
 * Hides the navigation and status bars of a window in sticky immersive mode.
 */
package com.mitanex.readingBook.utils;

import android.view.View;
import android.view.Window;

public class ViewUtil {

    public static void hideBottomUIMenu(Window window) {
        //隐藏虚拟按键，并且全屏
        View decorView = window.getDecorView();
        // With IMMERSIVE_STICKY an edge swipe shows the bars only briefly, without clearing these
        // flags.
        int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(uiOptions);
    }
}
