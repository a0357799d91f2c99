/*
 * A surface view that registers itself as its own holder callback in each constructor and relays
 * the surface lifecycle events to at most one listener. The holder is handed on only in
 * onSurfaceCreated; the changed and destroyed events carry no arguments. Events that happen while
 * no listener is set are dropped and never replayed. So a listener set after the surface already
 * exists will not receive onSurfaceCreated.
 */
package com.mitanex.readingBook.preview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.view.ratio.AspectRatioSurfaceView;

/**
 * 自定义摄像头预览视图
 */
public class VTCameraPreview extends AspectRatioSurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "VTCameraPreview";
    /**
     * Single listener slot: setting a new callback replaces the old one, and null silences all
     * three events.
     */
    private SurfaceStateCallback mSurfaceStateCallback;
    private Context mContext;

    public VTCameraPreview(Context context) {
        super(context);
        this.mContext = context;
        // Without this registration the surface callbacks below would never reach this view.
        getHolder().addCallback(this);
    }

    public VTCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        getHolder().addCallback(this);
    }

    public VTCameraPreview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //Creates the surface.
        LogUtils.d(TAG, "surfaceCreated：" + (this.mSurfaceStateCallback == null));
        // Only fires if the listener was set before the surface was created.
        if (null != this.mSurfaceStateCallback) {
            this.mSurfaceStateCallback.onSurfaceCreated(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        //Called immediately after the size of the surface has been changed.
        if (null != this.mSurfaceStateCallback) {
            // Format, width and height are not forwarded, so listeners cannot learn the new size
            // from this call.
            this.mSurfaceStateCallback.onSurfaceChanged();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //Called immediately before a surface is being destroyed.
        if (null != this.mSurfaceStateCallback) {
            this.mSurfaceStateCallback.onSurfaceDestroyed();
        }
    }

    /**
     * Set the state callback corresponding to the current surface
     */
    public void setSurfaceStateCallback(SurfaceStateCallback callback) {
        this.mSurfaceStateCallback = callback;
    }

    /**
     * Implemented by the code that drives the camera from this view's surface.
     */
    public interface SurfaceStateCallback {
        //Surface has been created.
        void onSurfaceCreated(SurfaceHolder holder);

        //Surface has changed.
        void onSurfaceChanged();

        //Surface has been destroyed.
        void onSurfaceDestroyed();
    }
}
