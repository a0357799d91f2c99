/*
 * Wraps the native loc library, loaded once when the class initializes, around a handle that
 * nEdgeLocInit returns and every later native call receives. init must run first with both paths
 * non-null. Until then the handle keeps its default value. Hit queries make two native calls and
 * merge the unique result into the broader one.
 */
package com.dravaren.basesdk.service.loc.impl.alg;

import com.dravaren.vtbrsdk.utils.LogUtils;

public class LocNativeAPI {
  private static final String TAG = LocNativeAPI.class.getSimpleName();
  /**
   * Native handle from nEdgeLocInit. It stays unset if init is skipped or given a null path.
   */
  private long loc;
  static {
    System.loadLibrary("loc");
  }
  public int[] getAvailableFDFrameIndexes(float[][] imageScaledHotSpot, int[] imageScaledIndex, float x, float y){
    return nEdgeLocPointIdMix(loc,imageScaledHotSpot, imageScaledIndex, x, y);
  }
  public HitResult getAvailableFDHitResult(float x, float y, int method, float argv){
    LogUtils.d(TAG,"mode = "+ method +"  thre = "+ argv);
    HitResult hitResult = nEdgeLocPointIdNb(loc,x,y, method,argv);
    LogUtils.d(TAG,hitResult.toString());
    // Same inputs as the first call. The unique result's non-empty arrays, its HitId and its
    // Nbdist replace the first result's, while HitNbdist from the first call is kept.
    HitResult hitResultUnique = nEdgeLocPointIdNbUnique(loc,x,y, method,argv);
    hitResult.setHitResult(hitResultUnique);
    LogUtils.d(TAG,hitResult.toString());
    return hitResult ;
  }
  public void init(String class_dict_path, String hotspots_modle_path, int width, int height){
    // A null path skips setup entirely, with no error reported.
    if (class_dict_path!=null && hotspots_modle_path!=null){
      loc = nEdgeLocInit(class_dict_path,hotspots_modle_path, 0);
      nEdgeLocSetImagesize(loc,height,width);
      nEdgeLocPackMaxsize(loc);

    }
  }
  public Point2f[] locPoint(Point2f[] scaledHotSpot){
    Point2f[] locRectHotSpot = null;
    try {
      int length = scaledHotSpot.length;
      // One output slot per input point, each starting as new Point2f(-1, -1), so a slot the
      // projection does not write keeps that value.
      locRectHotSpot = new Point2f[length];
      for (int i = 0; i < locRectHotSpot.length; i++) {
        locRectHotSpot[i] = new Point2f(-1, -1);
      }
      nEdgeLocPointsProject(loc,scaledHotSpot,locRectHotSpot);
    }catch (Exception e){
      e.printStackTrace();
    }
    return locRectHotSpot;
  }
  public void locUnpack(byte[] locBuff){
    nEdgeLocUnpack(loc, locBuff);
  }
  public void setLocHotSpot(float[][] tempHotSpot, int[] tempHotSpotIndex){
    nEdgeLocSetHotspot(loc,tempHotSpot,tempHotSpotIndex);
  }

  private native int nEdgeLocPackMaxsize(long loc);
  /*
    设置图像尺寸
  */
  private native int nEdgeLocSetImagesize(long loc, int widthB, int heightB);
  /*
    清除
  */
  private  native void nEdgeLocClear(long loc);

  /*
      加载热点布局
  */
  private native void nEdgeLocSetHotspot(long loc, float[][] hs, int[] index);

  private native void nEdgeLocPrint(long loc);

  private native int nEdgeLocUnpack(long loc, byte[] buff);
  /**
   * 根据id - hotspots布局 结果筛选切片
   * @param hs input array of hotspot
   * @param index input array of hotspot index
   * @param imgxcoord image scaled x
   * @param imgycoord image scaled y
   */
  private native int[] nEdgeLocPointIdMix(long loc, float[][] hs, int[] index, float imgxcoord, float imgycoord);

  private native int nEdgeLocIsEmpty(long loc);
  /**
   * 析构函数
   */
  private native void nEdgeLocDestroy(long loc);
  /**
   * 对图像xy进行地标识别
   */
  private native int nEdgeLocPointId(long loc, float[] sur, int indexSize, float imgx, float imgy, float thre, float ly);

  /**
   * 对图像xy进行地标识别
   */
  private native HitResult nEdgeLocPointIdNb(long loc, float imgx, float imgy, int method, float argv);
  /**
   * 对图像xy进行地标识别 返回唯一结果
   */
  private native HitResult nEdgeLocPointIdNbUnique(long loc, float imgx, float imgy, int method, float argv);

  /**
   * 初始化
   */
  private native long nEdgeLocInit(String class_dict_path, String hotspots_modle_path, int flag);

  /**
   * 投影多个点，结果写入out
   */
  private native void nEdgeLocPointsProject(long loc, Object[] in, Object[] out);

  private native String nEdgeLocGetVersion();
}
