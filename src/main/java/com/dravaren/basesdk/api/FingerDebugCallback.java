package com.dravaren.basesdk.api;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

/**
 * 指尖识别调试回调
 */
public interface FingerDebugCallback {

  /**
   * 返回获取的当前帧图像
   * @param image
   */
  void onImageData(byte[] image);

  /**
   * 返回调试数据
   * @param InData        输入模型的图片数据
   * @param InDataSize    输入模型的图片尺寸
   * @param Heatmap       输出的热力图
   * @param Keypoints     找到的指尖点的坐标
   * @param Masks         找到的手部遮罩
   */
  void onFingerPoint(byte[] InData, int InDataSize, byte[] Heatmap, Point2f[] Keypoints, Point2f[] Masks);

  /**
   * 返回指尖识别结果
   * @param result        识别结果
   * @param fingerLabel   指尖标签
   * @param serialNumber  识别结果对应的序列号
   */
  void onRecognize(int result, int fingerLabel, String serialNumber);

  /**
   * 返回未识别成功的指尖帧图像
   * @param failCode  识别失败码
   * @param image     图像数据
   */
  void onRecognizeFail(int failCode, byte[] image);

  /**
   * 指尖检测异常
   * @param code 代码
   */
  void onFingerFail(int code);
}
