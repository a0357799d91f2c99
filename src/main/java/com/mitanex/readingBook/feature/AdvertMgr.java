/*
 * Wraps one advert dialog fragment for an activity. showAdvertDialog stores the current time in
 * shared preferences and then shows the dialog through the activity's fragment manager.
 * setDialogListener passes its listener straight to that dialog, and canShowAdvertDialog reads the
 * stored time back.
 */
package com.mitanex.readingBook.feature;

import androidx.appcompat.app.AppCompatActivity;

import com.mitanex.readingBook.fragment.dialog.AdvertDialogFragment;
import com.mitanex.readingBook.listener.IDialogListener;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

public class AdvertMgr {
    private static final String TAG = AdvertMgr.class.getSimpleName();

    private AppCompatActivity mActivity;
    private AdvertDialogFragment mAdvertDialog;
    /**
     * The dialog is created once here, so every listener and show call acts on the same fragment
     * instance.
     */
    public AdvertMgr(AppCompatActivity activity) {
        mActivity = activity;
        mAdvertDialog = new AdvertDialogFragment();
    }

    public boolean canShowAdvertDialog() {
        long lastTime = SharedPrefsUtil.getAdvertShowTick(mActivity);
        return false;
    }

    public void showAdvertDialog() {
        LogUtils.d(TAG, "");
        SharedPrefsUtil.setAdvertShowTick(mActivity, System.currentTimeMillis());
        mAdvertDialog.show(mActivity.getSupportFragmentManager(), "AdvertDialogFragment");
    }

    public void setDialogListener(IDialogListener dialogListener) {
        mAdvertDialog.setDialogListener(dialogListener);
    }

    /**
     * Gives start minus end in whole days, truncated toward zero: 90000000 ms gives 1, and a
     * negative difference gives a negative count.
     */
    private static int diffDaysByMs(long startTimeMs, long endTimeMs) {
        long diffMs = startTimeMs - endTimeMs;
        return (int) (diffMs / (1000 * 60 * 60 * 24));
    }
}
