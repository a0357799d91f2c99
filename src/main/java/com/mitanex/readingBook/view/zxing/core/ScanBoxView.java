/*
 * Draws the scanner overlay: a darkened area outside a centred framing rectangle, a white frame
 * line, and tip text below it. The rectangle is recomputed in calFramingRect from the view size
 * and the barcode flag whenever either changes, and onDraw draws nothing until it exists.
 */
package com.mitanex.readingBook.view.zxing.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.mitanex.readingBook.R;

/**
 * 扫描框：框外半透明遮罩、框线，框下方显示提示文字
 */
public class ScanBoxView extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Rect mFramingRect;
    private String mTipText;
    private boolean mIsBarcode;
    /**
     * Defaults to true; the view only stores it and returns it from isOnlyDecodeScanBoxArea.
     */
    private boolean mOnlyDecodeScanBoxArea = true;

    public ScanBoxView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QRCodeView);
        mTipText = a.getString(R.styleable.QRCodeView_qrcv_tipText);
        mIsBarcode = a.getBoolean(R.styleable.QRCodeView_qrcv_isBarcode, false);
        a.recycle();
        if (mTipText == null) {
            mTipText = "";
        }
        // 14 scaled pixels, for example 42 px at a scaled density of 3.
        mPaint.setTextSize(14 * getResources().getDisplayMetrics().scaledDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnlyDecodeScanBoxArea(boolean onlyDecodeScanBoxArea) {
        mOnlyDecodeScanBoxArea = onlyDecodeScanBoxArea;
    }

    boolean isOnlyDecodeScanBoxArea() {
        return mOnlyDecodeScanBoxArea;
    }

    public String getTipText() {
        return mTipText;
    }

    public void setTipText(String tipText) {
        mTipText = tipText == null ? "" : tipText;
        invalidate();
    }

    void setIsBarcode(boolean isBarcode) {
        mIsBarcode = isBarcode;
        // Uses the current size, which is 0 before layout; onSizeChanged computes the real
        // rectangle later.
        calFramingRect(getWidth(), getHeight());
        invalidate();
    }

    Rect getFramingRect() {
        return mFramingRect;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        calFramingRect(w, h);
    }

    /**
     * 居中的扫描框：二维码为正方形，条码为宽扁的长方形
     */
    private void calFramingRect(int w, int h) {
        // Example, a 1080 x 1920 view: side 648; a QR box is 648 x 648 at (216, 636), and a
        // barcode box is min(864, 1296) = 864 wide and 324 high at (108, 798).
        int side = Math.min(w, h) * 3 / 5;
        int width = mIsBarcode ? Math.min(w * 4 / 5, side * 2) : side;
        int height = mIsBarcode ? side / 2 : side;
        int left = (w - width) / 2;
        int top = (h - height) / 2;
        mFramingRect = new Rect(left, top, left + width, top + height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mFramingRect == null) {
            return;
        }
        int w = getWidth();
        int h = getHeight();
        Rect r = mFramingRect;
        // 框外遮罩
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(0x60000000);
        // Four bands cover everything outside the frame: full width above and below, and the left
        // and right strips beside it.
        canvas.drawRect(0, 0, w, r.top, mPaint);
        canvas.drawRect(0, r.top, r.left, r.bottom, mPaint);
        canvas.drawRect(r.right, r.top, w, r.bottom, mPaint);
        canvas.drawRect(0, r.bottom, w, h, mPaint);
        // 框线
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.WHITE);
        canvas.drawRect(r, mPaint);
        // 提示文字（可多行）
        mPaint.setStyle(Paint.Style.FILL);
        float lineHeight = mPaint.getFontSpacing();
        // The first baseline sits one and a half line heights below the frame; each further line
        // of the tip moves down one line height.
        float y = r.bottom + lineHeight * 1.5f;
        for (String line : mTipText.split("\n")) {
            canvas.drawText(line, w / 2f, y, mPaint);
            y += lineHeight;
        }
    }
}
