/*
 * Reports whether more than customBreakAudioTime milliseconds (default 1000) have passed since the
 * last refreshTimeStamp.
 */
package com.dravaren.vtbrsdk.utils;

public class DelayUtils {
    private static final String TAG = "DelayUtils";
    private long customBreakAudioTime = 1000;
    private long start = 0;

    public void setCustomBreakAudioTime(long customBreakAudioTime) {
        this.customBreakAudioTime = customBreakAudioTime;
    }

    public void refreshTimeStamp() {
        start = System.currentTimeMillis();
    }

    public boolean isOutDelayTime() {
        long currentTime = System.currentTimeMillis();
        // Without a prior refresh, the first call starts the clock here and returns false.
        if (start == 0) {
            start = System.currentTimeMillis();
        }
        LogUtils.i(TAG, "isOutDelayTime = " + (currentTime - start) + "customBreakAudioTime = " + customBreakAudioTime);
        return currentTime - start > customBreakAudioTime;
    }
}
