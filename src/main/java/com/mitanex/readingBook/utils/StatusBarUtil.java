/*
 * Makes an Activity's status bar transparent with ImmersionBar and sets dark or light status text;
 * init() applies the chained settings.
 */
package com.mitanex.readingBook.utils;

import android.app.Activity;

import com.gyf.immersionbar.ImmersionBar;

public class StatusBarUtil {

    /**
     * 沉浸式（透明）状态栏
     *
     * @param darkFont 状态栏字体是否为深色
     */
    public static void setImmersiveStatusBar(Activity activity, boolean darkFont) {
        ImmersionBar.with(activity).transparentStatusBar().statusBarDarkFont(darkFont).init();
    }
}
