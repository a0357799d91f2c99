/*
 * Gates entry to the app. Once the dispatcher confirms permissions, onCreateAction picks the next
 * activity and starts a 1000 ms splash timer. If the stored auth flag or license is missing, the
 * next screen depends on the SDK's common config and is the QR scan, ad image or ad video screen;
 * otherwise it is VTBRU3dActivity. enterApp is called by both the timer and the config callback
 * and launches only when the timer has ended, an intent exists, and, if auth is needed, the config
 * call has returned. Missing permissions end in a blocking dialog that closes the activity.
 */
package com.mitanex.readingBook.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.SharedPrefsUtil;

import me.jessyan.autosize.AutoSize;

public class SplashActivity extends BaseActivity {

    private static final String TAG = SplashActivity.class.getSimpleName();

    private static final int DELAY_SPLASH = 1000;

    private Handler mHandler;
    private Intent mIntent;

    /**
     * Set by the splash timer; enterApp does nothing until it is true.
     */
    private boolean mSplashTimeEnd;           // 启动Splash终止执行
    /**
     * Set by either config callback, on success or on failure.
     */
    private boolean mGetConfigComplete;

    private boolean mPermissionsAllowed;      // 权限允许标志
    private boolean mDenyDialogHasShow;       // 禁止对话框已经显示标志

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBottomUIMenu();
        int intentFlags = getIntent().getFlags();
        /**
         * 如果是按图标重启，则不再重启
         */
        if ((intentFlags & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
        } else {
            setContentView(R.layout.activity_splash);
            AppActivityMgr.getInstance().addActivity(this);

            // 定时器，用于首先运行Splash
            mHandler = new Handler();

            mPermissionsAllowed = false;
            mDenyDialogHasShow = false;
            // Calls onCreateAction directly or requests permissions, whose result comes back
            // through onRequestPermissionsResult.
            SplashActivityPermissionsDispatcher.onCreateActionWithPermissionCheck(this);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SplashActivityPermissionsDispatcher.onRequestPermissionsResult(this,requestCode,grantResults);
    }

    /**
     * 权限被允许时进入
     */
    void onCreateAction() {
        mPermissionsAllowed = true;
        LogUtils.d(TAG, "<onCreateAction> mPermissionsAllowed=" + mPermissionsAllowed);

        // 6.0以下需实际打开相机来检查相机权限
        boolean checkCamPermission = true;
        LogUtils.d(TAG, "check=" + (Build.VERSION.SDK_INT < 23));
        // Below API 23 there are no runtime grants, so the camera is actually opened to test
        // access.
        if (Build.VERSION.SDK_INT < 23){
            checkCamPermission = isHaveCameraPermission();
        }
        LogUtils.d(TAG, "<onCreateAction> checkCamPermission=" + checkCamPermission);

        // 如果权限都允许，才会进入程序
        if (mPermissionsAllowed && checkCamPermission) {
            LogUtils.w(TAG, "Enter application");

            Camera.CameraInfo info = new Camera.CameraInfo();
            int cameraDirection = info.orientation;

            // While the config request is pending, mIntent stays null, so the timer's enterApp
            // returns early and the callback launches. Example: a config reply at 300 ms waits for
            // the timer at 1000 ms, while a reply at 2500 ms launches at once.
            if (checkDeviceNeedAuth()) {
                VTBaseSDKManagerExt.getInstance().getCommonConfig(new CommonConfigCallback() {
                    @Override
                    public void onGetCommonConfigSuccess(CommonConfigEntity commonConfigEntity) {
                        mGetConfigComplete = true;
                        initAuthIntent(commonConfigEntity);
                        enterApp();
                    }

                    @Override
                    public void onGetCommonConfigFail(int code, String msg) {
                        LogUtils.d(TAG, "onGetCommonConfigFail# code=" + code + ", msg=" + msg);
                        mGetConfigComplete = true;
                        initAuthIntent(null);
                        enterApp();
                    }
                });
            }
            else {
                mIntent = new Intent(SplashActivity.this, VTBRU3dActivity.class);
            }

            // 启动计时器
            mHandler.postDelayed(() -> {
                mSplashTimeEnd = true;
                enterApp();
            }, DELAY_SPLASH);
        } else {
            LogUtils.e(TAG, "Permissions isn't granted");
            // 权限没得到允许时提示
            showPermissionErrorDialog();
        }
    }
    private void initAuthIntent(CommonConfigEntity commonConfigEntity){
        // No config, or no URLs, goes to QR scan. An image URL alone goes to the ad activate
        // screen with that image. Any video URL goes to the ad video screen with whichever URLs
        // are non-empty.
        if (commonConfigEntity == null || (TextUtils.isEmpty(commonConfigEntity.getImageURL()) && TextUtils.isEmpty(commonConfigEntity.getVideoURL()))) {
            mIntent = new Intent(SplashActivity.this, QRCodeScanActivity.class);
        } else if (!TextUtils.isEmpty(commonConfigEntity.getImageURL()) && TextUtils.isEmpty(commonConfigEntity.getVideoURL())) {
            mIntent = new Intent(SplashActivity.this, AdActivateActivity.class);
            mIntent.putExtra("mini_program_qrcode_url", commonConfigEntity.getImageURL());
        } else {
            mIntent = new Intent(SplashActivity.this, AdVideoActivity.class);

            if (!TextUtils.isEmpty(commonConfigEntity.getImageURL())) {
                mIntent.putExtra("mini_program_qrcode_url", commonConfigEntity.getImageURL());
            }

            if (!TextUtils.isEmpty(commonConfigEntity.getVideoURL())) {
                mIntent.putExtra("video_url", commonConfigEntity.getVideoURL());
            }
        }
    }

    /**
     * Auth is needed when the stored auth flag is false or the stored license is empty.
     */
    private boolean checkDeviceNeedAuth(){
        if(!SharedPrefsUtil.getAppAuthFlag(this)){
            return true;
        }
        else if(TextUtils.isEmpty(SharedPrefsUtil.getLicense(this))){
            return true;
        }
        return false;
    }

    private void enterApp() {

        if(!mSplashTimeEnd){
            return;
        }

        if(null == mIntent){
            return;
        }

        // Launches when auth is not needed, or when it is needed and the config reply has arrived;
        // the splash is then finished through AppActivityMgr.
        if(!checkDeviceNeedAuth() || (checkDeviceNeedAuth() && mGetConfigComplete)){
            startActivity(mIntent);
            AppActivityMgr.getInstance().finishActivity(this);
        }
    }

    void onPermissionDenied() {
        LogUtils.e(TAG, "<onPermissionDenied> mPermissionsAllowed=" + mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    void onPermissionNeverAskAgain() {
        LogUtils.e(TAG, "<onPermissionNeverAskAgain> mPermissionsAllowed=" + mPermissionsAllowed);
        showPermissionErrorDialog();
    }

    private void  showPermissionErrorDialog() {
        if (mDenyDialogHasShow) {
            LogUtils.w(TAG, "<showPermissionErrorDialog> dialog has been showed");
            return;
        }

        // Turns off AutoSize's density adaptation for this activity before the dialog is built.
        AutoSize.cancelAdapt(this);
        // Not cancelable, so the only way out is ok, which closes the splash.
        new AlertDialog.Builder(SplashActivity.this)
                .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SplashActivity.this.finish();
                    }
                })
                .setCancelable(false)
                .setTitle("Warning")
                .setMessage("请确认权限是否全部打开")
                .show();
    }

    /**
     * 判断是否获取到相机权限
     */
    public static boolean isHaveCameraPermission() {
        try {
            Camera mCamera = null;
            // Camera.open() returns null on a device without a back camera, so camera 0 is tried
            // next; any exception, including a refused open, counts as no permission.
            mCamera = Camera.open();
            if (mCamera == null) {
                mCamera = Camera.open(0);
            }
            Camera.Parameters mParameters = mCamera.getParameters();
            // Reading and writing parameters confirms the camera is usable before it is released.
            mCamera.setParameters(mParameters);
            mCamera.release();
            mCamera = null;
        } catch (Exception e) {
            return false;
        }
        return true;
    }
}
