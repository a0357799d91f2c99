/*
 * Runs two spoken-tip loops on a Handler while downloads are in progress, one for the APK update
 * and one for media resources. Each start message clears any pending loop message and schedules
 * the first tip 15 seconds later. Each loop message plays a randomly chosen tip and reschedules
 * itself until an end or error message removes it. The resource loop also tracks, through arg1,
 * whether the download is in the foreground, and stays silent while it is not.
 */
package com.mitanex.readingBook.audiotips;

import android.os.Handler;
import android.os.Message;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.utils.BaseCommonUtils;
import com.mitanex.readingBook.utils.LogUtils;

public class DownloadAudioTips extends Handler {
    private static final String TAG = DownloadAudioTips.class.getSimpleName();

    //Main Thread Handler -- audio
    private static final int MSG_APK_DOWNLOAD_START = 1;//apk升级包方式
    private static final int MSG_APK_DOWNLOAD_END = 2;
    private static final int MSG_APK_DOWNLOAD_ERROR = 3;
    /**
     * APK codes 1–4 and resource codes 101–105 are separate ranges, so each loop can be cancelled
     * without touching the other.
     */
    private static final int MSG_APK_DOWNLOADING_TIPS_LOOP = 4;

    private static final int MSG_RES_DOWNLOAD_START = 101;//各类媒体文件资源方式
    private static final int MSG_RES_DOWNLOADING = MSG_RES_DOWNLOAD_START + 1;
    private static final int MSG_RES_DOWNLOAD_END = MSG_RES_DOWNLOADING + 1;
    private static final int MSG_RES_DOWNLOAD_ERROR = MSG_RES_DOWNLOAD_END + 1;
    private static final int MSG_RES_DOWNLOADING_TIPS_LOOP = MSG_RES_DOWNLOAD_ERROR + 1;

    private static final int PER_SECOND = 1000;//毫秒
    /**
     * 15 * 1000 = 15000 ms, used both as the delay before the first tip and as the gap between
     * later ones.
     */
    private static final int INTERVAL_DOWNLOADING = 15 * PER_SECOND;

    /**
     * Updated by start and downloading messages and read only when a resource tip is due, so the
     * latest value before each 15 s tick decides whether that tip is heard.
     */
    private boolean isForeground = false;

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_RES_DOWNLOAD_START: {
                // arg1 carries the boolean as 1 or 0, as set in sendMsg.
                isForeground = msg.arg1 == 1;
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            }
            case MSG_RES_DOWNLOAD_END:
            case MSG_RES_DOWNLOAD_ERROR: {
                removeMessages(MSG_RES_DOWNLOADING_TIPS_LOOP);
                break;
            }
            case MSG_RES_DOWNLOADING: {
                isForeground = msg.arg1 == 1;
                break;
            }
            case MSG_APK_DOWNLOAD_START: {
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            }
            case MSG_APK_DOWNLOAD_END:
            case MSG_APK_DOWNLOAD_ERROR: {
                removeMessages(MSG_APK_DOWNLOADING_TIPS_LOOP);
                break;
            }
            case MSG_RES_DOWNLOADING_TIPS_LOOP: {
                LogUtils.d(TAG, "MSG_RES_DOWNLOADING_TIPS_LOOP-isForeground=" + isForeground);
                // A background download keeps the timer running but skips the audio, so moving to
                // the foreground brings tips back at the next tick without a restart.
                if (isForeground) {
                    // makeRandom receives the array's length, and its result indexes that same
                    // array.
                    int index = BaseCommonUtils.makeRandom(SysAudioConstant.SYS_RES_DOWNLOAD_TIPS.length);
                    VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_RES_DOWNLOAD_TIPS[index]);
                }
                sendEmptyMessageDelayed(MSG_RES_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            }
            case MSG_APK_DOWNLOADING_TIPS_LOOP: {
                int index = BaseCommonUtils.makeRandom(SysAudioConstant.SYS_APK_DOWNLOAD_TIPS.length);
                VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_APK_DOWNLOAD_TIPS[index]);
                sendEmptyMessageDelayed(MSG_APK_DOWNLOADING_TIPS_LOOP, INTERVAL_DOWNLOADING);
                break;
            }
            default:
                break;
        }
    }

    public void startDownloadApkTips() {
        sendEmptyMessage(MSG_APK_DOWNLOAD_START);
    }

    public void stopDownloadApkTips() {
        sendEmptyMessage(MSG_APK_DOWNLOAD_END);
    }

    /**
     * 按键指令下载提示音
     * @param isForeground
     */
    public void startDownloadResTips(boolean isForeground) {
        sendMsg(MSG_RES_DOWNLOAD_START, isForeground);
    }

    /**
     * 下载状态UI
     * @param isForeground
     */
    public void updateDownloadResState(boolean isForeground) {
        sendMsg(MSG_RES_DOWNLOADING, isForeground);
    }

    public void stopDownloadResTips() {
        // The foreground value does not matter for the end message, which only removes the pending
        // loop.
        sendMsg(MSG_RES_DOWNLOAD_END, true);
    }

    private void sendMsg(int what, boolean isForeground) {
        Message obtain = new Message();
        obtain.what = what;
        obtain.arg1 = isForeground ? 1 : 0;
        sendMessage(obtain);
    }
}
