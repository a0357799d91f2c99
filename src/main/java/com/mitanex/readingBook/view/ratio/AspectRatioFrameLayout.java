/*
 * A FrameLayout whose size comes from Measurement rather than from its children. Each measure pass
 * takes Measurement's two-element width and height array and hands both values to FrameLayout as
 * EXACTLY specs, so the children are laid out inside that derived box. Only the constructors that
 * receive attributes call init.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AspectRatioFrameLayout extends FrameLayout {

    private Measurement mMeasurement = new Measurement();

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioFrameLayout(Context context, AttributeSet attrs,
                                  int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMeasurement.init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] mMeasuredDimension = mMeasurement.getMeasuredDimension(
                widthMeasureSpec, heightMeasureSpec);
        // Rebuilding EXACTLY specs instead of calling setMeasuredDimension makes FrameLayout also
        // measure its children against the derived size.
        super.onMeasure(MeasureSpec.makeMeasureSpec(mMeasuredDimension[0],
                MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
                mMeasuredDimension[1], MeasureSpec.EXACTLY));
    }

}
