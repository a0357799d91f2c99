/*
 * Camera control that delegates opening and closing to a single VTCamera1 instance created along
 * with the controller.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;

public class VTCameraCtrl extends AbstractVTCameraCtrl {

    private static final String TAG = "VTCameraCtrl";

    private VTCamera1 mCamera1;
    
    private ICameraPreviewCallback callback;

    public VTCameraCtrl() {
        mCamera1 = new VTCamera1();
    }

    @Override
    public void openCamera(int cameraId, int width, int height, ICameraPreviewCallback mICameraPreview) {
        this.callback = mICameraPreview;
        mCamera1.openCamera(cameraId,width, height, mICameraPreview);
    }

    @Override
    public void closeCamera() {
        // Uses the same VTCamera1 instance as openCamera, so a later open reuses that object.
        mCamera1.closeCamera();
    }


}
