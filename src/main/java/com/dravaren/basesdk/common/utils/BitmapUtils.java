/*
 * Makes transformed copies of bitmaps and draws markers on them. rotateAndFlipBitmap builds one
 * rotate-then-flip matrix and hands back a mutable bitmap, which drawPoint can then paint into
 * through a Canvas.
 */
package com.dravaren.basesdk.common.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {

    /**
     * 旋转并翻转图片，返回可绘制的新图片
     *
     * @param degrees  顺时针旋转角度
     * @param flipType 0 不翻转，1 水平翻转，2 垂直翻转
     */
    public static Bitmap rotateAndFlipBitmap(Bitmap src, int degrees, int flipType) {
        Matrix matrix = new Matrix();
        // The rotation is applied first and the flip after it, so the flip acts on the rotated
        // image. The modulo keeps the angle below one turn, e.g. 450 becomes 90.
        matrix.postRotate(degrees % 360);
        if (flipType == 1) {
            matrix.postScale(-1, 1);
        } else if (flipType == 2) {
            matrix.postScale(1, -1);
        }
        Bitmap bitmap = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
        // createBitmap can return an immutable bitmap, for example the source itself when the
        // matrix is the identity. A Canvas cannot draw into an immutable bitmap, so a mutable
        // ARGB_8888 copy is made instead.
        if (!bitmap.isMutable()) {
            bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    public static void drawPoint(Bitmap bitmap, float x, float y, int radius) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.RED);
        // Draws in place, so the bitmap must be mutable. The circle's centre (x, y) and its radius
        // are in the bitmap's own pixels.
        new Canvas(bitmap).drawCircle(x, y, radius, paint);
    }
}
