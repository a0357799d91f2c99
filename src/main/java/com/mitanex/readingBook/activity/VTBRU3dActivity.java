/*
 * Adds three things to the base activity: it holds back startup success until startApp has run, it
 * drives an APK download through a VTDownloadMgr that calls back into this activity, and it pauses
 * or resumes recognition around incoming calls. The download manager is built in onCreate, stopped
 * in onPause and onDisconnect, and detached in onDestroy. The phone listener is registered in
 * onResume and removed in onPause, so call events are handled only while the activity is resumed.
 */
package com.mitanex.readingBook.activity;

import android.content.Context;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tencent.mm.opensdk.utils.Log;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTDownload;
import com.dravaren.vtbrsdk.base.RealVTDownload;
import com.dravaren.vtbrsdk.base.VTDownloadMgr;
import com.dravaren.vtbrsdk.download.DownloadMgr;
import com.dravaren.vtbrsdk.download.DownloaderInfo;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.mitanex.readingBook.constant.SysAudioConstant;
import com.mitanex.readingBook.utils.ProtectEyeModuleUtils;
import com.mitanex.readingBook.utils.SharedPrefsUtil;
import com.mitanex.readingBook.utils.VTPhoneStateListener;

public class VTBRU3dActivity extends BRMainU3dActivity implements VTPhoneStateListener.IPhoneStatsChangeListener, AbstractVTDownload.IVTDownloadCallback {
    private static final String TAG = VTBRU3dActivity.class.getSimpleName();
    /**
     * Stays false until startApp runs, and isInitSuccess ANDs it with the base result, so
     * initialization never reports success before the app has been entered.
     */
    private boolean mAppVerCheckSuccess = false;
    /**
     * Remembers that a ring interrupted playback, so the next idle state knows recognition must be
     * restarted.
     */
    public boolean isPhoneRinging = false; //电话铃声

    private VTPhoneStateListener mPhoneStateListener;
    private VTDownloadMgr vtDownloadMgr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity fills both constructor arguments, and it also implements the
        // IVTDownloadCallback methods below.
        RealVTDownload realVTDownload = new RealVTDownload(this, this);
        vtDownloadMgr = new VTDownloadMgr(realVTDownload);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with unregisterPhoneListener in onPause.
        registerPhoneListener();
        Log.e(TAG, " >> onResume >> ");
        // The blackWindows callback is left empty, so only the closeOpenEyeMode call has an effect
        // here.
        ProtectEyeModuleUtils.getInstance(new ProtectEyeModuleUtils.ScreenLightListenter() {
            @Override
            public void blackWindows() {

            }
        }).closeOpenEyeMode(this);
    }

    @Override
    protected void onPause() {
        Log.e(TAG, " >> onPause >> ");
        super.onPause();
        // Downloads do not run in the background: every active download is stopped before the
        // phone listener is removed.
        vtDownloadMgr.stopDownloadAll(true);
        unregisterPhoneListener();
    }

    @Override
    public void initializeLicense(String license) {
        // The license argument is ignored, and the value stored through SharedPrefsUtil is passed
        // to the base class instead.
        super.initializeLicense(SharedPrefsUtil.getLicense(this));
    }

    private void enterApp() {
        // Set before super.startApp, so an isInitSuccess call made during startup already sees
        // true.
        mAppVerCheckSuccess = true; // checkApkUpdate()不做版本校验，进入应用即视为校验通过
        super.startApp();
    }

    @Override
    protected boolean isInitSuccess() {
        return super.isInitSuccess() && mAppVerCheckSuccess;
    }

    @Override
    public void onInitSuccess() {
        super.onInitSuccess();
    }

    @Override
    protected void startApp() {
        enterApp();
    }

    @Override
    public void onAvailable() {
        super.onAvailable();
    }

    @Override
    public void onDisconnect() {
        super.onDisconnect();
        vtDownloadMgr.stopDownloadAll(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (vtDownloadMgr != null){
            vtDownloadMgr.onDetach();
        }
    }
    /************************************ APK下载/校验 *****************************************/

    protected void checkApkUpdate() {
    }

    /**
     * 下载APK包
     *
     * @param url apk包下载地址
     */
    protected void downloadApk(String url) {
        // Saves to the PathUtils download directory under DownloadMgr.TAG_APK, and progress and
        // failure come back through onStart, onProgress, onComplete and onError.
        vtDownloadMgr.startDownload(url, DownloadMgr.TAG_APK, PathUtils.getDownloadDirPath(this), -1);
    }

    /**************************************** 电话监听接口 ********************************************/
    private void registerPhoneListener() {
        mPhoneStateListener = null;
        // A new listener replaces the old reference on each resume, and unregisterPhoneListener
        // must pass this same instance to LISTEN_NONE to stop its events.
        mPhoneStateListener = new VTPhoneStateListener(this, this);
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * 取消监听电话状态
     */
    private void unregisterPhoneListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        // 在终止时 释放监听器
        mPhoneStateListener = null;
    }

    @Override
    public void onCallStateChanged(int state) {
        // Example: RINGING sets the flag and stops audio; answering gives OFFHOOK, which changes
        // nothing; hanging up gives IDLE, which finds the flag still true, clears it and calls
        // reRecognize. An IDLE with no ring before it does nothing.
        switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                if (isPhoneRinging) {
                    isPhoneRinging = false;
                    mVTBRSDKManager.reRecognize();
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                isPhoneRinging = true;
                mVTBRSDKManager.stopAllAudio();
                changeUI(2, -2);
                break;
        }
    }

    /**
     * The callers treat true as "skip": onProgress and onError act only for modelType 1 while the
     * network is available. Example: modelType 1 with the network up gives false, so progress is
     * shown.
     */
    private boolean canDownload(int state) {
        // 网络类型不为1或网络不可用时返回true
        return 1 != state || !mNetMonitor.checkNetworkAvailable();
    }

    @Override
    public void onStart(int modelId, int modelType) {
        mVTBRSDKManager.stopAllAudio();
        mDownloadAudioTips.startDownloadApkTips();
        // 播放"检测到最新版本,正在为你更新"
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_START);
    }

    @Override
    public void onProgress(int modelId, int progress, int modelType) {
        if (canDownload(modelType)) {
            return;
        }
        // 更新APK下载进度-界面提示
        changeUI(progress, -1);
    }

    @Override
    public void onUnzipStart(int modelId, DownloaderInfo info, int modelType) {
    }

    @Override
    public void onUnzipError(int modelId, String errMsg, DownloaderInfo info, int modelType) {
    }

    @Override
    public void onUnzipComplete(int modelId, DownloaderInfo info, int modelType) {
    }

    @Override
    public void onComplete(int modelId, DownloaderInfo mDownloadInfo, int modelType) {
        canDownload(modelType);
    }

    @Override
    public void onFileSize(int modelId, long fileSize, int modelType) {
    }

    @Override
    public void onError(int modelId, int errCode, DownloaderInfo downloadInfo, int modelType) {
        if (canDownload(modelType)) {
            return;
        }

        // Failure handling matches the ringing case: audio stops, the failure prompt plays, and
        // changeUI gets the same (2, -2) arguments.
        mVTBRSDKManager.stopAllAudio();
        VTAudioCtrl.getInstance().playSysAudio(SysAudioConstant.SYS_STARTUP_UPDATE_DOWNLOADFAILED);
        changeUI(2, -2);
    }
}
