/*
 * Java wrapper over a native state detector loaded from the statedet2 library when the class
 * loads. The constructor stores the default frame size in static fields, then configures the
 * native side with gray input, a downsampling factor of 4, threshold 2 and gray JPEG output at
 * quality 80, plus the caller's ROI and timing values. Frames go in through detect, results come
 * back as JSON from getJson or as bytes from getImage, and the update methods push BRS, FDS and
 * image events stamped with the current time. Every native entry point is static and takes no
 * instance handle.
 */
package com.dravaren.basesdk.recognize.alg;

import com.dravaren.vtbrsdk.utils.LogUtils;

public class VTStateDetector {

    public static int retVal;
    public static int retWidth = 0, retHeight = 0;
    private static final int CHANNELS = 1;

    private static final int DSFACTOR = 4; // 下采样因子
    private static final int THRESH = 2; // 差分二值化的阈值
    /**
     * 输入数据类型
     */
    public static final int INTYPE_GRAY = 1;		/*灰度图*/
    public static final int INTYPE_NV21 = 2;		/*NV21*/
    /**
     * 输出数据类型
     */
    public static final int OUTTYPE_NONE = 0;			/*不输出*/
    public static final int OUTTYPE_GRAY_JPEG = 3;		/*灰度图JPEG*/

    /**
     * 建立索引的数据库类型
     */
    public static final int NO_DST = 0;		/*不比较*/
    public static final int DST_BRS = 1;	/*BRS*/
    public static final int DST_FDS = 2;	/*FDS*/
    public static final int DST_BRS_FDS = 3;/*BRS+FDS*/
    /**
     * 数据上传设备类型
     */
    public static final int DEV_NONE = 0;	/*不上传*/
    public static final int DEV_UPLOAD = 1;	/*民用版设备*/

    /**
     * Static, so each new instance overwrites the default frame size that the short detect and
     * getImage overloads use for every instance.
     */
    private static int preWidth;
    private static int preHeight;

    private static final String TAG = VTStateDetector.class.getSimpleName();

    static {
        // If the library cannot be found this throws UnsatisfiedLinkError, and the class fails to
        // initialize.
        System.loadLibrary("statedet2");
    }

    public void stateDetectSetTextFlag(int flag){

    }

    /**
     *
     * @param width
     * @param height
     * @param roi_x
     * @param roi_y
     * @param roi_width
     * @param roi_height
     * @param finger
     * @param handleEdge
     * @param proposeHand
     * @param fingerConfirmDelay
     * @param frontGap
     * @param coverGap
     * @param uploadGap
     */
    public VTStateDetector(int width, int height, int roi_x, int roi_y, int roi_width, int roi_height
            , int finger, int handleEdge, int proposeHand, int fingerConfirmDelay, int frontGap
            , int coverGap, int uploadGap) {
        // Stored before init so that the one-argument detect and getImage overloads have a size to
        // fall back on.
        preWidth = width;
        preHeight = height;

        // INTYPE_GRAY, whose value is 1, fills the channels slot and the literal 2 fills
        // fingerType; output is gray JPEG at quality 80.
        init(width, height, INTYPE_GRAY, roi_x, roi_y, roi_width, roi_height, DSFACTOR
                , THRESH + 0, 2, OUTTYPE_GRAY_JPEG, 80, finger, handleEdge, proposeHand, fingerConfirmDelay
                , frontGap, coverGap, uploadGap);
    }

    /**
     * 初始化nState函数
     *
     * @param width     图像宽
     * @param height    图像高
     * @param roi_x     得到要识别的子图的 x 值
     * @param roi_y     得到要识别的子图的 y 值
     * @param roi_width 得到要识别的子图的宽度
     * @param roi_height    得到要识别的子图的高度
     * @param ds_factor     下采样因子
     * @param thresh        差分二值化的阈值
     * @param fingerType    手指类型
     * @param outType       输出数据类型: 0:不输出数据, 3:输出灰度jpeg数据
     * @param out_quality   output_type=3时jpeg质量
     */

    private void init(int width, int height, int channels, int roi_x, int roi_y
            , int roi_width, int roi_height, int ds_factor, int thresh, int fingerType, int outType
            , int out_quality, int finger, int handleEdge, int proposeHand, int fingerConfirmDelay, int frontGap
            , int coverGap, int uploadGap) {
        LogUtils.d(TAG,"finger = " + finger + " handleEdge = " + handleEdge + " proposeHand = " + proposeHand + " fingerConfirmDelay = " + fingerConfirmDelay  +" frontGap = " + frontGap + " coverGap" + coverGap + " uploadGap" + uploadGap);
        // Forwards every argument in the same order; the native call returns void, so no status
        // reaches the caller from here.
        nStateInit(width, height, channels, roi_x, roi_y, roi_width, roi_height, ds_factor, thresh, fingerType, outType, out_quality, finger, handleEdge, proposeHand, fingerConfirmDelay, frontGap, coverGap, uploadGap);
    }

    public int buildContext() {
        return nStateBuildContext();
    }

    public int detect(byte data[], int width, int height, long timestamp, int inType) {
        // The native call takes inType before the timestamp, the reverse of this method's
        // parameter order.
        return nStateDetect(data, width, height, inType, timestamp);
    }

    public int detect(byte data[]) {
        // Falls back to the size stored by the latest constructor, the current wall-clock time and
        // gray input.
        return detect(data, preWidth, preHeight, System.currentTimeMillis(), INTYPE_GRAY);
    }

    public int detect(byte data[], int width, int height) {
        // Same defaults, but with an explicit size for frames that differ from the stored one.
        return detect(data, width, height, System.currentTimeMillis(), INTYPE_GRAY);
    }

    /**
     * 获取nState函数的影响结果
     */
    public String getJson() {
        return nStateGetJson();
    }

    public byte[] getImage(byte[] out_data) {
        // Uses the stored frame size and passes an outType of 1 to the native call.
        return nStateGetImage(out_data, preWidth, preHeight, 1);
    }

    public byte[] getImage(byte[] out_data, int width, int height, int outType) {
        return nStateGetImage(out_data, width, height, outType);
    }

    public void updateBrsState(String status, String message) {
        // Each update stamps its event with System.currentTimeMillis at call time instead of
        // taking a timestamp from the caller.
        nStateUpdateBrsState(System.currentTimeMillis(), status, message);
    }

    public void updateBrsState(String status, String message, int bid) {
        // Same as above with an extra bid, which selects the four-argument native overload.
        nStateUpdateBrsState(System.currentTimeMillis(), status, message, bid);
    }

    public void updateFdsState(int status, int fid) {
        nStateUpdateFdsState(System.currentTimeMillis(), status, fid);
    }

    public void updateImgState(int type, int action) {
        nStateUpdateImgState(System.currentTimeMillis(), type, action);
    }

    private native static void nStateInit(int width, int height, int channels, int roi_x
            , int roi_y, int roi_width, int roi_height, int ds_factor, int thresh, int fingerType
            , int outType, int out_quality, int finger, int handleEdge, int proposeHand, int fingerConfirmDelay
            , int frontGap, int coverGap, int uploadGap);

    private native static int nStateBuildContext();

    private native static int nStateDetect(byte[] buf, int w, int h, int inType, long timestmap);

    private native static String nStateGetJson();

    private native static void nStateUpdateBrsState(long timestmap, String status, String message);

    private native static void nStateUpdateBrsState(long timestmap, String status, String message, int bid);

    private native static void nStateUpdateFdsState(long timestmap, int status, int fid);

    private native static void nStateUpdateImgState(long timestmap, int type, int action);

    private static native byte[] nStateGetImage(byte[] out_data, int width, int height, int outType);

    /**
     * Public and static, so callers can query the native error number without holding an instance.
     */
    public static native int nStateGetErrno();
}
