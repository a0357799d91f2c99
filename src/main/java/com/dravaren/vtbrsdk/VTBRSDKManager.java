/*
 * Facade that ties one Context to the base SDK manager singleton, the audio controller singleton,
 * a camera manager and a recognition manager, and forwards most calls to one of them. The expected
 * order is: the constructor, then init() to prepare local parts, then initialize(uuid, listener)
 * to start cloud setup, then openCamera and startRecognize. initialize passes this object to the
 * base manager as its InitializeCallback, and the results are relayed to the stored
 * IInitializeListener. exit() clears the client listeners, releases audio and recognition, and
 * detaches the base manager last.
 */
package com.dravaren.vtbrsdk;

import android.content.Context;

import com.dravaren.basesdk.VTBaseSDKManager;
import com.dravaren.basesdk.VTBaseSDKManagerExt;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.utils.FileUtils;
import com.dravaren.vtbrsdk.audio.VTAudioCtrl;
import com.dravaren.vtbrsdk.base.AbstractVTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraCtrl;
import com.dravaren.vtbrsdk.camera.VTCameraMgr;
import com.dravaren.vtbrsdk.listener.IAudioStateListener;
import com.dravaren.vtbrsdk.listener.IDownloadListener;
import com.dravaren.vtbrsdk.listener.IFingerDetectListener;
import com.dravaren.vtbrsdk.listener.IInitializeListener;
import com.dravaren.vtbrsdk.listener.IRecognizeListener;
import com.dravaren.vtbrsdk.recognize.VTRecognizeMgr;
import com.dravaren.vtbrsdk.utils.AssetsUtils;
import com.dravaren.vtbrsdk.utils.BehaviorTracker;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.vtbrsdk.utils.PathUtils;

import java.io.File;

public class VTBRSDKManager implements InitializeCallback {
    private static final String TAG = VTBRSDKManager.class.getSimpleName();

    private Context mContext;
    private VTBaseSDKManager mVTBaseSDKMgr;
    private VTAudioCtrl mVTAudioCtrl;
    private VTCameraMgr mVTCameraMgr;
    private VTRecognizeMgr mVTRecognizeMgr;
    private IInitializeListener mInitializeListener;
    private IAudioStateListener mAudioStateListener;

    /**
     * VTAudioCtrl.getInstance returns one process-wide instance, so every VTBRSDKManager shares
     * the same audio controller and its registered listeners.
     */
    public VTBRSDKManager(Context context) {
        mContext = context;
        mVTBaseSDKMgr = VTBaseSDKManager.getInstance();
        mVTCameraMgr = new VTCameraMgr();
        mVTRecognizeMgr = new VTRecognizeMgr(mContext);
        mVTAudioCtrl = VTAudioCtrl.getInstance();
        AssetsUtils.init(mContext);
    }

    /**
     * @功能描述: 需要最先调用的初始化方法
     * @参 数: 无
     */
    public void init() {
        // Each init deletes the download directory, so resources saved there by an earlier run do
        // not survive a restart of the SDK.
        FileUtils.deleteDir(new File(PathUtils.getDownloadDirPath(mContext)));
        mVTBaseSDKMgr.attach(mContext);
        VTBaseSDKManagerExt.getInstance().initialize(mContext);
        mVTAudioCtrl.init(mContext);
        mVTRecognizeMgr.init();
    }
    /**
     * @功能描述: 退出时需要释放资源调用的方法
     * @参 数: 无
     */
    public void exit() {
        // 释放资源
        setDownloadListener(null);
        // Clearing the listeners first means no client callbacks remain attached while the
        // managers are torn down; setAudioStateListener(null) also resets mAudioStateListener.
        setRecognizeListener(null);
        setAudioStateListener(null);
        setFingerDetectListener(null);
        mVTAudioCtrl.release();
        mVTRecognizeMgr.exit();
        BehaviorTracker.getInstance().destory();
        // The base manager is detached only after audio, recognition and tracking have been
        // released.
        mVTBaseSDKMgr.detach();
    }

    /**
     * @功能描述: 初始化sdk，触发云端交互
     * @参 数: listener 初始化监听，用其判断初始化是否成功
     */
    public void initialize(String uuid, IInitializeListener listener) {
        // The listener is stored before the call because results come back through onInitSuccess
        // and onInitFail on this object, which read this field at that time. If initialize is
        // called again before the first call completes, both results go to the newer listener.
        mInitializeListener = listener;
        if (mVTBaseSDKMgr != null) {
            mVTBaseSDKMgr.initialize(uuid, this);
        }
    }

    /**
     * @功能描述: 打开摄像头
     * @参 数: 无
     * @返 回 值： true
     */
    public boolean openCamera() {
        // A new default VTCameraCtrl is created on each call, and the recognition manager is
        // passed with it. The method returns true whether or not mVTCameraMgr exists or the camera
        // starts.
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(new VTCameraCtrl(), mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * @功能描述: 打开摄像头
     * @参 数: ctrl 客户自实现的摄像头类
     * @返 回 值： true
     */
    public boolean openCamera(AbstractVTCameraCtrl ctrl) {
        // Same as openCamera() but with a caller-supplied controller, which is not checked for
        // null here.
        if (mVTCameraMgr != null) {
            mVTCameraMgr.startCamera(ctrl, mVTRecognizeMgr);
        }
        return true;
    }

    /**
     * @功能描述: 关闭摄像头
     * @参 数: 无
     */
    public void closeCamera() {
        if (mVTCameraMgr != null) {
            mVTCameraMgr.closeCamera();
        }
    }

    /**
     * @功能描述: 开始识别
     * @参 数: 无
     */
    public void startRecognize() {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.startRecognize();
        }
    }

    /**
     * @功能描述: 停止识别
     * @参 数: 无
     */
    public void stopRecognize() {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.stopRecognize();
        }
    }

    /**
     * 重新识别页
     * */
    public void reRecognize(){
        LogUtils.d(TAG, "recognize again");
        if (mVTRecognizeMgr != null){
            mVTRecognizeMgr.reRecognize();
        }
    }

    /**
     * @功能描述: 手动设置书籍id
     * @参 数: 书籍id
     */
    public void setupBookId(int bookId) {
        // Sets the book on the recognition manager, while setRecognizeImplBookId sets it on the
        // base SDK manager; neither call updates the other.
        mVTRecognizeMgr.setupBookId(bookId);
    }

    /**
     * @功能描述: 识别服务手动设置书籍id
     */
    public void setRecognizeImplBookId(int bookId) {
        mVTBaseSDKMgr.setupBookId(bookId);
    }

    /**
     * 客户手动设置出版书籍id
     */
    public void setupManualBookId(int bookId) {
        mVTBaseSDKMgr.setupManualBookId(bookId);
    }

    /**
     * 设置手指触碰后多久发声
     */
    public void setFingerBreakAudioDelayMS(long fingerClickDelayMS) {
        // The delay, in milliseconds as the parameter name says, is stored by the recognition
        // manager.
        if (mVTRecognizeMgr != null){
            mVTRecognizeMgr.setFingerBreakAudioDelayMS(fingerClickDelayMS);
        }
    }

    /**
     * 设置指点识别偏移
     */
    public void setupFingerPointOffset(int offsetX, int offsetY) {
        mVTBaseSDKMgr.setupFingerPointOffset(offsetX, offsetY);
    }

    /**
     * 设置指点识别前景后景模式
     */
    public void setFingerDetectMode(int mode) {
        mVTRecognizeMgr.setFingerDetectMode(mode);
    }

    /**
     * 设置大于阈值再提取多指
     */
    public void setFingerDetectThre(float thre) {
        mVTRecognizeMgr.setFingerDetectThre(thre);
    }

    /**
     * 暂停所有音频播放（包含系统音频，页面音频）
     */
    public void pauseAllAudio() {
        // Goes through AudioWrapper, which pauses the bgm, voice and effect channels; the
        // view-click channel keeps playing.
        mVTAudioCtrl.pauseAllAudios();
    }

    /**
     * 恢复所有被暂停的音频播放（包含系统音频，页面音频）
     */
    public void resumeAllAudio() {
        mVTAudioCtrl.resumeAllAudios();
    }

    /**
     * 释放当前页面资源
     */
    public void releasePageAudio() {
        // Only drops the cached page audio, so a later replay does nothing; audio that is already
        // playing is not stopped.
        mVTAudioCtrl.releasePageAudio();
    }

    /**
     * 停止所有音频播放（包含系统音频，页面音频）
     */
    public void stopAllAudio() {
        // Stops the bgm, voice and effect channels; the view-click channel is not affected.
        mVTAudioCtrl.stopAllAudios();
    }

    /**
     * @功能描述: 设置识别监听类
     * @参 数: listener 识别监听类
     */
    public void setRecognizeListener(IRecognizeListener listener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setRecognizeListener(listener);
        }
    }
    /**
     * 设置下载监听类
     */
    public void setDownloadListener(IDownloadListener downloadListener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setDownloadListener(downloadListener);
        }
    }

    /**
     * 设置指尖检测回调
     */
    public void setFingerDetectListener(IFingerDetectListener detectListener) {
        if (mVTRecognizeMgr != null) {
            mVTRecognizeMgr.setFingerDetectListener(detectListener);
        }
    }

    /**
     * @功能描述: 设置监听类
     * @参 数: listener 音频播放监听类，如果传入为null，则取消之前注册的监听
     */
    public void setAudioStateListener(IAudioStateListener listener) {
        // The previous listener is removed before the new one is added, so passing the same
        // listener twice leaves one registration. Passing null only unregisters.
        mVTAudioCtrl.unRegisterAudioStateListener(mAudioStateListener);
        if (listener != null) {
            mVTAudioCtrl.registerAudioStateListener(listener);
        }
        mAudioStateListener = listener;
    }

    /**
     * 获取阅读记录的url
     * @return url
     */
    public String getReadRecordUrl() {
        // Forwards to the base manager's read-record QR URL.
        return mVTBaseSDKMgr.getReadRecordQRUrl();
    }

    /**
     * 获取设备唯一标识
     * @return 设备唯一标识
     */
    public String getDeviceID() {
        return mVTBaseSDKMgr.getDeviceID();
    }

    /**
     * 获取鉴权唯一标识
     * @return 鉴权唯一标识
     */
    public String getOpenID() {
        return mVTBaseSDKMgr.getOpenID();
    }

    /**
     * 获取二维码字节
     * @return String 二维码字节
     */
    public String getQrCode() {
        return mVTBaseSDKMgr.getQrCode();
    }


    /**
     * Called by the base manager because this object was passed to it in initialize. If no
     * listener is set, the result is dropped.
     */
    @Override
    public void onInitFail(int code, String message) {
        if (mInitializeListener != null) {
            mInitializeListener.onInitFail(code, message);
        }
    }

    @Override
    public void onInitSuccess() {
        if (mInitializeListener != null) {
            mInitializeListener.onInitSuccess();
        }
    }

    /**
     * 找读主动下载某本书的资源
     */
    public void downloadBookRes(String bookId) {
        // Takes the book ID as a String, while checkBookResExists takes an int.
        mVTRecognizeMgr.downloadBookRes(bookId);
    }

    /**
     * 本地检查某本书资源是否存在
     */
    public boolean checkBookResExists(int bookId){
        return mVTRecognizeMgr.checkBookResExists(bookId);
    }

    /**
     * 播放页面音频
     *
     * @param bookId   书籍Id
     * @param pageId   页Id
     * @param pageType 页类型
     * @return 是否开始播放
     */
    public boolean playPageAudio(int bookId, int pageId, int pageType) {
        // The return value comes from the recognition manager and tells whether playback started.
        return mVTRecognizeMgr.playPageAudio(bookId, pageId, pageType);
    }
}
