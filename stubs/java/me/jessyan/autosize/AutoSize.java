/*
 * Stand-in for AndroidAutoSize's me.jessyan.autosize.AutoSize (not served by the registries here):
 * adapts an activity's density to its design size in dp (its own when it is a CustomAdapt, otherwise the
 * width set in AutoSizeConfig), and cancelAdapt gives it back the system's density.
 */
package me.jessyan.autosize;

import android.app.Activity;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import me.jessyan.autosize.internal.CustomAdapt;

public class AutoSize {
    public static void autoConvertDensityOfGlobal(Activity activity) {
        if (activity instanceof CustomAdapt) {
            CustomAdapt adapt = (CustomAdapt) activity;
            AutoSizeCompat.autoConvertDensity(activity.getResources(), adapt.getSizeInDp(), adapt.isBaseOnWidth());
        } else if (AutoSizeConfig.getInstance().designWidthInDp > 0) {
            AutoSizeCompat.autoConvertDensity(activity.getResources(), AutoSizeConfig.getInstance().designWidthInDp, true);
        }
    }

    public static void cancelAdapt(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        DisplayMetrics system = Resources.getSystem().getDisplayMetrics();
        metrics.density = system.density;
        metrics.densityDpi = system.densityDpi;
        metrics.scaledDensity = system.scaledDensity;
    }
}
