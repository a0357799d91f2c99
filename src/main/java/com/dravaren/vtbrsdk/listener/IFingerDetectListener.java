/*
 * Receives finger detection results as arrays of finger points, index-finger points, frame indexes
 * and extra strings, or an error code with a message.
 */
package com.dravaren.vtbrsdk.listener;

import com.dravaren.basesdk.service.loc.impl.alg.Point2f;

public interface IFingerDetectListener {
    // 手指检测成功回调
    boolean onFingerDetectSuccess(Point2f[] fingerPoints, Point2f[] indexFingerPoints, int[] frameIndexes, String[] extraDatas);
    // 手指检测失败
    void onFingerDetectFail(int errCode, String errMsg);
}
