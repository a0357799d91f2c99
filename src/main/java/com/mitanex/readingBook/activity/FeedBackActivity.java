/*
 * Photo-feedback screen that shows a camera preview and uploads a captured frame through the SDK.
 * Camera id and size come from the launching intent, or from DeviceConfig when any of the three is
 * missing, and the preview starts once camera permission is granted. The feedback button calls
 * CameraUtils.takePicture with this activity. A frame arriving in onPreviewFrame is converted from
 * NV21 to JPEG and uploaded while NetworkMonitor reports the network available and no other upload
 * is running. A result tip is shown and ToastHandler hides it after 2 s; cancel finishes the
 * screen through the same handler after a 200 ms delay.
 */
package com.mitanex.readingBook.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.FeedbackCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.audiotips.ClickAudioListener;
import com.mitanex.readingBook.preview.CameraSurfaceView;
import com.mitanex.readingBook.utils.CameraUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;

/**
 * 用户反馈（拍照反馈）页面
 */
public class FeedBackActivity extends BaseActivity implements Camera.PreviewCallback, NetworkMonitor.INetworkStateCallback {
    public static final String TAG = "FeedBackActivity";

    /**
     * Missing extras read as -1, which makes initCamera use DeviceConfig values instead.
     */
    public static final String INTENT_KEY_CAMERA_ID = "INTENT_KEY_CAMERA_ID";
    public static final String INTENT_KEY_CAMERA_WIDTH = "INTENT_KEY_CAMERA_WIDTH";
    public static final String INTENT_KEY_CAMERA_HEIGHT = "INTENT_KEY_CAMERA_HEIGHT";

    private TextView tvPhotoFeedback, tvCancel, tvSuccessTip;
    /**
     * Handler message that finishes the activity; HANDLER_MESSAGE_TOAST hides the result tip.
     */
    private static final int HANDLER_MESSAGE_AUDIO = 1;
    public static final int HANDLER_MESSAGE_TOAST = 3;

    /**
     * Request code matched in onRequestPermissionsResult.
     */
    public static final int REQUEST_CAMERA = 2;

    private int mCameraId;
    private int mCameraWidth;
    private int mCameraHeight;

    private CameraSurfaceView cameraSurfaceView;
    private FrameLayout fitCameraFrameLayout;
    /**
     * Set after a permission grant or a new intent; onResume restarts the preview only when it is
     * true.
     */
    private boolean isRequestCamera = false;

    /**
     * Static, so it is shared by all instances; it keeps the tip visible for 2 s after the most
     * recent success.
     */
    private static long lastSuccessTime = 0;
    /**
     * Starts false, so uploads are refused until NetworkMonitor reports onAvailable.
     */
    private boolean isNetAvailable; // 当前网络是否可用
    private NetworkMonitor networkMonitor;
    /**
     * Guards against overlapping uploads; frames that arrive while it is set are dropped without
     * feedback.
     */
    private boolean isHandleUpload; // 当前是否正在进行上传处理

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feed_back);
        // Must run before init, because initCamera reads the camera values it loads.
        setUp();
        init();
        hideBottomUIMenu();
        initView();
    }

    private void setUp() {
        if (getIntent() != null) {
            mCameraId = getIntent().getIntExtra(INTENT_KEY_CAMERA_ID, -1);
            mCameraWidth = getIntent().getIntExtra(INTENT_KEY_CAMERA_WIDTH, -1);
            mCameraHeight = getIntent().getIntExtra(INTENT_KEY_CAMERA_HEIGHT, -1);
        }
    }

    private ToastHandler toastHandler;

    private void init() {
        // 注册网络监控
        networkMonitor = new NetworkMonitor(this);
        // Unregistered in onDestroy.
        networkMonitor.registerNetMonitor(this);

        toastHandler = new ToastHandler(this);
        // Initialised before any userFeedback call made later from onPreviewFrame.
        VTBaseSDKManagerExt.getInstance().initialize(this);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            initCamera();
        } else {
            // Two permissions are requested, but the result handler checks only the first, the
            // camera.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , REQUEST_CAMERA);

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isRequestCamera = true;
    }

    private void initCamera() {
        fitCameraFrameLayout = findViewById(R.id.fl_preview_container);
        // All three intent values must be present; a single -1 switches to the DeviceConfig
        // defaults for all of them.
        if (mCameraId != -1 && mCameraWidth != -1 && mCameraHeight != -1) {
            cameraSurfaceView = new CameraSurfaceView(this, mCameraId, mCameraWidth, mCameraHeight);
        } else {
            cameraSurfaceView = new CameraSurfaceView(this, DeviceConfig.getCameraId(), DeviceConfig.getPreviewWidth(), DeviceConfig.getPreviewHeight());
        }
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        fitCameraFrameLayout.addView(cameraSurfaceView, layoutParams);
        CameraUtils.startPreview();
    }


    private void initView() {
        tvPhotoFeedback = findViewById(R.id.tv_photo_feedback);
        tvCancel = findViewById(R.id.tv_cancel_feedback);
        tvCancel.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                if (toastHandler != null) {
                    // Finishing is deferred 200 ms through the handler instead of being called
                    // here directly.
                    toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_AUDIO, 200);
                }
            }
        });
        tvPhotoFeedback.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View view) {
                uploadPhoto();
            }
        });
        tvSuccessTip = findViewById(R.id.tv_success_tip);
    }

    private void uploadPhoto() {
        CameraUtils.takePicture(this);
    }


    @Override
    protected void onResume() {
        super.onResume();

        if (isRequestCamera) {
            CameraUtils.startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        CameraUtils.stopPreview();
    }

    @Override
    public void finish() {
        super.finish();
        // Releases the camera and drops pending handler messages. With toastHandler null, later
        // upload callbacks skip posting the hide message.
        CameraUtils.releaseCamera();
        if (toastHandler != null) {
            toastHandler.removeCallbacksAndMessages(null);
            toastHandler = null;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        networkMonitor.unregisterNetMonitor();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Only grantResults[0] (CAMERA, the first permission requested) is checked; without it
            // the preview never starts.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                initCamera();
                isRequestCamera = true;
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // Called with null before the frame is processed.
        CameraUtils.takePicture(null);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The preview buffer is read as NV21 at the camera's current preview size and compressed
        // to JPEG at quality 100 over the full frame.
        YuvImage image = new YuvImage(data, ImageFormat.NV21, size.width, size.height, null);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, image.getWidth(), image.getHeight()), 100, stream);
        byte[] bytes = stream.toByteArray();

        // 调用上传反馈照片接口
        userFeedbackUpload(bytes);
    }

    private void userFeedbackUpload(byte[] bytes) {
        // Offline: shows the failure tip, schedules it to hide after 2 s, and returns without
        // uploading.
        if (!isNetAvailable) {
            tvSuccessTip.setVisibility(View.VISIBLE);
            tvSuccessTip.setText(getString(R.string.feedback_failure_tip));
            if (toastHandler != null) {
                toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
            }
            return;
        }
        if (!isHandleUpload) {
            isHandleUpload = true;
            VTBaseSDKManagerExt.getInstance().userFeedback(bytes, new FeedbackCallback() {
                @Override
                public void onFeedbackSuccess() {
                    isHandleUpload = false;
                    // Recording the time keeps an earlier pending hide message from removing this
                    // tip too soon.
                    lastSuccessTime = System.currentTimeMillis();
                    tvSuccessTip.setVisibility(View.VISIBLE);
                    tvSuccessTip.setText(getString(R.string.feedback_success_tip));
                    if (toastHandler != null) {
                        toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
                    }
                }

                @Override
                public void onFeedbackFail(int i, String s) {
                    isHandleUpload = false;
                    // Failures do not update lastSuccessTime, so a failure tip can be hidden by
                    // any pending message more than 2 s after the last success.
                    tvSuccessTip.setText(getString(R.string.feedback_failure_tip));
                    tvSuccessTip.setVisibility(View.VISIBLE);
                    if (toastHandler != null) {
                        toastHandler.sendEmptyMessageDelayed(HANDLER_MESSAGE_TOAST, 2000);
                    }
                }
            });
        }
    }

    @Override
    public void onAvailable() {
        isNetAvailable = true;
    }

    @Override
    public void onDisconnect() {
        isNetAvailable = false;
    }

    /**
     * Checks only that the weak reference is still set, then uses the enclosing activity's members
     * directly.
     */
    public class ToastHandler extends Handler {

        private WeakReference<Activity> weakReference;

        public ToastHandler(Activity activity) {
            weakReference = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() != null) {
                switch (msg.what) {
                    case HANDLER_MESSAGE_AUDIO:
                        finish();
                        break;
                    case HANDLER_MESSAGE_TOAST:
                        long curTime = System.currentTimeMillis();
                        // Example: a failure tip at t=0 posts a hide for t=2000, and a success at
                        // t=1500 posts one for t=3500. At t=2000 the gap is 500 ms, so the tip
                        // stays; at t=3500 the gap is 2000 ms, so it is hidden.
                        if (curTime - lastSuccessTime >= 2000) {
                            tvSuccessTip.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
