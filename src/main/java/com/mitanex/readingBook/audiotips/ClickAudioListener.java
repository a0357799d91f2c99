/*
 * Base click handler that swaps the platform click sound for app audio and logs a click event
 * before it runs the subclass's click logic.
 */
package com.mitanex.readingBook.audiotips;

import android.view.View;

import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.feature.MobEventRecord;

public abstract class ClickAudioListener implements View.OnClickListener {

    @Override
    public void onClick(View v) {
        // Turning off the view's sound effect keeps the system click from playing along with the
        // app's own click audio.
        v.setSoundEffectsEnabled(false);
        playAudio();
        handleMobClickEvent(v);
        click(v);
    }

    public abstract void click(View v);

    /**
     * 播放音频
     */
    public void playAudio() {
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_BTN_EF_CLICK);
    }

    /**
     * 点击埋点统计
     */
    private void handleMobClickEvent(View view) {
        MobEventRecord.recordEvent(view.getContext(), view.getId(), MobEventRecord.MobEventState.CLICK);
    }
}
