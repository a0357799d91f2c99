/*
 * Holds one static play mode for the whole process, local until setPlayMode changes it;
 * checkBookAudioResUpdatable skips update checks in online mode.
 */
package com.dravaren.vtbrsdk.recognize;

public class PlayMode {
    public static final int MODE_LOCAL = 1;
    public static final int MODE_ONLINE = 2;

    private static int playMode = MODE_LOCAL;

    public static int getPlayMode() {
        return playMode;
    }

    public static void setPlayMode(int playMode) {
        PlayMode.playMode = playMode;
    }
}
