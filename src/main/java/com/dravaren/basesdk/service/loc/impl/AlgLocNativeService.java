/*
 * Forwards the interface to one LocNativeAPI instance, passing most calls straight through. It
 * keeps the decoded location packet, so locPoint returns null until locUnpack has received a
 * non-null string. The other queries reach the native layer whatever the state. Start and stop do
 * nothing.
 */
package com.dravaren.basesdk.service.loc.impl;

import android.content.Context;
import android.util.Base64;

import com.dravaren.basesdk.service.loc.IAlgLocNativeService;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.service.loc.impl.alg.LocNativeAPI;
import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

public class AlgLocNativeService implements IAlgLocNativeService {

  private LocNativeAPI mLocNativeAPI = new LocNativeAPI();
  /**
   * Decoded bytes of the last packet. Only locUnpack sets it, and locPoint uses it to tell whether
   * a packet has arrived.
   */
  private byte[] mLocBuff;

  @Override
  public void start(Context context) {
  }

  @Override
  public void stop() {

  }

  @Override
  public int[] getAvailableFDFrameIndexes(float[][] imageScaledHotSpot, int[] imageScaledIndex, float x, float y) {
    return mLocNativeAPI.getAvailableFDFrameIndexes(imageScaledHotSpot,imageScaledIndex,x,y);
  }

  @Override
  public HitResult getAvailableFDHitResult(float x, float y, int method, float argv) {
    return mLocNativeAPI.getAvailableFDHitResult(x,y,method,argv);
  }

  @Override
  public void initParams(String class_dict_path, String hotspots_modle_path,int width, int height) {
    mLocNativeAPI.init(class_dict_path,hotspots_modle_path,width,height);
  }

  @Override
  public Point2f[] locPoint(Point2f[] scaledHotSpot) {
    if (mLocBuff==null){
      return null;
    }
    return mLocNativeAPI.locPoint(scaledHotSpot);
  }

  @Override
  public void locUnpack(String b64locPacket) {
    if (b64locPacket==null){
      return;
    }
    // On malformed Base64, Base64.DEFAULT decoding throws IllegalArgumentException before mLocBuff
    // or the native state change.
    mLocBuff = Base64.decode(b64locPacket, Base64.DEFAULT);
    mLocNativeAPI.locUnpack(mLocBuff);
  }

  @Override
  public void setLocHotSpot(float[][] tempHotSpot, int[] tempHotSpotIndex) {
    mLocNativeAPI.setLocHotSpot(tempHotSpot,tempHotSpotIndex);
  }

  @Override
  public byte[] getLocBuff() {
    return null;
  }

  @Override
  public String getVersion() {
    return "1.0";
  }
}
