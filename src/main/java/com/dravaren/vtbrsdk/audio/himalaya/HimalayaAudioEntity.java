/*
 * Info payload of a track lookup reply. It holds only the audio URL string.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

public class HimalayaAudioEntity {
    private String audioUrl;

    public String getAudioUrl() {
        return audioUrl;
    }
}
