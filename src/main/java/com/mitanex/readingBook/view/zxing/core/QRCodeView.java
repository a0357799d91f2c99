/*
 * Runs a one-frame-at-a-time scanning loop over a camera preview shown under a ScanBoxView
 * overlay. startSpot opens the camera on the main thread when needed and requests a single frame.
 * onPreviewFrame samples that frame's brightness and hands the scan-box part to the subclass's
 * processData. After a miss it requests the next frame; a hit goes to the Delegate. Camera and
 * surface holder may arrive in either order, and stopCamera or onDestroy must run to free the
 * camera.
 */
package com.mitanex.readingBook.view.zxing.core;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.RelativeLayout;

import com.mitanex.readingBook.utils.ScreenUtil;

import java.io.IOException;
import java.util.List;

/**
 * 扫码视图：摄像头预览 + 扫描框；开始识别后逐帧交给 processData 解码，结果在主线程回调 Delegate
 */
public abstract class QRCodeView extends RelativeLayout implements Camera.PreviewCallback, SurfaceHolder.Callback {
    private static final int DARK_LUMINANCE = 60; // 平均亮度低于此值视为环境过暗

    private Camera mCamera;
    private SurfaceHolder mHolder;
    private final ScanBoxView mScanBoxView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private Delegate mDelegate;
    private boolean mSpotting;
    private boolean mIsDark;
    private int mPreviewWidth;
    private int mPreviewHeight;

    public QRCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        SurfaceView preview = new SurfaceView(context);
        preview.getHolder().addCallback(this);
        mScanBoxView = new ScanBoxView(context, attrs);
        addView(preview, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mScanBoxView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * 解码一帧 NV21 数据中 rect 区域，识别不到返回 null
     */
    protected abstract String processData(byte[] data, int width, int height, Rect rect);

    public void setDelegate(Delegate delegate) {
        mDelegate = delegate;
    }

    public ScanBoxView getScanBoxView() {
        return mScanBoxView;
    }

    public void changeToScanQRCodeStyle() {
        mScanBoxView.setIsBarcode(false);
    }

    /**
     * 打开摄像头并开始识别（可在子线程调用，转到主线程执行）
     */
    public void startSpot() {
        // Camera delivers preview callbacks to the looper of the thread that called open, so
        // reposting here keeps opening, onPreviewFrame, decoding and the Delegate calls on the
        // main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mHandler.post(this::startSpot);
            return;
        }
        if (mCamera == null) {
            startCamera();
        }
        if (mCamera != null) {
            mSpotting = true;
            // One-shot: only the next frame arrives, and onPreviewFrame re-arms after each miss,
            // so frames never pile up while one is being decoded.
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    public void stopSpot() {
        mSpotting = false;
        if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(null);
        }
    }

    public void startSpotAndShowRect() {
        startSpot();
        showScanRect();
    }

    public void stopSpotAndHiddenRect() {
        stopSpot();
        mScanBoxView.setVisibility(GONE);
    }

    public void showScanRect() {
        mScanBoxView.setVisibility(VISIBLE);
    }

    public void stopCamera() {
        stopSpot();
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    public void onDestroy() {
        stopCamera();
        mDelegate = null;
    }

    private void startCamera() {
        try {
            // With one camera it opens index 0, because open() with no index returns null when
            // there is no back-facing camera; a null then fails in getParameters and lands in the
            // catch.
            mCamera = Camera.getNumberOfCameras() == 1 ? Camera.open(0) : Camera.open();
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            Camera.Size size = parameters.getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            if (!ScreenUtil.isLand(getContext())) {
                // Only the on-screen image turns; frame bytes stay landscape, which is why
                // getDecodeRect and ZXingView rotate coordinates in portrait.
                mCamera.setDisplayOrientation(90);
            }
            if (mHolder != null) {
                mCamera.setPreviewDisplay(mHolder);
            }
            mCamera.startPreview();
        } catch (Exception e) {
            e.printStackTrace();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mDelegate != null) {
                mDelegate.onScanQRCodeOpenCameraError();
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (!mSpotting) {
            return;
        }
        checkAmbientBrightness(data);
        String result = processData(data, mPreviewWidth, mPreviewHeight, getDecodeRect());
        // A hit does not re-arm the callback, so scanning pauses after one result, with mSpotting
        // still true, until startSpot runs again.
        if (result != null) {
            if (mDelegate != null) {
                mDelegate.onScanQRCodeSuccess(result);
            }
        } else if (mCamera != null) {
            mCamera.setOneShotPreviewCallback(this);
        }
    }

    private void checkAmbientBrightness(byte[] data) {
        long sum = 0;
        int count = 0;
        // Samples every tenth byte of the NV21 luminance plane, the first width*height bytes, with
        // & 0xFF giving 0 to 255: a 640x480 frame yields 30720 samples.
        for (int i = 0; i < mPreviewWidth * mPreviewHeight; i += 10) {
            sum += data[i] & 0xFF;
            count++;
        }
        boolean isDark = count > 0 && sum / count < DARK_LUMINANCE;
        if (isDark != mIsDark) {
            mIsDark = isDark;
            if (mDelegate != null) {
                mDelegate.onCameraAmbientBrightnessChanged(isDark);
            }
        }
    }

    /**
     * 需解码的帧区域：整帧，或扫描框对应的部分（竖屏时预览画面旋转了 90 度）
     */
    private Rect getDecodeRect() {
        Rect box = mScanBoxView.getFramingRect();
        int w = getWidth();
        int h = getHeight();
        if (!mScanBoxView.isOnlyDecodeScanBoxArea() || box == null || w == 0 || h == 0) {
            return new Rect(0, 0, mPreviewWidth, mPreviewHeight);
        }
        if (ScreenUtil.isLand(getContext())) {
            // Landscape scales each axis: a 1280x720 view over a 640x360 frame maps box left 320
            // to 320*640/1280 = 160.
            return new Rect(box.left * mPreviewWidth / w, box.top * mPreviewHeight / h,
                    box.right * mPreviewWidth / w, box.bottom * mPreviewHeight / h);
        }
        // In portrait the frame is the view turned 90 degrees, so view y becomes frame x and
        // reversed view x becomes frame y. With a 720x1280 view and a 1280x720 frame, box top 400
        // gives left 400*1280/1280 = 400, and box right 600 gives top (720-600)*720/720 = 120.
        return new Rect(box.top * mPreviewWidth / h, (w - box.right) * mPreviewHeight / w,
                box.bottom * mPreviewWidth / h, (w - box.left) * mPreviewHeight / w);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mHolder = holder;
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        mHolder = null;
    }

    public interface Delegate {
        /**
         * 识别成功（主线程）
         */
        void onScanQRCodeSuccess(String result);

        /**
         * 环境亮度变化，isDark 为 true 时环境过暗
         */
        void onCameraAmbientBrightnessChanged(boolean isDark);

        /**
         * 打开摄像头出错
         */
        void onScanQRCodeOpenCameraError();
    }
}
