/*
 * A SurfaceView whose reported size comes from Measurement. onMeasure lets SurfaceView measure
 * normally, then overwrites the result with the width and height from Measurement's two-element
 * array. Unlike AspectRatioFrameLayout, no specs are rebuilt, since there are no children to
 * measure again.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class AspectRatioSurfaceView extends SurfaceView {
    private Measurement mMeasurement = new Measurement();

    public AspectRatioSurfaceView(Context context) {
        super(context);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMeasurement.init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super.onMeasure runs first so the normal measuring completes; the setMeasuredDimension
        // call after it is the one that takes effect.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mMeasuredDimension[] = mMeasurement.getMeasuredDimension(
                widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasuredDimension[0], mMeasuredDimension[1]);
    }
}
