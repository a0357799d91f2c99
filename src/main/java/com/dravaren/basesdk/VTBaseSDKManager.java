/*
 * Singleton facade that ties device identity, background services, login and frame recognition
 * together. attach must run first: it initialises DeviceUtils with the configured UDID type, keeps
 * a weak Context, and starts every registered service plus the logger. initialize then hands the
 * license to the login manager with this object as the callback, and a successful login runs the
 * recognize manager's init before the caller hears of it. Frame and book requests are dropped with
 * a warning while login reports not initialized, and detach stops the services and releases both
 * managers.
 */
package com.dravaren.basesdk;

import android.content.Context;
import android.text.TextUtils;

import com.dravaren.basesdk.api.BrsRecognizeCallback;
import com.dravaren.basesdk.api.FingerDebugCallback;
import com.dravaren.basesdk.api.FingerDetectCallback;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.logger.LoggerService;
import com.dravaren.basesdk.login.LoginApi;
import com.dravaren.basesdk.login.LoginManager;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.network.base.HttpRttHelper;
import com.dravaren.basesdk.network.base.IHttpRttListener;
import com.dravaren.basesdk.recognize.RecognizeManager;
import com.dravaren.basesdk.recognize.RecognizeManagerImpl;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.loc.impl.alg.HitResult;
import com.dravaren.basesdk.utils.DeviceUtils;

import java.lang.ref.WeakReference;

public class VTBaseSDKManager implements InitializeCallback {

    private static final String TAG = VTBaseSDKManager.class.getSimpleName();
    private static final Object lock = new Object();
    /**
     * Weak so the singleton does not keep the Context alive; getDeviceID, getReadRecordQRUrl and
     * initialize dereference it, so they require attach to have run first.
     */
    private WeakReference<Context> mContextRefs;

    /**
     * Set by initialize and cleared by detach; onInitSuccess and onInitFail forward to it only
     * when it is non-null.
     */
    private InitializeCallback mInitCallback;
    //login
    private LoginApi mLoginPresenter = new LoginManager();

    //recognize
    private RecognizeManager mRecognizePresenter = new RecognizeManagerImpl();
    private RecognizeCallback mRecognizeCb;
    private FingerDetectCallback mFingerDetectCb;

    public static VTBaseSDKManager getInstance() {
        return InstanceHolder.instance;
    }

    public void attach(Context context) {
        // The UDID type is read at this point, so VTBaseConfigure.setUdidType has to be called
        // before attach to have an effect here.
        DeviceUtils.init(VTBaseConfigure.getUdidType());
        mContextRefs = new WeakReference<>(context);
        VTServiceManager.start(context);
        mRecognizePresenter.initServices();
        LoggerService.getInstance().start(context);
    }

    public void detach() {
        VTServiceManager.stop();
        mLoginPresenter.release();
        mRecognizePresenter.release();
        mInitCallback = null;
        LoggerService.getInstance().stop();
    }


    public int[] getAvailableFDFrameIndexes(final float[][] dotArray, final int[] shapeTypes, float x, float y) {
        return mRecognizePresenter.getAvailableFDFrameIndexes(dotArray, shapeTypes, x, y);
    }

    public HitResult getAvailableFDHitResult(float cx, float cy, int detectMode, float threshold) {
        return mRecognizePresenter.getAvailableFDHitResult(cx, cy, detectMode, threshold);
    }

    public void getBookInfo(String bookId, BookInfoCallback bookInfoCallback) {
        // Before login completes the request is only logged and bookInfoCallback is never called.
        if (!mLoginPresenter.isInitialized()) {
            LogUtils.w(TAG, "mInitFlag is false, can't start recognize");
            return;
        }
        mRecognizePresenter.getBookInfo(bookId, bookInfoCallback);
    }

    public String getDeviceID() {
        return DeviceUtils.getDeviceId(mContextRefs.get());
    }

    public String getOpenID() {
        return LoginState.getOpenId();
    }

    public String getQrCode() {
        return LoginState.getQrCode();
    }

    public String getReadRecordQRUrl() {
        // Appends openId and deviceId query parameters to the finger-read URL held by LoginState;
        // through string concatenation a null part becomes the text "null".
        return LoginState.getFingerRead() + "&openId=" + LoginState.getOpenId() + "&deviceId=" + DeviceUtils.getDeviceId(mContextRefs.get());
    }

    public void initialize(String license, InitializeCallback callback) {
        // TextUtils.isEmpty also covers null; for an empty license only an error is logged, the
        // callback is never invoked and mInitCallback keeps its previous value.
        if (license != null && !TextUtils.isEmpty(license)) {
            this.mInitCallback = callback;
            mLoginPresenter.init(mContextRefs.get(), license, this);
        } else {
            LogUtils.e(TAG, "mLicense is null or empty");
        }
    }

    boolean isFingerDdEnable() {
        return mRecognizePresenter.isFingerEnabled();
    }

    @Override
    public void onInitFail(int code, String msg) {
        LogUtils.d(TAG, "code:" + code + " msg:" + msg);
        if (mInitCallback != null) {
            mInitCallback.onInitFail(code, msg);
        }
    }

    @Override
    public void onInitSuccess() {
        // Runs before the caller's onInitSuccess, so recognize init has already been called by the
        // time the caller is told login succeeded.
        mRecognizePresenter.init();
        if (mInitCallback != null) {
            mInitCallback.onInitSuccess();
        }
    }

    public void reRecognize() {
        mRecognizePresenter.reset();
    }

    public void recognizeFrame(byte[] data) {
        if (!mLoginPresenter.isInitialized()) {
            LogUtils.w(TAG, "mInitFlag is false, can't start recognize");
            return;
        }
        mRecognizePresenter.detectFrame(data);
    }

    public void setBrsRecognizeCallback(BrsRecognizeCallback brsRecognizeCallback) {
        mRecognizePresenter.setBrsCallback(brsRecognizeCallback);
    }

    public void setFingerDebugCb(FingerDebugCallback fingerDebugCb) {

    }

    public void setFingerDetectCallback(FingerDetectCallback fingerDetectCallback) {
        mRecognizePresenter.setFingerDetectCallback(fingerDetectCallback);
    }

    public void setHttpRttListener(IHttpRttListener rttListener) {
        HttpRttHelper.getInstance().setRttListener(rttListener);

    }

    public void setLocHotSpot(float[][] dotArray, int[] shapeTypes) {
        mRecognizePresenter.setLocHotSpot(dotArray, shapeTypes);
    }

    public void setupBookId(int bookId) {
        mRecognizePresenter.setBookId(bookId);
    }

    /**
     * The offsets are passed to the recognize manager through onStateChange rather than a
     * dedicated setter.
     */
    public void setupFingerPointOffset(int offsetX, int offsetY) {
        mRecognizePresenter.onStateChange(offsetX, offsetY);
    }

    public void setupManualBookId(int bookId) {
        mRecognizePresenter.setPendingBookId(bookId);
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, with thread safety
     * coming from class initialization.
     */
    private static class InstanceHolder {
        private static final VTBaseSDKManager instance = new VTBaseSDKManager();
    }
}
