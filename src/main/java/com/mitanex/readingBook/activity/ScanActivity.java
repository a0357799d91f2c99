/*
 * Runs a full-screen camera scanner. Each decoded code stops scanning and plays a short sound from
 * assets. With the network up, the code goes to the SDK's bookSaveReason call; without it, a
 * disconnection sound plays and scanning restarts. The SDK callback shows ScanResultDialogFragment
 * with the outcome and queues a DelayHandler message that, 2000 ms later, dismisses the dialog and
 * finishes the activity. Camera and decoding start in onResume and stop in onPause, with
 * isStopCamera keeping the two paired, and one static MediaPlayer is shared by all sound playback.
 */
package com.mitanex.readingBook.activity;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.fragment.dialog.ScanResultDialogFragment;
import com.mitanex.readingBook.utils.LogUtils;
import com.mitanex.readingBook.utils.NetworkMonitor;
import com.mitanex.readingBook.utils.ScreenUtil;
import com.mitanex.readingBook.view.zxing.ZXingView;
import com.mitanex.readingBook.view.zxing.core.QRCodeView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import me.jessyan.autosize.internal.CustomAdapt;

public class ScanActivity extends BaseActivity implements QRCodeView.Delegate, CustomAdapt {

    /**
     * Message code that DelayHandler turns into dismissDialog(), which also finishes the activity.
     */
    private static final int HANDLER_DELAY_DISMISS = 1;

    /**
     * Milliseconds the result dialog stays up before the activity closes.
     */
    private static final int DELAY_TIME = 2000;

    private ZXingView mZXingView;

    private ImageView ivBack;

    private TextView tvQrcode;

    /**
     * Last result sent to the SDK; a repeat is ignored, and it is cleared on failure so the same
     * code can be scanned again.
     */
    private String oldIsbn;

    /**
     * Static, so one player is shared by every instance of this activity; it is released before
     * being replaced and on destroy.
     */
    private static MediaPlayer mediaPlayer = null;

    private DelayHandler delayHandler;

    private ScanResultDialogFragment scanResultDialogFragment;

    /**
     * True while the camera is stopped; it starts true so the first onResume begins scanning.
     */
    private boolean isStopCamera = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan_isbn);
        hideBottomUIMenu();
        initView();
        init();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        ivBack = findViewById(R.id.iv_back);
        ivBack.setOnClickListener(v -> finish());

        tvQrcode = findViewById(R.id.tv_qr_code);
        tvQrcode.setOnClickListener(v -> finish());

        mZXingView = findViewById(R.id.zxingview);
        mZXingView.changeToScanQRCodeStyle();
    }

    private void init() {
        mZXingView.setDelegate(this);
        mZXingView.getScanBoxView().setOnlyDecodeScanBoxArea(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation resources turn off the closing transition.
        overridePendingTransition(0,0);
    }

    @Override
    protected void onResume() {
        super.onResume();
        /**
         * 仅在相机已停止时重新开始扫描
         * */
        if (isStopCamera) {
            // startSpot is called on a new background thread, while the scan rectangle is shown on
            // the main thread.
            new Thread(() -> mZXingView.startSpot()).start();
            mZXingView.showScanRect();
            isStopCamera = false;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Camera and decoding stop on every pause, and the flag is set so the next onResume
        // restarts them.
        mZXingView.stopCamera();
        mZXingView.stopSpot();
        isStopCamera = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mZXingView.onDestroy();
        releaseMediaPlayer();
        if (delayHandler != null) {
            // Drops any pending dismiss message so it cannot fire after the activity is destroyed.
            delayHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 播放音乐
     * @param wavName 音频文件名，相对于assets目录的路径
     * @param isLoop  是否循环播放的标记位
     *
     */
    private void playMusic(final String wavName, boolean isLoop) {
        AssetManager am = this.getAssets();
        // Stops and frees any earlier sound first, so only one sound plays at a time.
        releaseMediaPlayer();
        mediaPlayer = new MediaPlayer();

        try {
            AssetFileDescriptor fd = am.openFd(wavName);
            mediaPlayer.reset();
            // Offset and length are passed because an asset descriptor can cover a slice of a
            // larger file; the descriptor is closed once the data source is set.
            mediaPlayer.setDataSource(fd.getFileDescriptor(), fd.getStartOffset(), fd.getLength());
            fd.close();
            // prepare() blocks until the sound is ready; on IOException the error is only printed
            // and nothing plays.
            mediaPlayer.prepare();
            mediaPlayer.start();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 检查音乐播放状态
     * @return 是否正在播放
     */
    private boolean isPlaying() {
        boolean isPlaying = false;

        if (mediaPlayer != null) {
            try {
                // A player in an invalid state throws here, and that is reported as not playing.
                isPlaying = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }

        return isPlaying;
    }

    /**
     * 释放媒体播放资源
     * */
    private void releaseMediaPlayer() {
        try {
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                }
                mediaPlayer.release();
                mediaPlayer = null;
            }
        } catch (IllegalStateException e) {
            // On this failure the field keeps its old player instead of being set to null.
            LogUtils.w(TAG, "<releaseMediaPlayer> exception:" + e);
        }

    }

    @Override
    public void onScanQRCodeSuccess(String result) {
        Log.i(TAG, "result:" + result);

        // Decoding stops so no further results arrive while this one is handled.
        mZXingView.stopSpot();

        if (!isPlaying()) {
            // Skipped while a sound is still playing, so a quick repeat does not restart it.
            playMusic("sys_startup_qrcode_scan_ef.mp3", false);
        }

        /**
         * 稍作延时再处理扫码结果
         * */
        try {
            // Waits 500 ms on the callback's thread before the network check.
            Thread.sleep(500);
        }catch (Exception e){
            e.printStackTrace();
        }

        if (NetworkMonitor.isNetworkConnected(this)) {
            scanIsbn(result);
        } else {
            // Plays only when a player exists and is idle, so a scan sound still playing is not
            // replaced; scanning then resumes with the rectangle shown.
            if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
                playMusic("sys_network_disconnection.mp3", false);
            }
            mZXingView.startSpotAndShowRect();
        }
    }

    @Override
    public void onCameraAmbientBrightnessChanged(boolean isDark) {
        String tipText = mZXingView.getScanBoxView().getTipText();
        // Suffix added once when dark and removed when light. Example: the tip "Scan" gains this
        // line in the dark, then is cut back to "Scan" at the suffix's first index; any text after
        // the suffix is cut too.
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
     * 摄像头打开异常回调
     */
    @Override
    public void onScanQRCodeOpenCameraError() {
        Log.e(TAG, "打开相机出错");
    }

    /**
     * 扫码结果解析
     *
     * @param result 扫码结果
     */
    private void scanIsbn(String result) {
        // Empty results and a repeat of the last sent result are ignored.
        if(TextUtils.isEmpty(result))return;
        if(result.equals(oldIsbn)){
            return;
        }
        oldIsbn = result;
        // Both outcomes show the result dialog, whose timed dismissal closes this activity; only
        // failure resets oldIsbn.
        VTBaseSDKManagerExt.getInstance().bookSaveReason(result, "", new BookSaveReasonCallback() {
            @Override
            public void onBookSaveReasonSuccess(BookSaveReasonEntity bookSaveReasonEntity) {
                showResultDialog(true);
            }

            @Override
            public void onBookSaveReasonFailure(int errcode, String errmsg) {
                LogUtils.d(TAG, "code:" + errcode + " msg:" + errmsg);
                oldIsbn = "";
                showResultDialog(false);
            }
        });
    }

    @Override
    public float getSizeInDp() {
        // AutoSize design size in dp, 360 in landscape and 640 in portrait; isBaseOnWidth returns
        // false, so this size applies to the screen height.
        if (ScreenUtil.isLand(this)) {
            return 360f;
        }
        return 640f;
    }

    /**
     * Drops messages once the activity reference is cleared; otherwise a dismiss message closes
     * both the dialog and the activity.
     */
    private class DelayHandler extends Handler {
        private WeakReference<Activity> weakReference;

        public DelayHandler(Activity curActivity) {
            weakReference = new WeakReference<>(curActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference.get() == null) return;
            if (msg.what == HANDLER_DELAY_DISMISS) {
                dismissDialog();
            }
        }
    }

    private void showResultDialog(boolean sucess) {
        String tag = "ScanResultDialogFragment";
        // Reuses a dialog already registered under the tag and shows it only if it is not added,
        // so a second result does not add a second copy.
        scanResultDialogFragment = (ScanResultDialogFragment) getSupportFragmentManager()
                .findFragmentByTag(tag);
        if (scanResultDialogFragment == null) {
            scanResultDialogFragment = new ScanResultDialogFragment();
        }
        if (!scanResultDialogFragment.isAdded()){
            scanResultDialogFragment.show(getSupportFragmentManager(), tag,sucess);
        }

        if (delayHandler == null) {
            delayHandler = new DelayHandler(this);
        }
        // Each call queues another dismiss message 2000 ms out.
        delayHandler.sendEmptyMessageDelayed(HANDLER_DELAY_DISMISS, DELAY_TIME);
    }

    private void dismissDialog(){
        if(null != scanResultDialogFragment){
            scanResultDialogFragment.dismiss();
        }
        // finish() runs even when there is no dialog to dismiss.
        finish();
    }

    @Override
    public boolean isBaseOnWidth() {
        return false;
    }
}
