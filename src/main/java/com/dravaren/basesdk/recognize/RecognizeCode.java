/*
 * Constants for the codes and messages that book recognition and fingertip detection report
 * through callbacks, plus a test that picks out the two book status codes.
 */
package com.dravaren.basesdk.recognize;

/**
 * 算法结果
 *
 */
public class RecognizeCode {
    public static final int BOOK_PROHIBIT = 10012;
    public static final int BOOK_RESOURES_WORKING = 10014;//资源待制作
    public static final int BOOK_PREDICT = -1001;

    public static final int FINGER_DETECT_STATE_ERROR = -1;//算法识别异常
    public static final int FINGER_DETECT_STATE_NORMAL = 1;//正常
    public static final String FINGER_DETECT_STATE_ERROR_MSG = "detect error";//算法识别异常

    public static final int FINGER_DETECT_STATE_MUTIL = 2;//多个手指
    public static final String FINGER_DETECT_STATE_MUTIL_MSG = "multiple fingers";

    /**
     * Returns true only for BOOK_PROHIBIT and BOOK_RESOURES_WORKING; BOOK_PREDICT and every finger
     * state code give false, so -1001 returns false.
     */
    public static boolean isRecognizeCode(int code) {
        if (code == BOOK_PROHIBIT ||
                code == BOOK_RESOURES_WORKING
        ) {
            return true;
        } else {
            return false;

        }
    }

}
