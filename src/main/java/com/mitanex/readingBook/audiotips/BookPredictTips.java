/*
 * Plays short spoken prompts for recognition results. Each prompt has its own flag that blocks
 * repeats for a fixed cooldown. A call plays audio only when its flag is true; it then clears the
 * flag and posts a delayed Runnable on this Handler to set it back.
 */
package com.mitanex.readingBook.audiotips;

import android.os.Handler;

import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;

public class BookPredictTips extends Handler {
    private static final String TAG = BookPredictTips.class.getSimpleName();
    private boolean actionFlag = true;
    private boolean actionProhibitFlag = true;
    private boolean actionResourceFlag = true;

    /**
     * 动作预测提示音
     */
    public void actionBookPredict(String action) {
        // Only the action "book" triggers audio; null or any other value returns with no effect.
        if (action == null) {
            return;
        }
        if (action.equals("book")) {
            if (!actionFlag) {
                return;
            }
            LogUtils.d(TAG, "action tips book");
            actionFlag = false;
            VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BS_BOOK);
            // Example: a call at t=0 plays, calls before t=9 s are dropped, and the first call
            // after the reset plays again.
            postDelayed(() -> actionFlag = true, 9000);
        }
    }

    /**
     * 拖拽上升识别，书籍违规
     */
    public void actionProhibitTips(String action) {
        // The action argument is not read; only the 6 s cooldown decides whether audio plays.
        if (!actionProhibitFlag) {
            return;
        }
        actionProhibitFlag = false;
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_FAIL_BANBOOK);
        postDelayed(() -> actionProhibitFlag = true, 6000);
    }

    /**
     * 拖拽上升识别-数字资源内容
     */
    public void actionResourceTips(String action) {
        if (!actionResourceFlag) {
            return;
        }
        actionResourceFlag = false;
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_MORKNG_BOOK);
        postDelayed(() -> actionResourceFlag = true, 7000);
    }

    /**
     * True means no resource prompt is in its cooldown, so the next actionResourceTips call will
     * play.
     */
    public boolean getActionResourceFlag() {
        return actionResourceFlag;
    }

    public boolean getActionProhibitFlag() {
        return actionProhibitFlag;
    }
}
