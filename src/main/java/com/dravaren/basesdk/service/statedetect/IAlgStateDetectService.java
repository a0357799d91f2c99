/*
 * Defines a frame state detection service: callers set preview size, region of interest and tuning
 * values through initParams, push book, page or finger updates, then feed raw frames to
 * detectFrame and read back an UploadInfo.
 */
package com.dravaren.basesdk.service.statedetect;

import com.dravaren.basesdk.service.base.IBaseService;

public interface IAlgStateDetectService extends IBaseService {

  void updateBrsState(String bookId, String pageId);

  void updateFdsState(int x, int y);

  void updateFingerSupportFlag(boolean isSupport);

  void updateBrsState(String bookId, String pageId, int state);

  void initParams(int width, int height, int roiX, int roiY, int roiWidth, int roiHeight);

  void initParams(int width, int height, int roiX, int roiY, int roiWidth,
      int roiHeight, int finger, int handleEdge, int proposeHand, int fingerConfirmDelay, int frontGap, int coverGap, int uploadGap);

  UploadInfo detectFrame(byte[] data);

  void reInit();
}
