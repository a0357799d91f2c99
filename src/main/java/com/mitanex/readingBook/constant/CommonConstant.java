/*
 * Holds the fixed file name qr_code.png for the QR code image.
 */
package com.mitanex.readingBook.constant;

public class CommonConstant {
    /**
     * 二维码文件名
     */
    public static final String QR_CODE_FILE_NAME = "qr_code.png";
}
