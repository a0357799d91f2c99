/*
 * Paints a green dot on top of this view's normal drawing, with the dot's position given in image
 * pixel coordinates. drawPoint decodes the image bytes, rotated and flipped by the cloud device
 * config, only to learn the image size. It then scales the point to this view's spec size and
 * schedules a redraw, and draw paints the dot after the usual content. A value of -1 in either
 * coordinate means no dot.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.google.gson.Gson;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.BitmapUtils;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;

public class AspectRationCircleView extends View{
    private Paint paint;
    private float circleX;
    private float circleY;
    private float width;
    private float height;
    /**
     * Held only so handlePoint can decode the image and read its size.
     */
    private byte[] data;

    public AspectRationCircleView(Context context) {
        super(context);
        init();
    }

    public AspectRationCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AspectRationCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GREEN);
        paint.setAntiAlias(true);

    }

    public void drawPoint(byte[] data,float circleX,float circleY) {
        this.circleX = circleX;
        this.circleY = circleY;
        this.data = data;
        // A -1 coordinate skips scaling and makes draw omit the dot; postInvalidate still runs so
        // an earlier dot is cleared, and it can be called from any thread.
        if (circleX != -1.0f && circleY != -1.0f) {
            handlePoint();
        }
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // These are the spec sizes, not the final measured size; before the first measure both are
        // 0, so any scaled point would collapse to 0,0.
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (circleY!=-1.0&&circleX!=-1.0)
            canvas.drawCircle(circleX, circleY, 5f, paint);
    }

    // Scales the point from bitmap coordinates to view coordinates
    private void handlePoint(){
        Bitmap bitmap = generateBitmap(data);
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        // Example: a 1000-pixel-wide view over a 500-pixel-wide bitmap gives a factor of 2.0, so
        // circleX 120 becomes 240; width is a float, so the division keeps fractions.
        float horizontalPro = width/bitmapWidth;
        float verticalPro = height/bitmapHeight;
        this.circleX = horizontalPro * circleX;
        this.circleY = verticalPro * circleY;
    }

    private Bitmap generateBitmap(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        String configParams = DeviceConfig.getCloudParams();
        int rotate = 0;
        int flipType = 0;
        if (configParams != null) {
            DeviceConfigEntity.CloudParam configParam = new Gson().fromJson(configParams, DeviceConfigEntity.CloudParam.class);
            // Same inversion as in AspectRatioFrameView: a configured 90 becomes 270; with no
            // cloud params, rotate and flipType stay 0.
            rotate = 360 - configParam.getRotate();
            flipType = configParam.getFlip_type();
        }
        return BitmapUtils.rotateAndFlipBitmap(bitmap, rotate, flipType);
    }

}
