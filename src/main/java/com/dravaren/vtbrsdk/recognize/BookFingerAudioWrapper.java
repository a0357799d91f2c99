/*
 * Plays the audio attached to a touched frame of a book. When allowed, a short hot-zone effect
 * plays first, followed by the frame's background music, effect and voice lists as a PageAudio. If
 * the effect plays, frame audio waits until VTAudioCtrl reports that system sound complete, so
 * init must register this listener before playback, and release unregisters it. mFrameData carries
 * the touched frame from playBookFingerAudio to onAudioComplete. It also suppresses a repeat touch
 * on a frame whose finger voice is still playing.
 */
package com.dravaren.vtbrsdk.recognize;

import android.content.Context;

import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.base.book.VTAudioBean;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.util.Collections;
import java.util.List;

/**
 *  Wrapper for book finger audio
 * */

public  class BookFingerAudioWrapper extends  BaseAudioWrapper implements IAudioStateListener {
    //	sys_finger_hotzone_ef	热区音效
    public static final AudioItem SYS_FINGER_HOTZONE_EF = new AudioItem.Builder().setUrl("sys_finger_hotzone_ef.mp3")
            .setPriority(600).setId(-100).build();
    //sys_finger_nonehotzone_ef	非热区音效
    public static final AudioItem SYS_FINGER_NONEHOTZONE_EF = new AudioItem.Builder().setUrl("sys_finger_nonehotzone_ef.mp3").
            setType(3).setPriority(600).build();

    private static final String TAG = "BookFingerAudioWrapper";
    /**
     * Effect kinds accepted by playFingerEffect. Any other value only restarts the throttle window
     * and returns true.
     */
    static final int TYPE_EFFECT_HOT_ZONE = 1;
    static final int TYPE_EFFECT_NONE_HOT_ZONE = 2;

    /**
     * Milliseconds of the last accepted effect call. A start value of 0 lets the first call
     * through.
     */
    private long mLastFingerEffectTick = 0; //last play effect time
    /**
     * The most recently accepted frame. onAudioComplete reads it and needs it to be non-null.
     */
    private BookFingerData.PagesBean.FramesBean mFrameData;

    public BookFingerAudioWrapper() {
    }

    public void init() {
        VTAudioCtrl.getInstance().registerAudioStateListener(this);
    }

    public void release() {
        VTAudioCtrl.getInstance().unRegisterAudioStateListener(this);
    }

    /**
     * In local mode the resource dir is refreshed only when the book changes; online URLs are bare
     * file names and need no dir.
     */
    void playBookFingerAudio(Context context, int bookId, BookFingerData.PagesBean.FramesBean frameData) {
        if (frameData == null) {
            return;
        }

        final int playMode = PlayMode.getPlayMode();
        if (playMode == PlayMode.MODE_LOCAL && bookId != mBookId) {
            mBookId = bookId;
            mBookResDir = PathUtils.getBookFilesPath(context, bookId);
        }

        LogUtils.d(TAG, "frameId="+frameData.getFrameId());

        //invalid if frameId == -1
        if (frameData.getFrameId() == -1) {
            return;
        }

        //ignore if same frameData is playing
        if (VTAudioCtrl.getInstance().isVoicePlaying()
                && VTAudioCtrl.getInstance().getCurrentVoiceType() == VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO) {
            if (mFrameData != null && mFrameData.getFrameId() == frameData.getFrameId()) {
                return;
            }
        }

        mFrameData = frameData;

        // If the effect is throttled or its asset is missing, frame audio plays at once; otherwise
        // onAudioComplete starts it after the effect ends.
        if (!playFingerEffect(TYPE_EFFECT_HOT_ZONE)) {
            playFingerAudioTruly(frameData.getFrameId(), frameData.getAudios());
        }
    }

    /**
     * Accepts at most one call per 1000 ms. For calls at 5000, 5600 and 6100 ms, the call at 5600
     * returns false without moving the tick, and the call at 6100 is accepted. The tick is set
     * before the asset check, so a missing asset still starts a new window.
     */
    boolean playFingerEffect(int effectType) {
        // judge whether they are played continuously
        if (System.currentTimeMillis() - mLastFingerEffectTick < 1000) {
            return false;
        }

        mLastFingerEffectTick = System.currentTimeMillis();

        if (effectType==TYPE_EFFECT_HOT_ZONE){
            if (!AssetsUtils.isFileExist(SYS_FINGER_HOTZONE_EF.getUrl())) {
                return false;
            }
            // This item's id of -100 is what onAudioComplete matches to start the deferred frame
            // audio.
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_HOTZONE_EF);
        }
        else if (effectType==TYPE_EFFECT_NONE_HOT_ZONE){
            if (!AssetsUtils.isFileExist(SYS_FINGER_NONEHOTZONE_EF.getUrl())) {
                return false;
            }
            // This item has no id set, so its completion does not start frame audio.
            VTAudioCtrl.getInstance().playSysAudio(SYS_FINGER_NONEHOTZONE_EF);
        }

        return true;
    }

    private void playFingerAudioTruly(int frameId, BookFingerData.PagesBean.FramesBean.AudiosBean audiosBean) {
        if (audiosBean == null) {
            return;
        }

        PageAudio pageAudio = prepare(frameId, audiosBean.getBgMusic(), audiosBean.getEffectSound(),audiosBean.getVoice());
        VTAudioCtrl.getInstance().playPageAudio(pageAudio);

    }

    ///事件监听函数，当语音启动，停止；当音效 启动，停止时 会被回调
    @Override
    public void onAudioStart(int type, int id) {

    }

    ///事件监听函数，当语音启动，停止；当音效 启动，停止时 会被回调
    // play finger audio after hotzone effect completion
    @Override
    public void onAudioComplete(int type, int id) {
        // Matches only the hot-zone effect, by sys-audio type and id -100.
        if (type == VTAudioCtrl.TYPE_SYS_AUDIO && id == SYS_FINGER_HOTZONE_EF.getId()) {
            playFingerAudioTruly(mFrameData.getFrameId(), mFrameData.getAudios());
        }
    }

    /**
     * Marks the audio as TYPE_PAGE_FINGER_AUDIO, the type playBookFingerAudio checks to detect a
     * repeat touch. Src type is 2 in local mode and 3 otherwise, and voice items take the frame id
     * as their id. Unlike the page wrapper, no cover effect is added.
     */
    private PageAudio prepare(int frameId,
                              List<VTAudioBean> bgmBeans,
                              List<VTAudioBean> effectBeans,
                              List<VTAudioBean> voiceBeans) {
        PageAudio pageAudio = new PageAudio();
        pageAudio.type = VTAudioCtrl.TYPE_PAGE_FINGER_AUDIO;
        pageAudio.priority = 600;
        final int playMode = PlayMode.getPlayMode();
        int srcType = playMode == PlayMode.MODE_LOCAL ? 2 : 3;
        if (bgmBeans != null) {
            //sort when more than one item
            Collections.sort(bgmBeans);
            AudioItem[] bgmItems = new AudioItem[bgmBeans.size()];

            for (int i = 0; i < bgmBeans.size(); i++) {
                VTAudioBean bgmBean = bgmBeans.get(i);
                bgmItems[i] = makeBgmAudioItem(bgmBean, getAudioUrlByMode(playMode, bgmBean), srcType);
            }

            pageAudio.bgmItems = bgmItems;
        }

        if (effectBeans != null) {
            Collections.sort(effectBeans);

            int arrSize = effectBeans.size();
            AudioItem[] effectItems = new AudioItem[arrSize];
            for (int i = 0; i < effectBeans.size(); i++) {
                VTAudioBean effectBean = effectBeans.get(i);
                effectItems[i] = makeEffectAudioItem(effectBean, getAudioUrlByMode(playMode, effectBean),srcType);
            }

            pageAudio.effectItems = effectItems;
        }

        if (voiceBeans != null) {
            Collections.sort(voiceBeans);
            AudioItem[] voiceItems = new AudioItem[voiceBeans.size()];

            for (int i = 0; i < voiceBeans.size(); i++) {
                VTAudioBean voiceBean = voiceBeans.get(i);
                voiceItems[i] = makeVoiceAudioItem(voiceBean, getAudioUrlByMode(playMode, voiceBean),srcType, frameId);
            }

            pageAudio.voiceItems = voiceItems;
        }

        return pageAudio;
    }

}
