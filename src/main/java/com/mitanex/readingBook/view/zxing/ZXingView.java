/*
 * Supplies QRCodeView's decode step: it cuts the given rectangle out of the frame's luminance
 * bytes and runs ZXing's MultiFormatReader, with any exception read as no result. In portrait, a
 * miss is retried once on a copy of the crop turned 90 degrees clockwise.
 */
package com.mitanex.readingBook.view.zxing;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.view.zxing.core.QRCodeView;

/**
 * 用 zxing 解码预览帧的扫码视图（二维码及条码）
 */
public class ZXingView extends QRCodeView {

    public ZXingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected String processData(byte[] data, int width, int height, Rect rect) {
        String result = decode(new PlanarYUVLuminanceSource(data, width, height,
                rect.left, rect.top, rect.width(), rect.height(), false));
        if (result == null && !ScreenUtil.isLand(getContext())) {
            // 竖屏时预览帧相对屏幕转了 90 度：条码（ISBN）的竖条在帧里是横的，转正后再解一次
            byte[] turned = new byte[rect.width() * rect.height()];
            for (int y = 0; y < rect.height(); y++) {
                for (int x = 0; x < rect.width(); x++) {
                    // Source pixel (x, y) goes to row x, column height-1-y of the turned image,
                    // whose rows are rect.height() wide: in a 4-wide, 3-tall crop, (0,0) lands at
                    // index 2.
                    turned[x * rect.height() + rect.height() - 1 - y] = data[(rect.top + y) * width + rect.left + x];
                }
            }
            result = decode(new PlanarYUVLuminanceSource(turned, rect.height(), rect.width(),
                    0, 0, rect.height(), rect.width(), false));
        }
        return result;
    }

    private String decode(PlanarYUVLuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
