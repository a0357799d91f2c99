/*
 * Schedules spoken network-status prompts on a Handler and turns one-shot requests into audio that
 * repeats until the network returns. There are two loops, and each re-posts itself after playing:
 * a disconnect prompt every 12 seconds and a no-network-at-startup prompt every 15 seconds. The
 * public methods only post messages, so all timing state lives in this Handler's message queue.
 * stopNetDisconnectTips ends both loops.
 */
package com.mitanex.readingBook.audiotips;

import android.os.Handler;
import android.os.Message;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.utils.LogUtils;

public class AppAudioTips extends Handler {
    private static final String TAG = AppAudioTips.class.getSimpleName();

    private static final int MSG_NETWORK_AVAILABLE = 1001;//有网
    private static final int MSG_NETWORK_DISCONNECT = MSG_NETWORK_AVAILABLE + 1;//断网播报
    private static final int MSG_NETWORK_DISCONNECT_LOOP = MSG_NETWORK_DISCONNECT + 1;//断网播报循环播放
    private static final int MSG_STARTUP_NETWORK_OFF = MSG_NETWORK_DISCONNECT_LOOP + 1;//断网播报
    private static final int MSG_STARTUP_NETWORK_OFF_LOOP = MSG_STARTUP_NETWORK_OFF + 1;//断网播报循环播放

    private static final int PER_SECOND = 1000;//毫秒
    /**
     * 12 * 1000 = 12000 ms between repeated disconnect prompts.
     */
    private static final int TIMEOUT_NETWORK_DISCONNECT = 12 * PER_SECOND;//无网超时，断网提醒开始计时
    private static final int INTERVAL_STARTUP_NETWORK_OFF = 15 * PER_SECOND;//开机无网断网提示音播放间隔

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_NETWORK_AVAILABLE: {
                LogUtils.d(TAG, "MSG_NETWORK_AVAILABLE");
                //清除断网计时通知
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                // The startup loop is cancelled here too, so the network coming back ends
                // whichever prompt is running.
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                break;
            }
            case MSG_NETWORK_DISCONNECT: {
                LogUtils.w(TAG, "MSG_NETWORK_DISCONNECT play disconnection audio");
                //播放 -- 断网音频
                removeMessages(MSG_NETWORK_DISCONNECT_LOOP);
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP, TIMEOUT_NETWORK_DISCONNECT);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DISCONNECTION);
                break;
            }
            case MSG_NETWORK_DISCONNECT_LOOP: {
                LogUtils.d(TAG, "MSG_NETWORK_DISCONNECT_LOOP play disconnection audio");
                //播放 -- 断网音频
                sendEmptyMessageDelayed(MSG_NETWORK_DISCONNECT_LOOP, TIMEOUT_NETWORK_DISCONNECT);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_NETWORK_DISCONNECTION);
                break;
            }
            case MSG_STARTUP_NETWORK_OFF: {
                LogUtils.w(TAG, "MSG_STARTUP_NETWORK_OFF");
                // Same de-duplication as the disconnect case: a second startNoNetTips restarts the
                // 15 s cycle instead of doubling it.
                removeMessages(MSG_STARTUP_NETWORK_OFF_LOOP);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_NETWORK_OFF);
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP, INTERVAL_STARTUP_NETWORK_OFF);
                break;
            }
            case MSG_STARTUP_NETWORK_OFF_LOOP: {
                LogUtils.w(TAG, "MSG_STARTUP_NETWORK_OFF_LOOP");
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_NETWORK_OFF);
                sendEmptyMessageDelayed(MSG_STARTUP_NETWORK_OFF_LOOP, INTERVAL_STARTUP_NETWORK_OFF);
                break;
            }
            default:
                break;
        }
    }


    /**
     * 开机无网提示音
     */
    public void startNoNetTips() {
        sendEmptyMessage(MSG_STARTUP_NETWORK_OFF);
    }

    //断网提示音
    public void startNetDisconnectTips() {
        sendEmptyMessage(MSG_NETWORK_DISCONNECT);
    }

    /**
     * 停止断网提示音
     */
    public void stopNetDisconnectTips() {
        // Goes through the queue, so it takes effect only after any messages already posted ahead
        // of it.
        sendEmptyMessage(MSG_NETWORK_AVAILABLE);
    }

}
