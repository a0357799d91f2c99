/*
 * Turns a view's measure specs into a size that keeps the aspect ratio init reads from the
 * AspectRatio XML attributes. init must run first; otherwise both ratio parts are 0 and the spec
 * sizes pass through, with UNSPECIFIED sides given as 0.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View.MeasureSpec;

import com.mitanex.readingBook.R;

/**
 * 按宽高比测量：XML 中 aspectWidth/aspectHeight 给出比例，在父布局给的空间内取符合比例的尺寸；
 * 未设置比例时与普通 View 相同
 */
public class Measurement {
    private float mAspectWidth;
    private float mAspectHeight;

    public void init(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AspectRatio);
        mAspectWidth = a.getFloat(R.styleable.AspectRatio_aspectWidth, 0);
        mAspectHeight = a.getFloat(R.styleable.AspectRatio_aspectHeight, 0);
        // Recycling returns the TypedArray to the shared pool, so it must come after both reads.
        a.recycle();
    }

    public int[] getMeasuredDimension(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (mAspectWidth <= 0 || mAspectHeight <= 0) {
            return new int[]{widthMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(widthMeasureSpec),
                    heightMode == MeasureSpec.UNSPECIFIED ? 0 : MeasureSpec.getSize(heightMeasureSpec)};
        }
        // 不限制的一边视为无限大
        int width = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int height = heightMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec);
        float ratio = mAspectWidth / mAspectHeight;
        // Example at 16:9 (ratio 1.777…): width EXACTLY 320 with height AT_MOST 500 gives height
        // min(500, 180) = 180. Both AT_MOST at 320 by 100 reaches the third branch since 320 >
        // 177.7, giving 177 by 100. Two EXACTLY sides also reach the last two branches, so one
        // side shrinks to fit.
        if (widthMode == MeasureSpec.EXACTLY && heightMode != MeasureSpec.EXACTLY) {
            // 宽度已定，高度随比例
            height = (int) Math.min(height, width / ratio);
        } else if (heightMode == MeasureSpec.EXACTLY && widthMode != MeasureSpec.EXACTLY) {
            // 高度已定，宽度随比例
            width = (int) Math.min(width, height * ratio);
        } else if (width > height * ratio) {
            // 放进给定区域的最大尺寸
            width = (int) (height * ratio);
        } else {
            height = (int) (width / ratio);
        }
        return new int[]{width, height};
    }
}
