/*
 * Drives the legacy android.hardware.Camera. openCamera closes any earlier camera, sets the
 * preview size and NV21 format, attaches a display target and registers this object as the preview
 * callback. onPreviewFrame then forwards each frame's bytes to the stored callback. Opening and
 * closing are synchronized on the instance, while frames read the callback field without locking.
 */
package com.dravaren.vtbrsdk.camera;

import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtils;

/**
 * @function 作用内容：Camera1 采集，按给定尺寸以 NV21 预览，每一帧交给回调
 */
public class VTCamera1 implements Camera.PreviewCallback {
    private static final String TAG = "VTCamera1";

    private Camera mCamera;
    private AbstractVTCameraCtrl.ICameraPreviewCallback mCallback;

    /**
     * 无预览显示：预览到一个不显示的 SurfaceTexture
     */
    public void openCamera(int cameraId, int width, int height, AbstractVTCameraCtrl.ICameraPreviewCallback callback) {
        // Headless capture: this SurfaceTexture is never shown. It only gives the preview a
        // target, because Camera1 needs one before startPreview.
        openCamera(cameraId, width, height, callback, null, new SurfaceTexture(10));
    }

    /**
     * 预览到 holder（不为 null 时），否则到 texture
     */
    protected synchronized void openCamera(int cameraId, int width, int height,
                                           AbstractVTCameraCtrl.ICameraPreviewCallback callback,
                                           SurfaceHolder holder, SurfaceTexture texture) {
        // Releasing first lets the same instance reopen, or switch to another camera, without
        // keeping the earlier device open.
        closeCamera();
        mCallback = callback;
        try {
            mCamera = Camera.open(cameraId);
            Camera.Parameters parameters = mCamera.getParameters();
            parameters.setPreviewSize(width, height);
            parameters.setPreviewFormat(ImageFormat.NV21);
            // setParameters throws if the device rejects the requested size. The catch below then
            // releases the camera.
            mCamera.setParameters(parameters);
            if (holder != null) {
                mCamera.setPreviewDisplay(holder);
            } else {
                mCamera.setPreviewTexture(texture);
            }
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (Exception e) {
            LogUtils.e(TAG, "open camera " + cameraId + " failed: " + e);
            // The failure is only logged, and the caller is not told. mCamera ends up null, so a
            // later closeCamera does nothing.
            closeCamera();
        }
    }

    public synchronized void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before preview stops, so no frame is delivered while the
            // camera is being released. mCamera is set to null last, so a second close does
            // nothing.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Read once into a local so the null check and the call use the same value. data holds one
        // NV21 frame of width*height*3/2 bytes, e.g. 460800 bytes for 640x480.
        AbstractVTCameraCtrl.ICameraPreviewCallback callback = mCallback;
        if (callback != null) {
            callback.onPreview(data);
        }
    }
}
