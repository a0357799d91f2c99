/*
 * Detects display cutouts (notches) and configures windows to draw into them. hasNotchScreen ORs
 * several manufacturer-specific checks with the platform check available from API 28. Each
 * manufacturer check returns false unless Build.MANUFACTURER matches, ignoring case. Most of these
 * checks reach system classes by reflection and turn any failure into false, or into {0, 0} for
 * the size. setNotchDisplay picks one window-configuration route from getDeviceType, and two of
 * the device types get none. getNotchHeight delegates to the ImmersionBar library's NotchUtils.
 */
package com.mitanex.readingBook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.gyf.immersionbar.NotchUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 刘海屏工具类
 */
public class CutoutUtil {

    private static final String TAG = "CutoutUtil";

    /**
     * 是否有刘海，有则返回true，否则返回false
     */
    public static boolean hasNotchScreen(Activity activity) {
        // A null activity yields false without running any check. Evaluation short-circuits, so
        // the first check returning true ends it, and the platform check runs last.
        return activity != null && (hasCutoutAtXIAOMI(activity) ||
                hasCutoutAtHuawei(activity) || hasCutoutAtOPPO(activity) ||
                hasCutoutAtVIVO(activity) || hasNotchAtAndroidP(activity));
    }

    /**
     * 是否有刘海：
     * true：有刘海，false：无刘海
     */
    private static boolean hasNotchAtAndroidP(Activity activity) {
        return getDisplayCutout(activity) != null;
    }

    /**
     * 获取DisplayCutout，
     * 通过DisplayCutout.getBoundingRects获取刘海的详细信息；
     * DisplayCutout为null的话，说明没有刘海
     *
     * @param activity 需要获取刘海信息的Activity
     * @return DisplayCutout，无法获取时为null
     */
    private static DisplayCutout getDisplayCutout(Activity activity) {
        // DisplayCutout only exists from API 28; older versions always report no cutout here.
        if (Build.VERSION.SDK_INT < 28 || activity == null) {
            return null;
        }

        Window window = activity.getWindow();
        if (window == null) {
            return null;
        }

        // getRootWindowInsets is null until the decor view is attached to a window. Calling this
        // too early, for example during onCreate, reports no cutout even on a notched screen.
        WindowInsets insets = window.getDecorView().getRootWindowInsets();
        return insets != null ? insets.getDisplayCutout() : null;
    }

    /**
     * 是否有刘海：
     * true：有刘海，false：无刘海
     */
    private static boolean hasCutoutAtHuawei(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return false;
        }

        boolean ret = false;
        try {
            // Any reflection failure, including the class being absent, is caught and leaves ret
            // false.
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if (null != HwNotchSizeUtil) {
                Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
                //调用反射方面的hasNotchInScreen，判断是否有刘海
                ret = (boolean) get.invoke(HwNotchSizeUtil);
            }
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 获取刘海的宽度、高度，存放在int数组中返回，int数组的长度为2，int[0]代表刘海的宽度、int[1]代表刘海的高度
     *
     * @return 返回的int数组，数组长度为2，数组第一个元素代表刘海的宽度，第二个元素代表刘海的高度
     */
    public static int[] getNotchSizeAtHuawei(Context context) {
        // Default result when any step fails. The return inside finally also absorbs any exception
        // or error thrown above.
        int[] ret = {0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> HwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            //通过getNotchSize()，获取刘海的宽度、高度信息
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[]) get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "getNotchSizeAtHuawei ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "getNotchSizeAtHuawei NoSuchMethodException");
        } catch (Exception e) {
            Log.e(TAG, "getNotchSizeAtHuawei Exception");
        } finally {
            return ret;
        }
    }

    /**
     * 是否有刘海：
     * true：有刘海，false：无刘海
     */
    private static boolean hasCutoutAtOPPO(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return false;
        }

        // A plain package-manager feature query, so it needs no reflection or exception handling.
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 是否有刘海：
     * true：有刘海，false：无刘海
     */
    private static boolean hasCutoutAtVIVO(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return false;
        }

        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> FtFeature = classLoader.loadClass("android.util.FtFeature");
            if (null != FtFeature) {
                // The int flag is passed to the reflected method as is; any failure leaves ret
                // false.
                Method get = FtFeature.getMethod("isFeatureSupport", int.class);
                //调用反射方法isFeatureSupport，判断是否有异形屏
                ret = (boolean) get.invoke(FtFeature, 0x00000020);
            }
        } catch (Exception e) {

        }
        return ret;
    }

    /**
     * Reads the system property ro.miui.notch through a reflective SystemProperties.getInt call
     * with default 0. Only the value 1 counts as a cutout, so an unset property gives 0 and
     * therefore false.
     */
    private static boolean hasCutoutAtXIAOMI(Context context) {
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return false;
        }
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class<?> SystemProperties = classLoader.loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class, int.class);
            //通过参数ro.miui.notch，来获取是否有刘海
            Object object = get.invoke(SystemProperties, "ro.miui.notch", 0);
            //通过system，getInt方法获取的值为1，则说明有刘海
            ret = ((int) object == 1);
        } catch (Exception e) {
        }
        return ret;
    }

    /**
     * 设置谷歌刘海
     *
     * @param activity Activity
     */
    public static void setGoogleNotch(Activity activity) {
        if (Build.VERSION.SDK_INT >= 28) {
            // The window attributes are read, changed and then written back; without setAttributes
            // the new cutout mode would not take effect. Below API 28 nothing happens.
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            //全屏绘制延伸到刘海区域（顶部与刘海齐平的区域）
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;

            activity.getWindow().setAttributes(lp);
        }
    }

    /**
     * 设置小米刘海
     *
     * @param activity Activity
     */
    public static void setMIUINotch(Activity activity) {
        // On a Window class without addExtraFlags this only logs, and the window is unchanged. The
        // three flags are combined with OR into one argument.
        try {
            Method addExtraFlags = Window.class.getMethod(
                    "addExtraFlags"
                    , int.class);
            addExtraFlags.invoke(activity.getWindow()
                                , 0x00000100 | 0x00000200 | 0x00000400);
        } catch (Exception e) {
            Log.i("launch"
                    , "addExtraFlags not found.");
        }
    }

    /**
     * 设置华为刘海
     *
     * @param activity Activity
     */
    public static void setHuaWeiNotch(Activity activity) {
        // The platform attributes are wrapped in a reflected LayoutParamsEx, and the flag is added
        // through it. Any reflection failure is logged and the window is left as it was.
        final WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        try {
            Class layoutParamsExCls = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Constructor con = layoutParamsExCls.getConstructor(WindowManager.LayoutParams.class);
            Object layoutParamsExObj = con.newInstance(attrs);
            Method method = layoutParamsExCls.getMethod("addHwFlags", int.class);
            method.invoke(layoutParamsExObj, 0x00010000);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (IllegalAccessException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (InstantiationException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (InvocationTargetException e) {
            Log.e("test", "hw add notch screen flag api error");
        } catch (Exception e) {
            Log.e("test", "other Exception");
        }
    }

    /**
     * Codes returned by getDeviceType; DEVICE_NOT covers every manufacturer not matched by the
     * four checks.
     */
    private final static int DEVICE_HUAWEI = 1;
    private final static int DEVICE_OPPO = 2;
    private final static int DEVICE_VIVO = 3;
    private final static int DEVICE_XIAOMI = 4;
    private final static int DEVICE_NOT = 5;

    /**
     * 获取手机类型
     */
    public static int getDeviceType() {
        // Checks run in a fixed order, the first match wins, and case is ignored.
        if (Build.MANUFACTURER.equalsIgnoreCase("HUAWEI")) {
            return DEVICE_HUAWEI;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("oppo")) {
            return DEVICE_OPPO;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("vivo")) {
            return DEVICE_VIVO;
        }

        if (Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {
            return DEVICE_XIAOMI;
        }

        return DEVICE_NOT;
    }

    /**
     * 设置刘海样式
     *
     * @param activity Activity
     */
    public static void setNotchDisplay(Activity activity) {
        int type = getDeviceType();
        // The two cases with empty bodies leave the window unchanged. Unmatched manufacturers take
        // the platform route, which itself does nothing below API 28.
        switch (type) {
            case DEVICE_HUAWEI:
                setHuaWeiNotch(activity);
                break;
            case DEVICE_XIAOMI:
                setMIUINotch(activity);
                break;
            case DEVICE_NOT:
                setGoogleNotch(activity);
                break;
            case DEVICE_VIVO:
                break;
            case DEVICE_OPPO:
                break;
        }
    }

    /**
     * 获取刘海屏幕高度
     */
    public static int getNotchHeight(Activity activity) {
        // The value comes entirely from the library's own detection, not from the checks in this
        // class.
        return NotchUtils.getNotchHeight(activity);
    }
}
