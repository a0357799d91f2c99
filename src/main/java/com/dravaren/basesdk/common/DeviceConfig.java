/*
 * Holds device parameters delivered by the cloud in one process-wide instance and answers typed
 * lookups with built-in defaults. load copies the raw cloud string and image parameter list from
 * the entity and parses the project and edge-algorithm JSON strings with Gson into the nested
 * holder classes. Each static getter reads the parsed object and falls back to its constant when
 * that object is null, for example before load runs or when parsing failed. The nested classes
 * lazily create default sub-objects, so a parsed object missing its preview size or ROI still
 * yields defaults.
 */
package com.dravaren.basesdk.common;

import com.google.gson.Gson;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;

import java.util.List;

/**
 * 设备配置参数
 */
public class DeviceConfig {
  private static final String TAG = "DeviceConfig";

  public static final int DEVICE_ID_NONE = 176;
  public static final int DEVICE_ID_DEFAULT = 177;

  /**
   * Raw cloud parameter string, returned as is without parsing.
   */
  private String cloudParamsStr;
  private List<DeviceConfigParamsEntity.ImageConfigParam> imageConfigParam;
  private ProjectParams projectParams;
  private EdgeAlgParam edgeAlgParams;

  private static final int DEFAULT_OPEN_CAMERA_ID = 1;//打开摄像头下标
  private static final int DEFAULT_PREVIEW_WIDTH = 640;//预览大小
  private static final int DEFAULT_PREVIEW_HEIGHT = 480;
  private static final boolean DEFAULT_IS_FINGER = false;//是否支持指尖识别
  private static final int DEFAULT_ROI_X = 20;//ROI的x值
  private static final int DEFAULT_ROI_Y = 40;//ROI的y值
  private static final int DEFAULT_ROI_W = 600;//ROI的width值
  private static final int DEFAULT_ROI_H = 280;//ROI的height值

  private static final int COVERGAP = 4000;//没有内容时，后续处理的时延
  private static final int FRONTGAP = 4000;//检测到内容时，后续处理的时延
  private static final int FINGERDELAY = 0;
  private static final int UPLOADGAP = 800;      //上传频率
  private static final boolean HANDLEEDGE = false;        //是否识别文档
  private static final boolean PROPOSEHAND = false;       //手部干扰抑制


  private DeviceConfig() {
  }

  /**
   * The holder class lets the JVM create the single instance lazily and only once, when get first
   * touches it.
   */
  public static class SingletonHolder {
    private static final DeviceConfig sInstance = new DeviceConfig();
  }

  public static DeviceConfig get() {
    return DeviceConfig.SingletonHolder.sInstance;
  }

  /**
   * Assignments run in order; if one throws, those before it stay applied and the rest keep their
   * previous values. A null JSON string makes Gson return null, which sends the matching getters
   * back to their defaults.
   */
  public static void load(DeviceConfigParamsEntity entity) {
    try {
      get().cloudParamsStr = entity.getCloudParam();
      get().imageConfigParam = entity.getImageConfigParam();
      get().projectParams = new Gson().fromJson(entity.getProjectParam(), ProjectParams.class);
      get().edgeAlgParams = new Gson().fromJson(entity.getEdgeAlgParam(), EdgeAlgParam.class);
    } catch (Exception e) {
      // Only the edge-algorithm string is logged, whichever step failed.
      LogUtils.e(TAG, "EdgeAlgParam：" + entity.getEdgeAlgParam() + "\t" + e.getLocalizedMessage());
    }
  }

  /**
   * Same pattern for every getter below: a null parsed object means the default constant.
   */
  public static boolean isSupportFinger() {
    if (get().projectParams == null) {
      return DEFAULT_IS_FINGER;
    }
    return get().projectParams.isFinger();
  }

  public static int getCameraId() {
    if (get().projectParams == null) {
      return DEFAULT_OPEN_CAMERA_ID;
    }
    return get().projectParams.getCameraId();
  }

  public static int getPreviewWidth() {
    if (get().projectParams == null) {
      return DEFAULT_PREVIEW_WIDTH;
    }
    // getPreviewSize never returns null, so a project JSON without previewSize gives 640 by 480.
    return get().projectParams.getPreviewSize().getWidth();
  }

  public static int getPreviewHeight() {
    if (get().projectParams == null) {
      return DEFAULT_PREVIEW_HEIGHT;
    }
    return get().projectParams.getPreviewSize().getHeight();
  }

  public static int getRoiX() {
    if (get().edgeAlgParams == null) {
      return DEFAULT_ROI_X;
    }
    // If the edge JSON had no roi, getRoi builds one with the defaults 20, 40, 600 and 280.
    return get().edgeAlgParams.getRoi().getX();
  }

  public static int getRoiY() {
    if (get().edgeAlgParams == null) {
      return DEFAULT_ROI_Y;
    }
    return get().edgeAlgParams.getRoi().getY();
  }

  public static int getRoiWidth() {
    if (get().edgeAlgParams == null) {
      return DEFAULT_ROI_W;
    }
    return get().edgeAlgParams.getRoi().getWidth();
  }

  public static int getRoiHeight() {
    if (get().edgeAlgParams == null) {
      return DEFAULT_ROI_H;
    }
    return get().edgeAlgParams.getRoi().getHeight();
  }

  public static int getCoverGap() {
    if (get().edgeAlgParams == null) {
      return COVERGAP;
    }
    // Unlike the null-object fallback, a parsed edge JSON lacking coverGap gives 0 here, since the
    // field has no initializer.
    return get().edgeAlgParams.getCoverGap();
  }

  public static int getFrontGap() {
    if (get().edgeAlgParams == null) {
      return FRONTGAP;
    }
    return get().edgeAlgParams.getFrontGap();
  }

  public static int getFingerDelay() {
    if (get().edgeAlgParams == null) {
      return FINGERDELAY;
    }
    return get().edgeAlgParams.getFingerDelay();
  }

  public static int getUploadGap() {
    if (get().edgeAlgParams == null) {
      return UPLOADGAP;
    }
    return get().edgeAlgParams.getUploadGap();
  }

  public static boolean isHandleEdge() {
    if (get().edgeAlgParams == null) {
      return HANDLEEDGE;
    }
    return get().edgeAlgParams.isHandleEdge();
  }


  public static boolean isProposeHand() {
    if (get().edgeAlgParams == null) {
      return PROPOSEHAND;
    }
    return get().edgeAlgParams.isProposeHand();
  }


  /**
   * May be null before load or when the entity held none.
   */
  public static String getCloudParams() {
    return get().cloudParamsStr;
  }

  /**
   * Only the first image config entry is used; a null or empty list gives null.
   */
  public static String getImageParams() {
    if (get().imageConfigParam == null) {
      return null;
    }
    List<DeviceConfigParamsEntity.ImageConfigParam> params = get().imageConfigParam;
    if (params.isEmpty()) {
      return null;
    }
    return params.get(0).getParameters();
  }


  /**
   * Field initializers hold the defaults, and Gson keeps them for keys absent from the JSON
   * because it builds the object through the no-arg constructor.
   */
  public static class ProjectParams {
    private int cameraId = DEFAULT_OPEN_CAMERA_ID;
    private boolean isFinger = DEFAULT_IS_FINGER;
    private PreviewSizeBean previewSize;

    public int getCameraId() {
      return cameraId;
    }

    public boolean isFinger() {
      return isFinger;
    }

    /**
     * Creates a default-sized bean on first access if Gson left it null, and caches it.
     */
    public PreviewSizeBean getPreviewSize() {
      if (previewSize == null) {
        previewSize = new PreviewSizeBean();
      }
      return previewSize;
    }

    public static class PreviewSizeBean {
      /**
       * height : 480
       * width : 640
       */

      private int height = DEFAULT_PREVIEW_HEIGHT;
      private int width = DEFAULT_PREVIEW_WIDTH;

      public int getHeight() {
        return height;
      }

      public int getWidth() {
        return width;
      }
    }
  }

  public static class EdgeAlgParam {
    /**
     * coverGap : 4000
     * frontGap : 4000
     * fingerDelay : 0
     * uploadGap : 4000
     * handleEdge : false
     * roi : {"x":20,"y":40,"width":600,"height":280}
     */

    private int coverGap;
    private int frontGap;
    /**
     * Boxed so a missing key stays null and can be told apart from an explicit 0.
     */
    private Integer fingerDelay;
    private int uploadGap;
    private boolean handleEdge;
    private boolean proposeHand;
    private RoiBean roi;

    public int getCoverGap() {
      return coverGap;
    }

    public int getFrontGap() {
      return frontGap;
    }

    /**
     * A missing fingerDelay falls back to FINGERDELAY, that is 0.
     */
    public int getFingerDelay() {
      if (fingerDelay == null) {
        return FINGERDELAY;
      }
      return fingerDelay;
    }

    public int getUploadGap() {
      return uploadGap;
    }

    public boolean isHandleEdge() {
      return handleEdge;
    }
    public boolean isProposeHand() {
      return proposeHand;
    }

    public RoiBean getRoi() {
      if (roi == null) {
        roi = new RoiBean();
      }
      return roi;
    }

    public static class RoiBean {
      /**
       * x : 20
       * y : 40
       * width : 600
       * height : 280
       */

      private int x = DEFAULT_ROI_X;
      private int y = DEFAULT_ROI_Y;
      private int width = DEFAULT_ROI_W;
      private int height = DEFAULT_ROI_H;

      public int getX() {
        return x;
      }

      public int getY() {
        return y;
      }

      public int getWidth() {
        return width;
      }

      public int getHeight() {
        return height;
      }
    }
  }

  /**
   * Field names match the JSON keys flip_type, rotate and comment0 so Gson can map them directly.
   */
  public static class CloudParam {

    /**
     * flip_type : 1
     * rotate : 90
     * comment0 : flip type
     */

    private int flip_type;
    private int rotate;
    private String comment0;

    public int getFlip_type() {
      return flip_type;
    }

    public int getRotate() {
      return rotate;
    }

    public String getComment0() {
      return comment0;
    }
  }
}
