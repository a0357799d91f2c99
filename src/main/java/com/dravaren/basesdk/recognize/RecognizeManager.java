/*
 * Contract for a component that takes camera frames, drives book recognition and fingertip
 * detection, and reports results through the registered callbacks. Callers obtain services,
 * configure parameters and callbacks, then feed frames; book ids and location hot spots can be
 * changed between frames. In the implementation shown, initServices must run before init, because
 * init only configures services that were already obtained.
 */
package com.dravaren.basesdk.recognize;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;

/**
 * 书籍识别和指尖识别管理类
 *
 *
 */
public interface RecognizeManager {
    void reset();

    void initServices();

    int[] getAvailableFDFrameIndexes(float[][] points, int[] indexes, float x, float y);

    HitResult getAvailableFDHitResult(float pointX, float pointY, int detectMode, float threshold);

    void getBookInfo(String bookId, BookInfoCallback callback);

    void setLocHotSpot(float[][] picAreas, int[] shapeTypes);

    void setPendingBookId(int bookId);

    boolean isFingerEnabled();

    void init();

    void release();

    void setBookId(int bookId);

    void setBrsCallback(BrsRecognizeCallback callback);

    void setFingerDetectCallback(FingerDetectCallback callback);

    void detectFrame(byte[] frame);

    void onStateChange(int bookId, int pageId);
}
