/*
 * Scans a QR code with the camera, sends the decoded text to an SDK licence check, and on success
 * stores the licence and opens the 3D activity while finishing the activities tracked by
 * AppActivityMgr. onCreate wires the scanner delegate, builds the failure dialog and a guide
 * popup, initialises the SDK and plays a startup or no-network sound, while onResume and onPause
 * start and stop scanning. Each decoded result goes from onScanQRCodeSuccess to authActivateCode,
 * whose callback either launches the next screen or passes the error code to handleAuthFail, which
 * picks a sound and dialog layout and may restart scanning after a delay. One static MediaPlayer,
 * replaced on every playMusic call, is shared by all sound cues.
 */
package com.mitanex.readingBook.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.QRCodeAuthCallback;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.VTBRConfigure;
import com.mitanex.readingBook.AppActivityMgr;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.view.CustomPopupWindow;
import com.mitanex.readingBook.view.zxing.ZXingView;
import com.mitanex.readingBook.view.zxing.core.QRCodeView;

import java.io.IOException;

import me.jessyan.autosize.AutoSize;
import me.jessyan.autosize.internal.CustomAdapt;

public class QRCodeScanActivity extends BaseActivity implements QRCodeView.Delegate, CustomAdapt {

    private static final String TAG = QRCodeScanActivity.class.getSimpleName();
    private static final int REQUEST_CODE_CHOOSE_QRCODE_FROM_GALLERY = 666;
    private ZXingView mZXingView;
    private LinearLayout btnll;
    private TextView title, warnTv;
    private AlertDialog dialog = null;
    /**
     * Static, so it outlives this activity instance; playMusic releases it and creates a new one
     * for every clip.
     */
    private static MediaPlayer mediaPlayer;
    /**
     * Set in onPause when a clip was still playing, and read in onResume to continue that clip.
     */
    private boolean isPlaying = false;
    private Handler mHandler = null;
    private Runnable mRunnable = null;
    private Context mContext;
    /**
     * Throttle for the generic failure sound: cleared when that sound plays and set back 6000 ms
     * later.
     */
    private boolean canActionNetFail = true;
    private CustomPopupWindow mPop;
    private ImageView guildImg = null;
    private Runnable popRunnable = null;
    /**
     * Tracks whether the guide popup is up; handleAuthFail reads it to show the popup again, and
     * onDetachedFromWindow reads it before dismissing.
     */
    private boolean isShow = false;
    /**
     * Starts true so the first onResume starts scanning; onPause sets it again for the next
     * resume.
     */
    private boolean isStopCamera = true;
    /**
     * Last code sent for authorisation; a repeat decode of the same code is ignored until a
     * failure resets this to empty.
     */
    private String oldCode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qrcode_scan_activity);
        mContext = this;
        // Square guide popup, 170 dp per side.
        if (mPop == null) {
            mPop = new CustomPopupWindow(this,
                    R.layout.qrcode_scan_popwin_guild,
                    ScreenUtil.dip2px(this,170),
                    ScreenUtil.dip2px(this,170));
        }
        String urlIntent = getIntent().getStringExtra("mini_program_qrcode_url");
        // Without the mini-program URL extra the back row is hidden, so this screen then has no
        // back control.
        if(TextUtils.isEmpty(urlIntent)){
            this.findViewById(R.id.ll_back).setVisibility(View.GONE);
        }
        hideBottomUIMenu();
        AppActivityMgr.getInstance().addActivity(this);
        // Created on the main thread, so every delayed popup, dialog and throttle action posted
        // here runs on the UI thread.
        mHandler = new Handler();
        initAlert();
        mZXingView = findViewById(R.id.zxingview);
        this.findViewById(R.id.ll_back).setOnClickListener(v -> finish());
        mZXingView.setDelegate(this);
        // Decoding uses the whole preview frame rather than only the scan box.
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);

        // valueOf looks up the enum constant by name and throws IllegalArgumentException if none
        // matches; the type is set before the SDK is initialised.
        UdidType udidType = UdidType.valueOf("DRAVAREN_ID");
        LogUtils.d(TAG, "udidType=" + udidType);
        VTBRConfigure.setUdidType(udidType);
        VTBaseSDKManagerExt.getInstance().initialize(this);
        if (NetworkMonitor.isNetworkConnected(this)) {
            playMusic("sys_startup_qrcode_scan.mp3", false);
        }else {
            playMusic("sys_network_disconnection.mp3", false);
        }


    }


    /**
     * The popup needs the activity window attached, so it is shown from here rather than from
     * onCreate.
     */
    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        popshow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPop != null) {
            if(isShow &&mPop!= null)
                mPop.dismissPop();
        }
    }

    private void popshow() {
        // post defers showAtLocation until the container has been laid out; the popup sits at its
        // bottom-right corner with no offset.
        findViewById(R.id.fl_qrcode_scan_container).post(() -> mPop.showAtLocation((View) findViewById(R.id.fl_qrcode_scan_container), (Gravity.BOTTOM | Gravity.RIGHT), 0, 0));
        // Set at once, before the posted show has actually run.
        isShow = true;
        popRunnable = () -> {
            mPop.dismissPop();
            isShow = false;
        };
        // After SCAN_GUILD (15000 ms) the runnable hides the popup and clears isShow.
        mHandler.postDelayed(popRunnable, SCAN_GUILD);
    }

    /**
     * Slides guildImg down by y pixels over time ms and keeps it at the end position.
     */
    private void translateAnimation(long time, float y) {
        TranslateAnimation animation = new TranslateAnimation(0, 0, 0, y);
        // 移动时间
        animation.setDuration(time);
        // 动画结束后保持动画结束后的状态 如果动画发生在ViewGroup中，那么ViewGroup_LayoutParams 会重新对该View进行measrue并且重新layout
        animation.setFillAfter(true);
        guildImg.setAnimation(animation);
        // 执行动画
        animation.startNow();
    }

    @Override
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // Sticky immersive mode lets a swipe show the bars briefly, after which they hide
            // again without these flags being cleared.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.e(TAG, "QRCodeScanActivity onStart");

    }

    @Override
    protected void onStop() {
        // Only drops the field; a callback already posted stays queued until onDestroy clears the
        // handler.
        popRunnable = null;
        LogUtils.e(TAG, "QRCodeScanActivity onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mZXingView.onDestroy();
        if (mHandler != null) {
            // Removes every pending delayed action (popup dismiss, scan restart, throttle reset)
            // so none runs after destruction.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // Dialog teardown is wrapped so a failure there still lets super.onDestroy run.
        try {
            alertDismiss();
            dialog.cancel();
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtils.e(TAG, "QRCodeScanActivity onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();

        LogUtils.e(TAG, "QRCodeScanActivity onPause");
        alertDismiss();
        mZXingView.stopCamera();
        mZXingView.stopSpot();
        // Tells the next onResume to restart the camera scan.
        isStopCamera = true;

        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            isPlaying = true;
            mediaPlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isStopCamera) {
            // startSpot runs on a new thread, so showScanRect and the flag update do not wait for
            // the camera.
            new Thread(() -> mZXingView.startSpot()).start();
            mZXingView.showScanRect();
            isStopCamera = false;
        }
        LogUtils.e(TAG, "QRCodeScanActivity onResume");

        if (mediaPlayer != null && isPlaying) {
            mediaPlayer.start();
        }
    }

    /**
     * Builds the single failure dialog once; handleAuthFail later changes only its title and
     * whether warnTv and the button row are visible.
     */
    private void initAlert() {
        dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        View view = View.inflate(getApplicationContext(),
                R.layout.qrcode_scan_dialog_exit, null);
        dialog.setView(view);
        dialog.setCancelable(false);
        // A transparent window background lets the inflated layout's own shape show.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        title = view.findViewById(R.id.licensedescrib);
        TextViewCompat.setAutoSizeTextTypeWithDefaults(title, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
        warnTv = view.findViewById(R.id.warn);
        btnll = view.findViewById(R.id.btnll);
        Button exit = view.findViewById(R.id.exit);
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exits the whole app through the activity manager, not just this screen.
                AppActivityMgr.getInstance().AppExit(QRCodeScanActivity.this);
            }
        });
        Button rescan = view.findViewById(R.id.rescan);
        rescan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Closes the dialog and resumes decoding for another attempt.
                alertDismiss();
                mZXingView.startSpot();
            }
        });
    }

    private void alertShow() {
        // AutoSize adaptation is cancelled first so the dialog is sized with the system density
        // rather than the 360 or 640 dp design size.
        AutoSize.cancelAdapt(this);
        if (dialog != null && !dialog.isShowing()) {
            try {
                // The dialog's context wraps this activity; unwrapping it shows whether the
                // activity is finishing or destroyed, and then show() is skipped.
                Context context = ((ContextWrapper)dialog.getContext()).getBaseContext();
                if (!(context instanceof Activity)
                        || ((Activity) context).isFinishing() || ((Activity) context).isDestroyed()) {
                    return ;
                }

                dialog.show();
                int width = ScreenUtil.getScreenWidth(getApplicationContext());
                int height = ScreenUtil.getScreenHeight(getApplicationContext());
                int shorter = width > height ? height : width;
                Window window = dialog.getWindow();
                WindowManager.LayoutParams lp = window.getAttributes();
                // Integer maths divides first: on 1080x1920 the shorter side 1080 gives 1080 / 10
                // * 8 = 864 px; on 1085 the remainder is dropped, also giving 864.
                lp.width = shorter / 10 * 8;
                window.setAttributes(lp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void alertDismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);

        // Decoding stops so no second result arrives while this one is handled.
        mZXingView.stopSpot();

        if (!isPlaying()) {
            playMusic("sys_startup_qrcode_scan_ef.mp3", false);
        }
        try {
            // The beep plays for half a second before authActivateCode may start another clip,
            // which would cut it off since playMusic releases the current player.
            Thread.sleep(500L);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (NetworkMonitor.isNetworkConnected(this)) {
            authActivateCode(result);
        }else {
            // The disconnection cue plays only when a player exists and is idle; with no player
            // yet nothing is played.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playMusic("sys_network_disconnection.mp3", false);
            }
        }
        // Restarting here does not resend the same code, because authActivateCode skips a code
        // equal to oldCode.
        mZXingView.startSpot();
    }

    /**
     * Milliseconds the guide popup stays up after popshow.
     */
    public static final int SCAN_GUILD = 15000;

    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    private void authActivateCode(String activateCode) {
        // Empty codes and the code held in oldCode return at once, so a QR code left in view is
        // sent only once; only the failure callback resets oldCode, allowing a retry.
        if (TextUtils.isEmpty(activateCode) || activateCode.equals(this.oldCode)) {
            return;
        }
        this.oldCode = activateCode;
        VTBaseSDKManagerExt.getInstance().getLicense(activateCode, new QRCodeAuthCallback() {
            @Override
            public void onQRCodeAuthSuccess(String s) {
                // Stores the auth flag and licence string, starts the 3D activity, then finishes
                // the activities registered with AppActivityMgr, which include this one since
                // onCreate added it.
                playMusic("sys_startup_qrcode_succeed.mp3", false);
                mZXingView.stopSpotAndHiddenRect();
                SharedPrefsUtil.setAppAuthFlag(mContext, true);
                SharedPrefsUtil.setLicense(mContext, s);
                Intent intent = new Intent(QRCodeScanActivity.this, VTBRU3dActivity.class);
                QRCodeScanActivity.this.startActivity(intent);
                AppActivityMgr.getInstance().finishAllActivity();
            }

            @Override
            public void onQRCodeAuthFail(int errCode, String errMsg) {
                LogUtils.e(TAG, "code=" + errCode + ", errMsg=" + errMsg);
                oldCode = "";
                handleAuthFail(errCode, errMsg);
            }
        });
    }

    /**
     * View changes go through runOnUiThread, so they run on the main thread whichever thread
     * delivers the SDK callback.
     */
    private void handleAuthFail(int errCode, String errMsg) {
        switch (errCode) {
            // Invalid-code path: title only, no buttons or warning; dialog and guide popup appear,
            // then after 4000 ms the dialog closes and scanning restarts with the rect visible.
            case 70001:
                playMusic("sys_startup_qrcode_invalid.mp3", false);
                runOnUiThread(() -> {
                            // 授权码无效
                            title.setText(getResources().getString(R.string.license_invalid));
                            btnll.setVisibility(View.GONE);
                            warnTv.setVisibility(View.GONE);
                            alertShow();
                            if (!isShow)
                                popshow();
                            mRunnable = () -> {
                                alertDismiss();
                                try {
                                    Log.e(TAG, "invalid startSpot");
                                    mZXingView.startSpotAndShowRect();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            };
                            mHandler.postDelayed(mRunnable, 4000);
                        }
                );
                break;
            // Title, warning and button row are shown, and the dialog stays until the user presses
            // rescan or exit.
            case 70002:
                playMusic("sys_startup_qrcode_limit.mp3", false);
                runOnUiThread(() -> {
                    title.setText(getResources().getString(R.string.license_limit));
                    btnll.setVisibility(View.VISIBLE);
                    warnTv.setVisibility(View.VISIBLE);
                    alertShow();
                });
                break;
            case 70003:
                playMusic("sys_startup_qrcode_false.mp3", false);
                runOnUiThread(() -> {
                    // The resource text holds literal backslash-n pairs; replace turns them into
                    // real line breaks.
                    title.setText(getResources().getString(R.string.license_failed).replace("\\n", "\n"));
                    btnll.setVisibility(View.VISIBLE);
                    warnTv.setVisibility(View.GONE);
                    alertShow();
                });
                break;
            // Any other code shows no dialog: after 500 ms an open dialog closes and scanning
            // restarts. With the 6000 ms throttle, failures at 0 s and 3 s give one sound and a
            // failure at 7 s gives another.
            default:
                if (canActionNetFail) {
                    playMusic("sys_network_notdata.mp3", false);
                    canActionNetFail = false;
                    mHandler.postDelayed(() -> canActionNetFail = true, 6000);
                }

                runOnUiThread(() -> {
                    mRunnable = () -> {
                        alertDismiss();
                        mZXingView.startSpotAndShowRect();
                    };
                    mHandler.postDelayed(mRunnable, 500);
                });
            break;
        }
    }

    /**
     * Every call releases the previous player first, so a new clip always cuts off the one
     * playing.
     */
    private void playMusic(String file, boolean isLooping) {
        AssetManager assetManager = getAssets();
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();
        try {
            // openFd needs the asset stored uncompressed; otherwise it throws an IOException,
            // which is printed and leaves a fresh player with no clip.
            AssetFileDescriptor fileDescriptor = assetManager.openFd(file);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(fileDescriptor.getFileDescriptor(), fileDescriptor.getStartOffset(), fileDescriptor.getLength());
            // setDataSource lets the caller close the descriptor once it returns, so closing here
            // leaves playback intact.
            fileDescriptor.close();

            // prepare blocks the calling thread until the clip is ready to start.
            mediaPlayer.prepare();
            mediaPlayer.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * isPlaying throws IllegalStateException on a player in an invalid state; that case counts as
     * not playing.
     */
    private boolean isPlaying() {
        if (mediaPlayer != null) {
            try {
                return mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Stop, release, then null, so the next playMusic starts from a new instance; on a state error
     * the reference is logged and left set.
     */
    private void releaseMediaPlayer() {
        try {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }catch (IllegalStateException e) {
            LogUtils.w(TAG, "<releaseMediaPlayer> exception:" + e);
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        // The dark-light tip is appended at most once and removed by cutting the text at its first
        // occurrence, e.g. "Scan" becomes "Scan\n" plus the tip when dark and returns to "Scan"
        // when bright.
        String tipText = mZXingView.getScanBoxView().getTipText();
        String ambientBrightnessTip = "\n环境过暗，请打开闪光灯";
        if (isDark) {
            if (!tipText.contains(ambientBrightnessTip)) {
                mZXingView.getScanBoxView().setTipText(tipText + ambientBrightnessTip);
            }
        } else {
            if (tipText.contains(ambientBrightnessTip)) {
                tipText = tipText.substring(0, tipText.indexOf(ambientBrightnessTip));
                mZXingView.getScanBoxView().setTipText(tipText);
            }
        }
    }

    /**
     * AutoSize design size: 360 dp in landscape and 640 dp in portrait, applied to height because
     * isBaseOnWidth returns false.
     */
    @Override
    public float getSizeInDp() {
        if(ScreenUtil.isLand(this))
            return 360;
        else
            return 640;
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
