/*
 * SurfaceView that opens the camera through CameraUtils as soon as it is constructed, and starts
 * showing the preview once its surface exists. Size changes and surface destruction are ignored.
 */
package com.mitanex.readingBook.preview;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.mitanex.readingBook.utils.CameraUtils;

/**
 * 拍照反馈的摄像头预览：创建时打开摄像头，Surface 就绪后显示预览
 */
public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    public CameraSurfaceView(Context context, int cameraId, int width, int height) {
        super(context);
        // The camera is opened before any surface is ready, so the preview display can only start
        // later, in surfaceCreated.
        CameraUtils.openCamera(cameraId, width, height, context);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        CameraUtils.startPreviewDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
