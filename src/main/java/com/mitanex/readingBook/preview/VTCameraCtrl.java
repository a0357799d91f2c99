/*
 * Adapts the SDK's abstract camera controller onto one VTCamera1 and picks where its preview goes.
 * openCamera sends frames to the SurfaceHolder if one was set, otherwise to the SurfaceTexture.
 * The setters only matter if called before openCamera.
 */
package com.mitanex.readingBook.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

/**
 * 自定义摄像头控制器
 */
public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private static final String TAG = "VTCameraCtrl";
    /**
     * Static, so it is shared by every instance: open and close calls are serialized across all
     * controllers, not just within one.
     */
    private static final Object lock = new Object();

    private VTCamera1 mCamera1;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Default target so that openCamera has a texture to pass even when neither setter was called.
     */
    private SurfaceTexture mSurfaceTexture = new SurfaceTexture(10);

    public VTCameraCtrl(Context context) {
        mCamera1 = new VTCamera1(context);
    }

    /**
     * 设置不带预览显示的surface
     */
    public void setSurfaceTexture(SurfaceTexture mSurfaceTexture) {
        this.mSurfaceTexture = mSurfaceTexture;
    }

    /**
     * 设置带有预览显示的surface
     */
    public void setSurfaceHolder(SurfaceHolder mSurfaceHolder) {
        this.mSurfaceHolder = mSurfaceHolder;
    }

    @Override
    public void openCamera(int cameraId, int width, int height, ICameraPreviewCallback iCameraPreviewCallback) {
        synchronized (lock) {
            // A set holder takes precedence; once it is non-null the texture is ignored.
            if (null != mSurfaceHolder) {
                mCamera1.openCamera(cameraId, width, height, iCameraPreviewCallback, mSurfaceHolder);
            } else {
                mCamera1.openCamera(cameraId, width, height, iCameraPreviewCallback, mSurfaceTexture);
            }
        }
    }

    @Override
    public void closeCamera() {
        synchronized (lock) {
            mCamera1.closeCamera();
        }
    }
}
