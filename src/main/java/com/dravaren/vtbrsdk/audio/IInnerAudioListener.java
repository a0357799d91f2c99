package com.dravaren.vtbrsdk.audio;

/**
 * player回调内部类
 */

public interface IInnerAudioListener {
    /**
     * 音频准备播放回调
     *
     * @param url 音频url
     * @param id  音频标志位
     */
    void onPrepared(String url, int id);

    /**
     * 音频播放完回调
     *
     * @param url 音频url
     * @param id  音频标志位
     */
    void onComplete(String url, int id);

    /**
     * 播放出现错误
     *
     * @param url       音频url
     * @param id        音频标志位
     * @param errorCode 错误码
     * @param errorMsg  错误描述
     */
    void onError(String url, int id, int errorCode, String errorMsg);
}
