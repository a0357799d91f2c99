package com.dravaren.vtbrsdk.listener;

public interface IAudioStateListener {
    void onAudioStart(int id, int modelIndex);

    void onAudioComplete(int id, int modelIndex);
}
