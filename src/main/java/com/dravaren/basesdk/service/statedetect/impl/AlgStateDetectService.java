/*
 * Wraps a VTStateDetector created on the first initParams call and runs each frame through detect,
 * state update, context build and optional image extraction. Two fields change the result between
 * frames: the finger support flag narrows the upload destination, and reInit arms a one-frame
 * device state passed into the detector.
 */
package com.dravaren.basesdk.service.statedetect.impl;

import android.content.Context;

import com.dravaren.basesdk.recognize.alg.VTStateDetector;
import com.dravaren.basesdk.service.statedetect.IAlgStateDetectService;
import com.dravaren.basesdk.service.statedetect.UploadInfo;

public class AlgStateDetectService implements IAlgStateDetectService {
  private final static String TAG = "AlgStateDetectService";

  private int mPreviewWidth;
  private int mPreviewHeight;
  private VTStateDetector vtStateDetector;

  /**
   * When false, detectFrame removes the finger part of the detector's chosen destination.
   */
  private boolean mFingerSupportFlag = true;
  /**
   * Set to 1 by reInit and cleared after the next detected frame, so the flag reaches the detector
   * exactly once.
   */
  private int mDeviceState = 0; //0 normal,1 reinit

  @Override
  public String getVersion() {
    return "1.0";
  }

  @Override
  public void start(Context mContext) {

  }

  @Override
  public void stop() {

  }

  /**
   * Requires initParams to have run first, since vtStateDetector is only created there.
   */
  @Override
  public void updateBrsState(String bookId, String pageId) {
    vtStateDetector.updateBrsState(bookId,pageId);
  }

  @Override
  public void updateFdsState(int x, int y) {
    vtStateDetector.updateFdsState(x, y);
  }

  @Override
  public void updateFingerSupportFlag(boolean isSupport) {
    mFingerSupportFlag = isSupport;
  }

  @Override
  public void updateBrsState(String bookId, String pageId, int state) {
    vtStateDetector.updateBrsState(bookId,pageId,state);
  }

  @Override
  public void initParams(int width, int height, int roiX, int roiY, int roiWidth, int roiHeight) {
    // Fills the tuning values with fixed defaults: zeros for the finger and hand options, 4000 for
    // both gaps and 800 for the upload gap.
    initParams(width,height,roiX,roiY,roiWidth,roiHeight,0,0,0,0,4000,4000,800);
  }
  @Override
  public void initParams(int width, int height, int roiX, int roiY, int roiWidth,
      int roiHeight, int finger, int handleEdge, int proposeHand, int fingerConfirmDelay, int frontGap,
      int coverGap, int uploadGap) {
    mPreviewWidth = width;
    mPreviewHeight = height;
    // Only the first call builds the detector; later calls update the stored preview size but
    // leave the detector's settings unchanged.
    if (vtStateDetector == null) {
      vtStateDetector = new VTStateDetector(width,height,roiX,roiY,roiWidth,roiHeight,finger,handleEdge,proposeHand,fingerConfirmDelay,frontGap,coverGap,uploadGap);
    }
  }
  @Override
  public UploadInfo detectFrame(byte[] data) {
    UploadInfo uploadInfo = new UploadInfo();
    // Before initParams, the returned UploadInfo stays at defaults: dState 0, uploadDst 0, no
    // image, zero width and height.
    if (vtStateDetector != null) {
      // 图像算法处理，获取dState值
      int dState = vtStateDetector.detect(data);
      uploadInfo.dState = dState;
      vtStateDetector.updateImgState(dState, mDeviceState);

      // 重置设备状态
      if (mDeviceState == 1) {
        mDeviceState = 0;
      }

      int uploadDst = vtStateDetector.buildContext();
      // Example: detector returns DST_BRS_FDS with finger support off, so uploadDst becomes
      // DST_BRS; a lone DST_FDS becomes NO_DST.
      if (uploadDst == VTStateDetector.DST_FDS && !mFingerSupportFlag) {
        uploadDst = VTStateDetector.NO_DST;
      } else if (uploadDst == VTStateDetector.DST_BRS_FDS && !mFingerSupportFlag) {
        uploadDst = VTStateDetector.DST_BRS;
      }
      uploadInfo.uploadDst = uploadDst;
      uploadInfo.algContextJson = vtStateDetector.getJson();

      // Image bytes and size are taken only when the frame goes somewhere; size comes from static
      // fields read right after getImage.
      if (uploadDst != VTStateDetector.NO_DST) {
        uploadInfo.imgData = vtStateDetector.getImage(data);
        uploadInfo.width = VTStateDetector.retWidth;
        uploadInfo.height = VTStateDetector.retHeight;
      }
    }
    return uploadInfo;
  }

  @Override
  public void reInit() {
    mDeviceState = 1;
  }
}
