/*
 * Starts and stops camera capture through a controller supplied by the caller. The camera id and
 * preview size come from DeviceConfig rather than from the caller.
 */
package com.dravaren.vtbrsdk.camera;

import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.utils.LogUtils;

public class VTCameraMgr {

    private static final String TAG = "VTCameraMgr";
    private AbstractVTCameraCtrl mCameraCtrl;

    public VTCameraMgr() {

    }

    /**
     * 启动摄像头采集
     */

    public void startCamera(AbstractVTCameraCtrl mCameraCtrl, AbstractVTCameraCtrl.ICameraPreviewCallback mICameraPreview) {
        // This check only logs. Any AbstractVTCameraCtrl subclass is accepted.
        if(mCameraCtrl instanceof VTCameraCtrl) {
            LogUtils.d(TAG, "<initCamera> use VTCamera");
        }
        // Remembered so closeCamera reaches the same controller. Before the first start,
        // closeCamera does nothing.
        this.mCameraCtrl = mCameraCtrl;
        mCameraCtrl.openCamera(DeviceConfig.getCameraId(), DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight(),
                mICameraPreview);
    }

    /**
     * 关闭摄像头采集
     */

    public void closeCamera() {
        if(mCameraCtrl != null) {
            mCameraCtrl.closeCamera();
        }
    }

}
