/*
 * Declares the landmark-location operations. Callers configure them with dictionary and model
 * paths plus an image size, feed a Base64 location packet and hotspot layout, and then query frame
 * indexes, hit results or projected points.
 */
package com.dravaren.basesdk.service.loc;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

// 地标识别库的算法服务
public interface IAlgLocNativeService extends IBaseService {
  void initParams(String class_dict_path, String hotspots_modle_path,int width,int height);
  void locUnpack(String b64locPacket);
  void setLocHotSpot(float[][] tempHotSpot,int[] tempHotSpotIndex);
  int[] getAvailableFDFrameIndexes(float[][] imageScaledHotSpot,int[] imageScaledIndex,float x,float y);
  HitResult getAvailableFDHitResult(float x,float y,int method,float argv);

  Point2f[] locPoint(Point2f[] scaledHotSpot);
  byte[] getLocBuff();
}
