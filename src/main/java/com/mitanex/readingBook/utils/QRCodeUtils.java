/*
 * A thin entry point that turns a requested box into one square QR bitmap through QRCodeEncoder,
 * so it shares that encoder's blocking cost.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.mitanex.readingBook.view.zxing.QRCodeEncoder;

public class QRCodeUtils {

    /**
     * 生成二维码图片（正方形，边长取width、height中较小者），失败返回null
     */
    public static Bitmap generateBitmap(Context context, String content, int width, int height) {
        return QRCodeEncoder.syncEncodeQRCode(content, Math.min(width, height));
    }
}
