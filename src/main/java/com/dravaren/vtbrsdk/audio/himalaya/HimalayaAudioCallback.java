/*
 * HimalayaService calls exactly one of these methods per request, on the main thread: either with
 * the parsed info or with an error code and message.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

public interface HimalayaAudioCallback {
    void onGetAudioSuccess(HimalayaAudioEntity audioEntity);

    void onGetAudioFail(int errorCode, String errorMsg);
}
