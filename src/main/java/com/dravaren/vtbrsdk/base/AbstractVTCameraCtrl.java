/*
 * Defines the camera control contract: open a camera by id at a given preview size, then receive
 * each preview frame as a byte array through the callback.
 */
package com.dravaren.vtbrsdk.base;

public abstract class AbstractVTCameraCtrl {


    public abstract void openCamera(int cameraId,int width, int height,ICameraPreviewCallback mICameraPreview);
    public abstract void closeCamera();


    public interface ICameraPreviewCallback{
        void onPreview(byte[] yuv);
    }


}
