/*
 * Process-wide singleton that sends audio items to AudioWrapper's channels by type and tells
 * registered IAudioStateListener objects on the main thread. init must run first; before init and
 * after release the wrapper is null, and play and stop calls return without effect. An item is
 * admitted only if its priority is at least the voice player's current priority. An inner
 * listener, attached to the voice channel only, reports start and completion with the type set at
 * the last play call, and records behavior tracking for page-reading audio. The last page-reading
 * PageAudio is cached so it can be replayed.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.vtbrsdk.audio.base.AudioItem;
import com.dravaren.vtbrsdk.audio.base.PageAudio;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaAudioCallback;
import com.dravaren.vtbrsdk.audio.himalaya.HimalayaService;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.ArrayList;

/**
 * @function 作用内容：音频统一管理类
 */
public class VTAudioCtrl implements IAudioBase {
    private static final String TAG = VTAudioCtrl.class.getSimpleName();
    // 系统播放类型
    public static final int TYPE_SYS_AUDIO = 1;
    // 页面朗读时播放
    public static final int TYPE_PAGE_READING_AUDIO = 2;
    // 页面指读时播放
    public static final int TYPE_PAGE_FINGER_AUDIO = 3;

    /**
     * Duplicates and nulls are accepted; dispatch skips null entries. The capacity of 20 is only a
     * sizing hint.
     */
    private ArrayList<IAudioStateListener> mAudioListeners = new ArrayList<>(20);
    /**
     * Created in init and set to null in release; the inner listener posts dispatches through it.
     */
    private Handler mMainUiHandler;

    private HimalayaService mHimalayaService;
    private AudioWrapper mAudioWrapper;
    private AudioInnerListener mAudioInnerListener;
    // 缓存当前页音频信息
    private PageAudio mCurrentPageAudio;

    /**
     * Instances come only from SingletonHolder.
     */
    private VTAudioCtrl() {
    }

    public static VTAudioCtrl getInstance() {
        return SingletonHolder.sInstance;
    }

    /**
     * The instance is created once, when getInstance first loads this holder, through JVM class
     * initialization.
     */
    private static class SingletonHolder {
        private static final VTAudioCtrl sInstance = new VTAudioCtrl();
    }

    @Override
    public void init(Context context) {
        mMainUiHandler = new Handler(Looper.getMainLooper());
        mAudioInnerListener = new AudioInnerListener();

        mAudioWrapper = new AudioWrapper();
        mAudioWrapper.init(context);
        // Only the voice channel reports events, so start and completion callbacks never come from
        // the bgm, effect or view-click channels.
        mAudioWrapper.setVoiceListener(mAudioInnerListener);

        mHimalayaService = new HimalayaService();
        // 初始化
        mCurrentPageAudio = null;
    }

    @Override
    public void release() {
        if (mAudioWrapper != null) {
            mAudioWrapper.release();
        }
        mAudioWrapper = null;
        // This clears every registered listener, including ones added through VTBRSDKManager. A
        // later init does not restore them.
        mAudioListeners.clear();
        if (mMainUiHandler != null) {
            // Pending dispatches are removed so queued callbacks do not run after release.
            mMainUiHandler.removeCallbacksAndMessages(null);
            mMainUiHandler = null;
        }
        if (mHimalayaService != null){
            // The service object is kept, so getHimalayaAudio still reaches it after release.
            mHimalayaService.cancelAll();
        }
        // 初始化
        mCurrentPageAudio = null;
    }

    /**
     * @param listener
     * @function 注册音频状态回调
     */
    public void registerAudioStateListener(IAudioStateListener listener) {
        // The same listener can be added twice and will then be notified twice.
        mAudioListeners.add(listener);
    }

    /**
     * @param listener
     * @function 取消注册音频状态回调
     */
    public void unRegisterAudioStateListener(IAudioStateListener listener) {
        // ArrayList.remove removes only the first matching entry.
        mAudioListeners.remove(listener);
    }

    /**
     * 播放系统音频,不会中断正在播放的音频
     */
    public synchronized void playSysAudio(AudioItem audioItem) {
        if (mAudioWrapper == null) {
            return;
        }
        if (audioItem == null) {
            return;
        }
        LogUtils.i(TAG, "audio: " + audioItem);
        // The priority check applies only to type 1 items; other types skip it. For example, with
        // a current voice priority of 5, a type 1 item with priority 3 is rejected, but a type 3
        // item with priority 3 plays.
        if (audioItem.getType() == TYPE_SYS_AUDIO && !checkPriorityAvailable(audioItem.getPriority())) {
            LogUtils.v(TAG, "priority is bellow current priority, can't play");
            return;
        }
        // Type 4 (view-click) items keep the previous reported type, so listeners still see the
        // type of the earlier playback.
        if (audioItem.getType() != 4) {
            // 视觉空间的声音不改变当前类型
            mAudioInnerListener.setType(TYPE_SYS_AUDIO);
        }
        // The item's own type chooses the channel.
        playAudiosTruly(audioItem);
    }

    /**
     * 播放多个系统音频
     */
    public synchronized void playSysAudios(AudioItem[] audioItems) {
        if (mAudioWrapper == null) {
            return;
        }
        if (audioItems == null || audioItems.length == 0) {
            return;
        }
        // All or nothing: if any type 1 item fails the check, none of the items play.
        for (AudioItem audioItem : audioItems) {
            if (audioItem.getType() == TYPE_SYS_AUDIO && !checkPriorityAvailable(audioItem.getPriority())) {
                return;
            }
        }
        // The reported type becomes system audio even when the array has type 4 items, unlike the
        // single-item method.
        mAudioInnerListener.setType(TYPE_SYS_AUDIO);
        for (AudioItem audioItem : audioItems) {
            // Each item gets its own playAudios call with a one-element array, instead of one
            // array per channel.
            playAudiosTruly(audioItem);
        }
    }

    /**
     * 播放页面音频,如果有正在播放的音频会停止后再播放
     *
     */
    public synchronized void playPageAudio(PageAudio pageAudio) {
        if (mAudioWrapper == null) {
            return;
        }
        // Unlike system audio, every page audio is checked against the current priority.
        if (!checkPriorityAvailable(pageAudio.priority)) {
            LogUtils.w(TAG, "priority bellow current priority, can't play");
            return;
        }
        // Only reading audio is cached; finger audio does not replace the cached page.
        if (pageAudio.type == TYPE_PAGE_READING_AUDIO){
            mCurrentPageAudio = pageAudio;
        }
        // Stops bgm, voice and effect before the new page plays, so page audio replaces whatever
        // was playing on those channels.
        stopAllAudios();
        mAudioInnerListener.setType(pageAudio.type);
        // The second argument picks the channel, not the item type: bgm items go to the bgm player
        // (2), voice items to the voice player (1), and effect items to the effect player (3).
        playAudiosTruly(pageAudio.bgmItems, TYPE_PAGE_READING_AUDIO);
        playAudiosTruly(pageAudio.voiceItems, TYPE_SYS_AUDIO);
        playAudiosTruly(pageAudio.effectItems, TYPE_PAGE_FINGER_AUDIO);
    }

    /**
     * @function 停止所有音乐或语音播放
     */
    public synchronized void stopAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.stopAllAudios();
        }
    }

    /**
     * 暂停所有音频播放
     */
    public void pauseAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.pauseAllAudios();
        }
    }

    /**
     * 恢复所有被暂停的音频播放
     */
    public void resumeAllAudios() {
        if (mAudioWrapper != null) {
            mAudioWrapper.resumeAllAudios();
        }
    }

    /**
     * 重播放最后一次页面音频
     */
    public void replayPageAudio() {
        // Replay goes back through playPageAudio, so the cached page must pass the priority check
        // again and will stop current audio.
        if (mCurrentPageAudio != null) {
            playPageAudio(mCurrentPageAudio);
        }
    }

    /**
     * 释放当前页音频
     */
    public void releasePageAudio() {
        mCurrentPageAudio = null;
    }

    /**
     * 判断声音是否在播放
     */
    public boolean isVoicePlaying(){
        if (mAudioWrapper!=null) {
            return mAudioWrapper.isVoicePlaying();
        }
        return false;
    }

    /**
     * 判断除了bgm是否全部都停止
     */
    public synchronized boolean isAllStopButBgm() {
        if (mAudioWrapper != null) {
            return mAudioWrapper.isAllAudiosStopButBgm();
        }
        // Returns false before init or after release.
        return false;
    }

    /**
     * 获取当前声音的类型，是系统还是页面音频
     * @return int
     */
    public int getCurrentVoiceType() {
        if (mAudioInnerListener != null){
            return mAudioInnerListener.getType();
        }
        // Returns 0, which matches none of the type constants, before init.
        return 0;
    }

    /**
     * 获取喜马拉雅音频
     * @param albumId 专辑id
     * @param trackId 音频id
     */
    public void getHimalayaAudio(String albumId, String trackId, HimalayaAudioCallback callback) {
        // The base manager's device ID is sent with each request.
        mHimalayaService.getHimalayaAudio(albumId, trackId,
                VTBaseSDKManager.getInstance().getDeviceID(), callback);
    }

    /************************* Private data and methods *************************/

    private boolean checkPriorityAvailable(int incomePriority) {
        LogUtils.i(TAG, "priority=" + incomePriority + ", curPriority="+ mAudioWrapper.getCurrentVoicePriority());
        // Equal priority is allowed: with a current priority of 2, an incoming 2 plays and an
        // incoming 1 is rejected. Callers check that mAudioWrapper is non-null before calling
        // this.
        return incomePriority >= mAudioWrapper.getCurrentVoicePriority();
    }

    /**
     * 播放单个音频
     *
     * @param audioItem
     */
    private void playAudiosTruly(AudioItem audioItem) {
        if (audioItem == null) {
            return;
        }
        if (mAudioWrapper == null) {
            return;
        }
        // Wraps the item in a one-element array and uses its own type as the channel.
        playAudiosTruly(new AudioItem[]{audioItem}, audioItem.getType());
    }

    /**
     * 一个类型的播放队列
     *
     * @param audioItems
     * @param type
     */
    private void playAudiosTruly(AudioItem[] audioItems, int type) {
        if (audioItems == null || audioItems.length == 0) {
            return;
        }
        if (mAudioWrapper == null) {
            return;
        }
        // Types outside 1 to 4 are ignored with no log.
        switch (type) {
            case TYPE_SYS_AUDIO:
                mAudioWrapper.playVoiceAudio(audioItems);
                break;
            case TYPE_PAGE_READING_AUDIO:
                mAudioWrapper.playBgmAudio(audioItems);
                break;
            case TYPE_PAGE_FINGER_AUDIO:
                mAudioWrapper.playEffectAudio(audioItems);
                break;
            case 4:
                // 视觉空间
                mAudioWrapper.playViewClickAudio(audioItems);
                break;
        }
    }

    /**
     * 内部音频回调
     */
    private class AudioInnerListener implements IInnerAudioListener {

        /**
         * Set by each play method before playback. It starts as system audio.
         */
        private int type = TYPE_SYS_AUDIO;

        public void setType(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        @Override
        public void onPrepared(String url, int id) {
            // Page-audio tracking runs only while the current type is page reading.
            if (type == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG, "url=" + url + ", id=" + id);
                BehaviorTracker.getInstance().startPageAudio(id);
            }
            // The lambda reads the type field when it runs, not when it is posted, so a setType
            // call in between changes what listeners receive; id is fixed at post time. An
            // IndexOutOfBoundsException, raised if the list shrinks between size() and get(), is
            // caught and ends the loop.
            mMainUiHandler.post(() -> {
                try {
                    for (int i = 0; i < mAudioListeners.size(); i++) {
                        if (mAudioListeners.get(i) != null) {
                            mAudioListeners.get(i).onAudioStart(type, id); // 开始播放音频
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            });
        }

        @Override
        public void onComplete(String url, int id) {
            if (type == TYPE_PAGE_READING_AUDIO) {
                LogUtils.i(TAG, "url=" + url + ", id=" + id);
                BehaviorTracker.getInstance().stopPageAudio(id);
            }
            mMainUiHandler.post(() -> {
                try {
                    for (int i = 0; i < mAudioListeners.size(); i++) {
                        if (mAudioListeners.get(i) != null) {
                            mAudioListeners.get(i).onAudioComplete(type, id); // 音频播放完成
                        }
                    }
                } catch (IndexOutOfBoundsException e) {
                }
            });
        }

        @Override
        public void onError(String url, int id, int errorCode, String errorMes) {
            // Errors are only logged and are not passed on to the state listeners.
            LogUtils.d(TAG, "url:" + url + " id:" + id + " code:" + errorCode + " msg:" + errorMes);
        }
    }
}
