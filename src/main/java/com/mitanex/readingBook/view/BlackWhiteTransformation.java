/*
 * A Glide bitmap transformation that turns an image grey and returns a fixed 380 by 460 thumbnail.
 * It ignores the requested output size and the bitmap pool.
 */
package com.mitanex.readingBook.view;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

public class BlackWhiteTransformation extends BitmapTransformation {
    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        return convertToBlackWhite(toTransform);
    }
    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {

    }

    /**
     * 将彩色图转换为黑白图
     *
     * @param bmp 位图
     * @return 返回转换好的位图
     */
    private Bitmap convertToBlackWhite(Bitmap bmp) {
        int width = bmp.getWidth(); // 获取位图的宽
        int height = bmp.getHeight(); // 获取位图的高
        int[] pixels = new int[width * height]; // 通过位图的大小创建像素点数组

        bmp.getPixels(pixels, 0, width, 0, 0, width, height);
        int alpha = 0xFF << 24;
        for (int i = 0; i < height; i++) {
            for (int j = 0; j < width; j++) {
                int grey = pixels[width * i + j];

                int red = ((grey & 0x00FF0000) >> 16);
                int green = ((grey & 0x0000FF00) >> 8);
                int blue = (grey & 0x000000FF);

                // Weighted luminance, truncated to an int: red 200, green 100 and blue 50 give 60
                // + 59 + 5.5 = 124.5, stored as 124.
                grey = (int) (red * 0.3 + green * 0.59 + blue * 0.11);
                // The same grey goes into all three channels with full opacity, and the source
                // alpha is dropped.
                grey = alpha | (grey << 16) | (grey << 8) | grey;
                pixels[width * i + j] = grey;
            }
        }
        Bitmap newBmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        newBmp.setPixels(pixels, 0, width, 0, 0, width, height);
        // The RGB_565 bitmap keeps no alpha, and the result is scaled and center-cropped to 380 by
        // 460.
        return ThumbnailUtils.extractThumbnail(newBmp, 380, 460);
    }

}
