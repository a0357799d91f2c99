/*
 * Draws encoded image frames onto a SurfaceView sized by Measurement. Each drawFrame call decodes
 * the bytes and rotates and flips the bitmap according to the cloud device config. It can mark a
 * point, then scales the bitmap into the view rectangle, posts it and recycles it. Drawing happens
 * only between surfaceCreated and surfaceDestroyed, as tracked by a volatile flag. Both drawFrame
 * overloads lock on the SurfaceHolder, so one call at a time uses frameBitmap.
 */
package com.mitanex.readingBook.view.ratio;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.gson.Gson;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.basesdk.common.utils.BitmapUtils;
import com.dravaren.basesdk.network.entity.DeviceConfigEntity;

public class AspectRatioFrameView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "AspectRatioFrameView";
    /**
     * volatile makes the value set by the holder callbacks visible to drawFrame callers on any
     * thread.
     */
    private volatile boolean mCreatedFlag = false;

    private Measurement mMeasurement = new Measurement();
    private Bitmap frameBitmap = null;
    private Rect viewRect = null;

    /**
     * Last size from onMeasure, read when drawFrame first builds viewRect.
     */
    private int width;
    private int height;

    public AspectRatioFrameView(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    public AspectRatioFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMeasurement.init(context, attrs);
        getHolder().addCallback(this);
    }

    public AspectRatioFrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMeasurement.init(context, attrs);
        getHolder().addCallback(this);
    }

    public AspectRatioFrameView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mMeasurement.init(context, attrs);
        getHolder().addCallback(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int[] mMeasuredDimension = mMeasurement.getMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        width = mMeasuredDimension[0];
        height = mMeasuredDimension[1];
        super.onMeasure(MeasureSpec.makeMeasureSpec(mMeasuredDimension[0], MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(mMeasuredDimension[1], MeasureSpec.EXACTLY));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mCreatedFlag = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mCreatedFlag = false;
    }

    public void drawFrame(byte[] data) {
        if (!mCreatedFlag) {
            return;
        }
        synchronized (getHolder()) {
            generateBitmap(data);
            if (viewRect == null) {
                // viewRect is created on the first drawn frame and then reused, so it keeps the
                // size measured at that moment.
                viewRect = new Rect(0, 0, width, height);
            }
            // lockCanvas returns null when the surface cannot be drawn; the frame is then skipped,
            // but the bitmap is still recycled below.
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                // A null source rectangle takes the whole bitmap and stretches it to fill
                // viewRect, whatever the bitmap's own size.
                canvas.drawBitmap(frameBitmap, null, viewRect, null);
                getHolder().unlockCanvasAndPost(canvas);
            }
            // Recycling frees the pixel memory every frame; frameBitmap must not be drawn again
            // until the next generateBitmap replaces it.
            frameBitmap.recycle();
        }
    }

    public void init(int width, int height) {

    }

    public void drawFrame(byte[] data, float posX, float posY) {
        if (!mCreatedFlag) {
            return;
        }
        synchronized (getHolder()) {
            generateBitmap(data);
            // The point is drawn after rotation and flipping but before scaling, so posX and posY
            // are pixel coordinates in the transformed bitmap.
            BitmapUtils.drawPoint(frameBitmap, posX, posY, 5);
            if (viewRect == null) {
                viewRect = new Rect(0, 0, width, height);
            }
            Canvas canvas = getHolder().lockCanvas();
            if (canvas != null) {
                canvas.drawBitmap(frameBitmap, null, viewRect, null);
                getHolder().unlockCanvasAndPost(canvas);
            }
            frameBitmap.recycle();
        }
    }

    private void generateBitmap(byte[] data) {
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
        String configParams = DeviceConfig.getCloudParams();
        int rotate = 0;
        int flipType = 0;
        if (configParams != null) {
            DeviceConfigEntity.CloudParam configParam = new Gson().fromJson(configParams, DeviceConfigEntity.CloudParam.class);
            // The configured rotation is inverted: 90 becomes 270 and 0 becomes 360. With no cloud
            // params, rotate and flipType stay 0; the config is read and parsed again on every
            // frame.
            rotate = 360 - configParam.getRotate();
            flipType = configParam.getFlip_type();
        }
        frameBitmap = BitmapUtils.rotateAndFlipBitmap(bitmap, rotate, flipType);
    }
}
