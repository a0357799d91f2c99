/*
 * Plain mutable container that groups audio item arrays for one page by role. The fields are
 * public and start out null, so code reading them must handle arrays that were never set.
 */
package com.dravaren.vtbrsdk.audio.base;

/**
 * @function 作用内容：一页（或一个指读区域）的音频：背景音乐、语音、音效
 */
public class PageAudio {
    // 2 页面朗读, 3 页面指读
    public int type;
    public int priority;
    public AudioItem[] bgmItems;
    public AudioItem[] voiceItems;
    public AudioItem[] effectItems;
}
