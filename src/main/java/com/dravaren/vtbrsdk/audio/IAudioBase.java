/*
 * A lifecycle pair: init with a Context, and release when done.
 */
package com.dravaren.vtbrsdk.audio;

import android.content.Context;

/**
 * @function 作用内容：音频播放接口
 */
public interface IAudioBase {

    void init(Context context);

    void release();
}
