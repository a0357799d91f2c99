/*
 * Classifies each network request by its elapsed time and plays a spoken warning through the
 * shared audio controller when the network looks poor. checkWeakNetwork updates the request
 * counter and the list of slow request numbers, picks a status, and then lets actionWeakNetTips
 * play the matching prompt. The timeout prompts are throttled through the static
 * weakNetAudioLastTime, which is shared by every instance and by playNetTimeOutAudio.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;

import java.util.ArrayList;

/**
 * 弱网检测播放音频
 */
public class WeakNetwork {
    private static final String TAG = WeakNetwork.class.getSimpleName();
    public static final int NETWORK_UNSTABLE = 1;//网络连接不稳定
    public static final int NETWORK_LOW = 2;//网络差
    public static final int NETWORK_TIMEOUT = 3;//网络超时
    public static final int NETWORK_NORMAL = 5;//网络正常状态
    public static final int NETWORK_TIMEOUT_NO_PLAY_AUDIO = 19;//网络连接超时不播放音频
    public static final int NETWORK_LOWDATA = 4;//网络流量不足

    /**
     * Zero lets the first throttled prompt play at once.
     */
    public static long weakNetAudioLastTime = 0;//弱网音频播放最后一次时间

    private Context context;
    // 总共请求的次数
    private long requestNetTimes;
    // 请求超时次数
    private int netUnstableTimes;
    /**
     * Holds the latest check's status; playOver8sAudio may overwrite it, which changes what
     * checkWeakNetwork returns.
     */
    private int status;

    public static final long INTERVAL_TIPS = 13 * 1000;//!相邻两次音频播放间隔时间/毫秒
    // 连续超时请求的被请求序列集合（用于计算连续次数）
    private ArrayList<Long> unstableNetNums;

    public WeakNetwork(Context context) {
        this.context = context;
        this.netUnstableTimes = 0;
        this.requestNetTimes = 0;
        unstableNetNums = new ArrayList<>();
    }

    /**
     * 检测网络情况
     *
     * @param consumeTime 请求耗时
     * @return 网络状态码
     */
    public int checkWeakNetwork(long consumeTime) {
        status = NETWORK_NORMAL;
        requestNetTimes++;

        if (consumeTime <= 2500) { //不超过2.5秒
            status = NETWORK_NORMAL;
        } else if (consumeTime <= 5000) { //(2.5 至 5]秒

            if (unstableNetNums == null)
                unstableNetNums = new ArrayList<>();
            // Request numbers only grow between resets, so four stored numbers whose first and
            // last differ by 3 must come from four consecutive slow requests. For example,
            // [5,6,7,8] reports unstable, while [2,5,6,7] drops the oldest entry and slides the
            // window.
            unstableNetNums.add(requestNetTimes);
            if (unstableNetNums.size() == 4) {
                if (unstableNetNums.get(unstableNetNums.size() - 1) - unstableNetNums.get(0) == 3) {
                    unstableNetNums.clear();
                    requestNetTimes = 0;
                    status = NETWORK_UNSTABLE;
                } else {
                    unstableNetNums.remove(0);
                    status = NETWORK_NORMAL;
                }
            } else {
                status = NETWORK_NORMAL;
            }
        } else if (consumeTime <= 8000) { //(5 至 8]秒
            // A request over 5 seconds breaks any run of slow requests, so both the window and the
            // counter restart.
            unstableNetNums.clear();
            requestNetTimes = 0;
            status = NETWORK_LOW;
        } else {//8秒以上
            unstableNetNums.clear();
            requestNetTimes = 0;
            status = NETWORK_TIMEOUT;

        }
        // Must run before the return, because for a timeout it can replace status with
        // NETWORK_TIMEOUT_NO_PLAY_AUDIO.
        actionWeakNetTips(status);
        com.dravaren.vtbrsdk.utils.LogUtils.d(TAG, "elapsedTime: " + consumeTime + "\tnetStatus: " + status);
        return status;
    }

    /**
     * 播放提示音
     *
     * @param status 网络状态码
     */
    private void actionWeakNetTips(int status) {
        switch (status) {
            case NETWORK_UNSTABLE:
                // The unstable prompt skips the 13-second throttle and does not stop other audio.
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_UNSTABLE);
                break;
            case NETWORK_LOW:
                playTimeOutAudio();
                break;
            case NETWORK_TIMEOUT:
                playOver8sAudio();
                break;
        }
    }

    /**
     * 网络差时停止其他音频并播放超时提示
     */
    private void playTimeOutAudio() {
        if (TimeUtils.isExceedTime(WeakNetwork.weakNetAudioLastTime, INTERVAL_TIPS)) {
            WeakNetwork.weakNetAudioLastTime = System.currentTimeMillis();
            // Stops every other sound so the prompt is heard; the timestamp set just before this
            // starts the next 13-second gap.
            VTAudioCtrl.getInstance().stopAllAudios();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
        }
    }

    /**
     * 请求超过8秒时播放超时提示
     */
    private void playOver8sAudio() {
        // Plays only when nothing but background music is playing and 13 seconds have passed;
        // otherwise the changed status tells the caller that no prompt was played.
        if (VTAudioCtrl.getInstance().isAllStopButBgm() && TimeUtils.isExceedTime(WeakNetwork.weakNetAudioLastTime, INTERVAL_TIPS)) {
            WeakNetwork.weakNetAudioLastTime = System.currentTimeMillis();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_TIMEOUT);
            status = NETWORK_TIMEOUT;
        } else status = NETWORK_TIMEOUT_NO_PLAY_AUDIO;
    }

    /**
     * 播放超时提示音
     *
     * @return true：已播放 false：未播放
     */
    public static boolean playNetTimeOutAudio() {
        // Uses the same conditions and timestamp as playOver8sAudio but plays a different prompt,
        // so each call holds the other off for 13 seconds.
        if (VTAudioCtrl.getInstance().isAllStopButBgm() && TimeUtils.isExceedTime(WeakNetwork.weakNetAudioLastTime, INTERVAL_TIPS)) {
            WeakNetwork.weakNetAudioLastTime = System.currentTimeMillis();
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_NPAGETIMEOUT);
            return true;
        }
        return false;
    }
}
