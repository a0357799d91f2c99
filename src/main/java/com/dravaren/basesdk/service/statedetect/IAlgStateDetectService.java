package com.dravaren.basesdk.service.statedetect;

import com.dravaren.basesdk.service.base.IBaseService;

public interface IAlgStateDetectService extends IBaseService {

  void updateBrsState(String transId, String ret);

  void updateFdsState(int ret, int liveness);

  void updateFingerSupportFlag(boolean isSupport);

  void updateBrsState(String transId, String ret, int state);

  void initParams(int width, int height, int blurryThd, int brighterThd, int darkerThd, int illuminantThd);

  void initParams(int width, int height, int blurryThd, int brighterThd, int darkerThd,
      int illuminantThd, int cutXStart, int cutYStart, int cutXEnd, int cutYEnd, int centerThdH, int centerThdV, int centerSpaceH);

  UploadInfo detectFrame(byte[] data);

  void reInit();
}
