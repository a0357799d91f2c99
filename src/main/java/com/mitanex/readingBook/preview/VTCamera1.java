/*
 * Subclass of the SDK camera class that exposes its protected openCamera with a target the caller
 * chooses. One overload previews to a SurfaceHolder and the other to a SurfaceTexture. Each passes
 * null for the target it does not use, and the parent prefers the holder whenever it is non-null.
 */
package com.mitanex.readingBook.preview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

/**
 * 自定义摄像头：SDK 的 Camera1 采集，预览到给定的 SurfaceHolder 或 SurfaceTexture
 */
public class VTCamera1 extends com.dravaren.vtbrsdk.camera.VTCamera1 {

    public VTCamera1(Context context) {
    }

    public void openCamera(int cameraId, int width, int height,
                           AbstractVTCameraCtrl.ICameraPreviewCallback callback, SurfaceHolder holder) {
        openCamera(cameraId, width, height, callback, holder, null);
    }

    public void openCamera(int cameraId, int width, int height,
                           AbstractVTCameraCtrl.ICameraPreviewCallback callback, SurfaceTexture texture) {
        openCamera(cameraId, width, height, callback, null, texture);
    }
}
