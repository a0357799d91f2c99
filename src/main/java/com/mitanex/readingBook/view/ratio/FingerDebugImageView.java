/*
 * An image view that shows a bitmap and, on request, a copy of it with one marked point; its size
 * comes from Measurement, overriding the normal ImageView result. setBitmap keeps the unmarked
 * bitmap, so each drawPoint starts from a clean copy and only the latest point appears.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.dravaren.basesdk.common.utils.BitmapUtils;

public class FingerDebugImageView extends AppCompatImageView {

    private static final String TAG = "FingerDebugImageView";

    private Measurement mMeasurement = new Measurement();
    private Bitmap gBitmap;
    private Paint mPaint;

    private final static int MAX_WIDTH = 1219;
    private final static int MAX_HEIGHT = 653;

    public FingerDebugImageView(Context context) {
        super(context);
    }

    public FingerDebugImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasurement.init(context, attrs);
    }

    public FingerDebugImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMeasurement.init(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int[] mMeasuredDimension = mMeasurement.getMeasuredDimension(
                widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mMeasuredDimension[0], mMeasuredDimension[1]);
    }

    public void setBitmap(Bitmap bitmap) {
        gBitmap = bitmap;
        setImageBitmap(bitmap);
    }

    public void drawPoint(float posX, float posY) {
        // Clamp the point into the bitmap's range
        if (posX <= 0) {
            // Examples: posX -5 becomes 1 and 1500 becomes MAX_WIDTH, 1219; zero also becomes 1,
            // not 0.
            posX = 1;
        } else if (posX > MAX_WIDTH) {
            posX = MAX_WIDTH;
        }
        if (posY <= 0) {
            posY = 1;
        } else if (posY > MAX_HEIGHT) {
            posY = MAX_HEIGHT;
        }
        // Clamping runs even without a bitmap; with none set, the call changes nothing on screen.
        if(gBitmap == null){
            return;
        }
        // Drawing into a mutable copy leaves gBitmap unmarked, so points from earlier calls do not
        // pile up.
        Bitmap bitmap1 = gBitmap.copy(Bitmap.Config.ARGB_8888,true);
        BitmapUtils.drawPoint(bitmap1, posX, posY, 7);
        setImageBitmap(bitmap1);
    }
}
