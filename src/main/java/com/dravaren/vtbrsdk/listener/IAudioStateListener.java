/*
 * Notified when audio of a given type and id starts and when it completes.
 */
package com.dravaren.vtbrsdk.listener;

public interface IAudioStateListener {
    void onAudioStart(int type, int id);

    void onAudioComplete(int type, int id);
}
