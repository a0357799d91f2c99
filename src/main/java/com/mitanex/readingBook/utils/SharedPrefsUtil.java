/*
 * Keeps the app's local settings as typed keys in one private SharedPreferences file, opened
 * through the application context so any Context reaches the same store. Each getter supplies its
 * own default when the key is absent. Each setter writes with apply(), which saves to disk in the
 * background, while later reads in the process see the new value at once. The license alone is
 * kept by the SDK's SharedPrefsUtils rather than in this file.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.dravaren.basesdk.utils.SharedPrefsUtils;

/**
 * 应用的本地配置
 */
public class SharedPrefsUtil {
    private static final String FILE_NAME = "readingBook";
    private static final String KEY_APP_AUTH_FLAG = "appAuthFlag";
    private static final String KEY_ACTIVATION_CODE = "activationCode";
    private static final String KEY_TIME_MILLIS = "timeMillis";
    private static final String KEY_LOGIN_STATE = "loginState";
    private static final String KEY_BOOK_REPORT_STATE = "bookReportState";
    private static final String KEY_OPEN_EYE_MODE = "openEyeMode";
    private static final String KEY_OPEN_VIEW = "openView";
    private static final String KEY_ADVERT_SHOW_TICK = "advertShowTick";

    private static SharedPreferences getPreferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getAppAuthFlag(Context context) {
        // Defaults to false, so a fresh install counts as not authorized until true has been
        // saved.
        return getPreferences(context).getBoolean(KEY_APP_AUTH_FLAG, false);
    }

    public static void setAppAuthFlag(Context context, boolean authFlag) {
        getPreferences(context).edit().putBoolean(KEY_APP_AUTH_FLAG, authFlag).apply();
    }

    // 授权license由SDK保存
    public static String getLicense(Context context) {
        return SharedPrefsUtils.getLicense(context);
    }

    public static void setLicense(Context context, String license) {
        SharedPrefsUtils.setLicense(context, license);
    }

    public static String getActivationCode(Context context) {
        return getPreferences(context).getString(KEY_ACTIVATION_CODE, "");
    }

    public static void setActivationCode(Context context, String activationCode) {
        getPreferences(context).edit().putString(KEY_ACTIVATION_CODE, activationCode).apply();
    }

    /**
     * 上次播放“正版图书”提示的时间，首次为0（视为超过一周）
     */
    public static long getTimeMillis(Context context) {
        return getPreferences(context).getLong(KEY_TIME_MILLIS, 0);
    }

    public static void setTimeMillis(Context context, long timeMillis) {
        getPreferences(context).edit().putLong(KEY_TIME_MILLIS, timeMillis).apply();
    }

    /**
     * true: 首次进入，需显示引导
     */
    public static boolean getLoginState(Context context) {
        // Defaults to true, so the guide shows until a caller stores false; otherwise it keeps
        // showing on every read.
        return getPreferences(context).getBoolean(KEY_LOGIN_STATE, true);
    }

    public static void setLoginState(Context context, boolean loginState) {
        getPreferences(context).edit().putBoolean(KEY_LOGIN_STATE, loginState).apply();
    }

    /**
     * true: 图书报告入口显示“新”标记，点开过一次后为false
     */
    public static boolean getBookReportState(Context context) {
        return getPreferences(context).getBoolean(KEY_BOOK_REPORT_STATE, true);
    }

    public static void setBookReportState(Context context, boolean bookReportState) {
        getPreferences(context).edit().putBoolean(KEY_BOOK_REPORT_STATE, bookReportState).apply();
    }

    public static boolean getOpenEyeMode(Context context) {
        // ProtectEyeModuleUtils.touchWindow reads this saved flag on each touch to decide whether
        // to restart its dim timer, so the stored value, not in-memory state, keeps dimming going.
        return getPreferences(context).getBoolean(KEY_OPEN_EYE_MODE, false);
    }

    public static void setOpenEyeMode(Context context, boolean openEyeMode) {
        getPreferences(context).edit().putBoolean(KEY_OPEN_EYE_MODE, openEyeMode).apply();
    }

    /**
     * 主界面默认显示的页面
     */
    public static int getOpenView(Context context) {
        // Read with getInt, so whatever writes this key must store an int; a value of another type
        // makes getInt throw ClassCastException.
        return getPreferences(context).getInt(KEY_OPEN_VIEW, 0);
    }

    public static long getAdvertShowTick(Context context) {
        return getPreferences(context).getLong(KEY_ADVERT_SHOW_TICK, 0);
    }

    public static void setAdvertShowTick(Context context, long tick) {
        getPreferences(context).edit().putLong(KEY_ADVERT_SHOW_TICK, tick).apply();
    }
}
