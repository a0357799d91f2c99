/*
 * Holds the string keys for the mini program QR code URL and a video URL.
 */
package com.mitanex.readingBook.constant;

public class KeyConstant {
    /**
     * 小程序二维码
     */
    public static final String KEY_MINI_PROGRAM_QRCODE_URL = "mini_program_qrcode_url";
    /**
     * 视频URL
     */
    public static final String KEY_VIDEO_URL = "video_url";
}
