/*
 * Holds four VTAudioPlayer channels (voice, background music, effect and view-click) so that each
 * item array goes to one channel while the channels are paused, resumed or stopped together.
 * Pause, resume and stop-all act on bgm, voice and effect only; the view-click channel is never
 * included. Only the voice player gets a listener, and the current priority and the voice playing
 * state are read from it.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

import com.dravaren.vtbrsdk.audio.base.AudioItem;

/**
 * @function 作用内容：维护几个AudioPlayer
 */
class AudioWrapper implements IAudioBase {
    private static final String TAG = "AudioWrapper";

    private VTAudioPlayer voicePlayer;
    private VTAudioPlayer bgmPlayer;
    private VTAudioPlayer effectPlayer;
    private VTAudioPlayer viewClickPlayer;

    public AudioWrapper() {
        voicePlayer = new VTAudioPlayer("voice");
        bgmPlayer = new VTAudioPlayer("bgm");
        effectPlayer = new VTAudioPlayer("effect");
        viewClickPlayer = new VTAudioPlayer("viewClick");
    }

    @Override
    public void init(Context context) {
        voicePlayer.init(context);
        bgmPlayer.init(context);
        effectPlayer.init(context);
        viewClickPlayer.init(context);
    }

    @Override
    public void release() {
        // Playback is stopped and the voice listener cleared before the players are released, so
        // the voice player has no listener attached while it is released.
        stopAllAudios();
        setVoiceListener(null);
        voicePlayer.release();
        bgmPlayer.release();
        effectPlayer.release();
        viewClickPlayer.release();
    }

    void setVoiceListener(IInnerAudioListener listener) {
        voicePlayer.setListener(listener);
    }

    void playBgmAudio(AudioItem[] items) {
        bgmPlayer.playAudios(items);
    }

    void playVoiceAudio(AudioItem[] items) {
        voicePlayer.playAudios(items);
    }

    void playEffectAudio(AudioItem[] items) {
        effectPlayer.playAudios(items);
    }

    void playViewClickAudio(AudioItem[] items) {
        viewClickPlayer.playAudios(items);
    }

    /**
     * View-click audio is left out of pause, resume and stop.
     */
    void pauseAllAudios() {
        bgmPlayer.pauseAudio();
        voicePlayer.pauseAudio();
        effectPlayer.pauseAudio();
    }

    void resumeAllAudios() {
        bgmPlayer.resumeAudio();
        voicePlayer.resumeAudio();
        effectPlayer.resumeAudio();
    }

    void stopAllAudios() {
        bgmPlayer.stopAudio();
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    /**
     * 停止所有音频，除了背景音乐
     */
    void stopAllAudiosButBgm() {
        voicePlayer.stopAudio();
        effectPlayer.stopAudio();
    }

    void stopEffectAudio() {
        effectPlayer.stopAudio();
    }

    /**
     * 除了bgm是否已停止其他音频的播放
     */
    boolean isAllAudiosStopButBgm() {
        // Only voice and effect are checked; view-click playback does not make this false.
        return !voicePlayer.isPlaying() && !effectPlayer.isPlaying();
    }

    boolean isVoicePlaying() {
        if (voicePlayer != null) {
            return voicePlayer.isPlaying();
        }
        return false;
    }

    /**
     * VTAudioCtrl compares incoming priorities against this voice-channel value.
     */
    int getCurrentVoicePriority() {
        return voicePlayer.getPriority();
    }
}
