/*
 * A TextureView whose final size is the width and height pair returned by Measurement. The
 * standard TextureView measurement runs first and is then replaced by that pair, so layout
 * parameters only reach the result through the specs Measurement receives.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class AspectRatioTextureView extends TextureView {
    private Measurement mMeasurement = new Measurement();

    public AspectRatioTextureView(Context context) {
        super(context);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMeasurement.init(context, attrs);
    }

    public AspectRatioTextureView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMeasurement.init(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calling super first satisfies the measure contract; the later setMeasuredDimension
        // discards its result in favour of Measurement's array.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int mMeasuredDimension[] = mMeasurement.getMeasuredDimension(
                widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasuredDimension[0], mMeasuredDimension[1]);
    }
}
