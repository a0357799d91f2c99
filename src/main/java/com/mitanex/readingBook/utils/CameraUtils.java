/*
 * Manages one static android.hardware.Camera shared by the whole process. openCamera must come
 * first, and calling it again before releaseCamera throws. startPreviewDisplay then attaches a
 * holder and starts the preview. releaseCamera stops the camera, frees it and clears the field, so
 * openCamera can run again. The other methods do nothing while no camera is open.
 */
package com.mitanex.readingBook.utils;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * 摄像头管理
 */
public class CameraUtils {


    /**
     * 相机对象
     */
    private static Camera mCamera;

    /**
     * Preview size and picture size are both set to the same width×height; the device must support
     * that size for setParameters to accept it.
     */
    public static void openCamera(int cameraId, int width, int height, Context context) {
        //判断相机是否已经初始化
        if (mCamera != null) {
            //抛出异常
            throw new RuntimeException("camera already initialized!");
        }
        //根据需求打开相应的摄像头
        if (Camera.getNumberOfCameras() == 1) {
            // With a single camera, cameraId is ignored and index 0 is opened.
            mCamera = Camera.open(0);//只有一个摄像头
        } else {
            mCamera = Camera.open(cameraId);//按cameraId打开摄像头
        }

        //判断获取的相机对象是否为空，为空则抛出异常
        if (mCamera == null) {
            throw new RuntimeException("Unable to open camera");//No camera found
        }

        Camera.Parameters cameraParam = mCamera.getParameters();
        //设置类似于录像质量与此Camera应用相关的属性（如果知道）
        cameraParam.setRecordingHint(true);
        //设置预览帧的尺寸大小
        cameraParam.setPreviewSize(width, height);
        //设置图片的尺寸
        cameraParam.setPictureSize(width, height);
        mCamera.setParameters(cameraParam);//设置属性
        // The preview is rotated 90 degrees only when ScreenUtil.isLand reports the context is not
        // landscape.
        if (!ScreenUtil.isLand(context)) {
            mCamera.setDisplayOrientation(90);
        }
    }

    /**
     * Despite the name, this only registers a callback for every preview frame; it captures no
     * still image.
     */
    public static void takePicture(Camera.PreviewCallback previewCallback) {
        if (mCamera != null) {
            mCamera.setPreviewCallback(previewCallback);
        }
    }

    public static void takePicture(Camera.ShutterCallback shutterCallback, Camera.PictureCallback rawPictureCallback, Camera.PictureCallback jpegPictureCallback) {
        if (mCamera != null) {
            //拍照
            mCamera.takePicture(shutterCallback, rawPictureCallback, jpegPictureCallback);
        }
    }

    public static void stopPreview() {
        if (mCamera != null) {
            mCamera.stopPreview();//程序停止摄像头预览
        }
    }

    public static void startPreview() {
        if (mCamera != null) {
            mCamera.startPreview();//程序开始摄像头预览
        }
    }

    public static void releaseCamera() {
        //释放相机资源
        if (mCamera != null) {
            try {
                mCamera.stopPreview();//程序停止摄像头预览
                // The frame callback is cleared before release so nothing is delivered to it after
                // the camera is gone.
                mCamera.setPreviewCallback(null);
                mCamera.release();//释放摄像头资源文件
                // Clearing the field is what lets openCamera succeed again.
                mCamera = null;
            } catch (Exception e) {

            }
        }
    }

    public static void startPreviewDisplay(SurfaceHolder surfaceHolder) {
        //判断相机对象是否为空
        if (mCamera == null) {
            // Calling this before openCamera throws instead of returning silently.
            throw new IllegalStateException("Camera must be set when start preview");
        }
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            // If setPreviewDisplay fails, the error is only printed and the preview is never
            // started.
            e.printStackTrace();
        }
    }
}
