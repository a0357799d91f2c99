/*
 * Replays reminder audio after drag recognition, with one series for showing the cover and one for
 * turning the page, each on a 30-second timer driven by this Handler's messages. A START message
 * zeroes its play counter and schedules the first reminder. Each reminder plays a random clip and
 * reschedules itself while the counter is below its cap. RESET restarts the timer without zeroing
 * the counter, and the stop methods remove pending messages directly instead of going through the
 * queue. netErrorTips stops all reminders and then turns an error code into a spoken network
 * prompt.
 */
package com.mitanex.readingBook.audiotips;

import android.os.Handler;
import android.os.Message;

import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.utils.BaseCommonUtils;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.WeakNetwork;

/**
 * 拖拽识别提醒播放 -- 封面/翻页
 */

public class RecognizeAudioTips extends Handler {
    private static final String TAG = RecognizeAudioTips.class.getSimpleName();

    // ***************************** 封面提醒 ***************************** //
    private static final int MSG_SHOWCOVER_TIPS_START = 10;
    private static final int MSG_SHOWCOVER_TIPS_STOP = MSG_SHOWCOVER_TIPS_START + 1;
    private static final int MSG_SHOWCOVER_TIPS = MSG_SHOWCOVER_TIPS_STOP + 1;
    private static final int MSG_SHOWCOVER_TIPS_RESET = MSG_SHOWCOVER_TIPS + 1;
    private static final int MSG_SHOWCOVER_TIPS_RESET_STOP = MSG_SHOWCOVER_TIPS_RESET + 1;

    // ***************************** 翻页提醒 ***************************** //
    private static final int MSG_PAGETURN_TIPS_START = 110;
    private static final int MSG_PAGETURN_TIPS_STOP = MSG_PAGETURN_TIPS_START + 1;
    private static final int MSG_PAGETURN_TIPS = MSG_PAGETURN_TIPS_STOP + 1;
    private static final int MSG_PAGETURN_TIPS_RESET = MSG_PAGETURN_TIPS + 1;
    private static final int MSG_PAGETURN_TIPS_RESET_STOP = MSG_PAGETURN_TIPS_RESET + 1;

    /**
     * Example: reminders play at 30, 60, 90, 120 and 150 s as the count goes from 0 to 5. The
     * message at 180 s finds a count of 5, plays nothing and posts no further message.
     */
    private static final int SHOWCOVER_TIPS_MAX_COUNT = 5; //封面提醒最大播放次数
    /**
     * No count is below -1, so the check in MSG_PAGETURN_TIPS always fails and no page-turn audio
     * plays; the series ends at its first message.
     */
    private static final int PAGETURN_TIPS_MAX_COUNT = -1; //翻页提醒最大播放次数 -- 为-1时不提醒
    private int mShowCoverTipsCount = 0;
    private int mPageTurnTipsCount = 0;

    private static final int PER_SECOND = 1000;
    private static final int SHOWCOVER_TIPS_INTERVAL = 30 * PER_SECOND; // 封面提醒播放音频时间间隔30秒
    private static final int PAGETURN_TIPS_INTERVAL = 30 * PER_SECOND; // 翻页提醒播放音频时间间隔30秒

    private long lastActionRecognizeErrTick = 0;

    /**
     * MSG_ID:10 Ready to play tips audio about book cover;
     * MSG_ID:110 Ready to play tips audio of book page turning;
     */
    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            // Ready to play tips audio about book cover
            case MSG_SHOWCOVER_TIPS_START: {
                mShowCoverTipsCount = 0;//重置提醒次数
                //提醒次数没超标，则每隔30s播放提醒音频
                removeMessages(MSG_SHOWCOVER_TIPS);
                // Cancelling first keeps back-to-back starts from running two timers; the first
                // reminder comes 30 s after the latest start.
                sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
                break;
            }
            case MSG_SHOWCOVER_TIPS: {
                LogUtils.i(TAG, "MSG_SHOWCOVER_TIPS-count=" + mShowCoverTipsCount);
                // Rescheduling happens inside playShowCoverTips, so once the cap is reached
                // nothing more is posted and the series ends.
                if (mShowCoverTipsCount < SHOWCOVER_TIPS_MAX_COUNT) {
                    playShowCoverTips();
                    mShowCoverTipsCount++;
                }
                break;
            }
            // Ready to play tips audio of book page turning
            case MSG_PAGETURN_TIPS_START: {
                mPageTurnTipsCount = 0;
                removeMessages(MSG_PAGETURN_TIPS);
                sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
                break;
            }
            case MSG_PAGETURN_TIPS: {
                LogUtils.i(TAG, "MSG_PAGETURN_TIPS-count=" + mPageTurnTipsCount);
                if (mPageTurnTipsCount < PAGETURN_TIPS_MAX_COUNT) {
                    playPageTurnTips();
                    mPageTurnTipsCount++;
                }
                break;
            }
            case MSG_SHOWCOVER_TIPS_RESET: {
                //RESET 指令clear 二个事件，重新计时，不重置提醒次数
                removeMessages(MSG_SHOWCOVER_TIPS_START);
                removeMessages(MSG_SHOWCOVER_TIPS);
                sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
                break;
            }
            case MSG_PAGETURN_TIPS_RESET: {
                // Same as the cover reset: the timer restarts and the counter is kept.
                removeMessages(MSG_PAGETURN_TIPS_START);
                removeMessages(MSG_PAGETURN_TIPS);
                sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
                break;
            }
        }
    }

    // *************************************** 封面提醒 *************************************** //
    private void playShowCoverTips() {
        // The next reminder is posted before the clip plays, so the interval is measured from this
        // tick whatever the clip's length.
        sendEmptyMessageDelayed(MSG_SHOWCOVER_TIPS, SHOWCOVER_TIPS_INTERVAL);
        int index = BaseCommonUtils.makeRandom(SysAudioConstant.SYS_BR_SHOWCOVER_TIPS.length);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BR_SHOWCOVER_TIPS[index]);
    }

    // *************************************** 翻页提醒 *************************************** //
    private void playPageTurnTips() {
        sendEmptyMessageDelayed(MSG_PAGETURN_TIPS, PAGETURN_TIPS_INTERVAL);
        int index = BaseCommonUtils.makeRandom(SysAudioConstant.SYS_BR_PAGETURN_TIPS.length);
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BR_PAGETURN_TIPS[index]);
    }

    /**
     * 开始显示封面提醒
     */
    public void startShowCoverTips() {
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_START);
    }

    /**
     * 停止显示封面提醒
     */
    public void stopShowCoverTips() {
        // Takes effect at once on the calling thread, unlike start and reset, which are queued.
        mShowCoverTipsCount = 0;
        removeMessages(MSG_SHOWCOVER_TIPS_START);
        removeMessages(MSG_SHOWCOVER_TIPS);
    }

    /**
     * 开始翻页提醒
     */
    public void startPageTurnTips() {
        sendEmptyMessage(MSG_PAGETURN_TIPS_START);
    }

    /**
     * 停止翻页提醒
     */
    public void stopPageTurnTips() {
        mPageTurnTipsCount = 0;
        removeMessages(MSG_PAGETURN_TIPS_START);
        removeMessages(MSG_PAGETURN_TIPS);
    }

    /**
     * 其他指令触发停止
     */
    public void stopAllTips() {
        stopPageTurnTips();
        stopShowCoverTips();
    }

    /**
     * true removes START and reminder messages and zeroes both counters. false removes RESET and
     * reminder messages and keeps the counters, so a later reset carries on toward the cap from
     * the earlier count.
     */
    public void stopAllTips(boolean isImmediately) {
        if (isImmediately) {
            stopShowCoverTips();
            stopPageTurnTips();
        } else {
            stopResetShowCoverTips();
            stopResetPageTurnTips();
        }
    }

    public void stopResetShowCoverTips() {
        removeMessages(MSG_SHOWCOVER_TIPS_RESET);
        removeMessages(MSG_SHOWCOVER_TIPS);
    }

    public void stopResetPageTurnTips() {
        removeMessages(MSG_PAGETURN_TIPS_RESET);
        removeMessages(MSG_PAGETURN_TIPS);
    }
    /**
     * 提醒重置
     */
    public void resetAllTips() {
        resetShowCoverTips();
        resetPageTurnTips();
    }

    /**
     * 封面提醒重置
     */
    public void resetShowCoverTips() {
        sendEmptyMessage(MSG_SHOWCOVER_TIPS_RESET);
    }

    /**
     * 翻页提醒重置
     */
    public void resetPageTurnTips() {
        sendEmptyMessage(MSG_PAGETURN_TIPS_RESET);
    }

    /**
     * Reminders are always stopped at once, and then the result of actionNetErrTips is returned.
     */
    public boolean netErrorTips(int errCode, String errMsg) {
        LogUtils.w(TAG, "code=" + errCode + ", msg=" + errMsg);
        stopAllTips(true);
        return actionNetErrTips(errCode, errMsg);
    }

    /**
     * Returns whether a prompt handled the error. A timeout or base code counts only if
     * WeakNetwork.playNetTimeOutAudio returns true. Any other code counts when
     * HttpErrCode.isHttpErr is false, after the connection-failed audio has played. HTTP errors
     * return false and are left to the caller.
     */
    public boolean actionNetErrTips(int code, String msg) {
        boolean handle = true;
        switch (code) {
            case HttpErrCode.CODE_TIMEOUT_EXCEPTION:
            case HttpErrCode.CODE_ERR_BASE:
                // 网络超时提示
                if (WeakNetwork.playNetTimeOutAudio()) {
                    break;
                }
                handle = false;
                break;
            default:
                if (!HttpErrCode.isHttpErr(code)) {
                    // 与服务器已断开联系
                    VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_HTTPERROR_CONNECTFAILED);
                    break;
                }
                handle = false;
                break;
        }
        return handle;
    }
}
