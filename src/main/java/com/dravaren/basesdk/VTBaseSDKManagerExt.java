/*
 * Singleton front for cloud calls outside recognition: version checks, book repository updates,
 * feedback, read-record and log uploads, QR-code licensing and payment orders. The constructor
 * looks up the base cloud, pay cloud and log upload services once from VTServiceManager, and each
 * public method forwards to one of them, doing nothing when that service is null, in which case
 * the caller's callback is never invoked. initialize must run before getLicense or userFeedback,
 * because both read the device ID through the weak Context it stores. Per-user calls add the open
 * ID read from LoginState at call time.
 */
package com.dravaren.basesdk;

import android.content.Context;
import android.text.TextUtils;

import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookResourceLibraryUpdateCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback;
import com.dravaren.basesdk.service.log.IUploadLogCloudService;
import com.dravaren.basesdk.service.log.callback.UploadLogCallback;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.callback.ExpiredCallback;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.basesdk.utils.SharedPrefsUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

public class VTBaseSDKManagerExt {

    private final static String TAG = VTBaseSDKManagerExt.class.getSimpleName();

    /**
     * Fetched once in the constructor and never reassigned; null would make every method that uses
     * it a no-op.
     */
    private IBaseCloudService mBaseCloudService;
    private IPayCloudService mPayCloudService;
    private IUploadLogCloudService mUploadLogCloudService;

    /**
     * Set only by initialize; getLicense, its success path and userFeedback dereference it, so
     * they require initialize to have run first.
     */
    private WeakReference<Context> mContextRefs;

    public static VTBaseSDKManagerExt getInstance() {
        return ExtInstanceHolder.instance;
    }


    /**
     * Runs on the first getInstance call; VTServiceManager fills its registry in its own
     * constructor, so these lookups do not depend on VTServiceManager.start having been called.
     */
    private VTBaseSDKManagerExt() {
        this.mBaseCloudService = VTServiceManager.getService(IBaseCloudService.class);
        this.mPayCloudService = VTServiceManager.getService(IPayCloudService.class);
        this.mUploadLogCloudService = VTServiceManager.getService(IUploadLogCloudService.class);
    }

    public void aliAppPay(String orderId, PreOrderCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.aliAppPay(orderId, callback);
        }
    }

    public void aliCodePay(String orderId, PreOrderCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.aliScanCodePay(orderId, callback);
        }
    }

    public void appVerCheck(String version, VersionCheckCallback callback) {
        if (this.mBaseCloudService != null) {
            this.mBaseCloudService.appVerCheck(version, callback);
        }
    }

    @Deprecated
    public void bookFeedback() {

    }

    public void bookSaveReason(String isbn, String savedRep, BookSaveReasonCallback callback) {
        if (this.mBaseCloudService != null) {
            // The open ID is taken from LoginState at call time rather than supplied by the
            // caller.
            this.mBaseCloudService.bookSaveReason(LoginState.getOpenId(), isbn, savedRep, callback);
        }
    }

    public void createOrder(long code, PreOrderCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.createOrder(code, callback);
        }
    }

    public void getCommonConfig(CommonConfigCallback callback) {
        if (this.mBaseCloudService != null) {
            this.mBaseCloudService.getCommonConfig(callback);
        }
    }

    public void getLicense(final String qrCode, final QRCodeAuthCallback qrCodeAuthCallback) {
        // Read once before the request so the device ID that was sent is the same one saved on
        // success.
        final String deviceID = DeviceUtils.getDeviceId(mContextRefs.get());
        if (this.mBaseCloudService != null) {
            // The caller's callback is wrapped so that success can first persist the device ID;
            // both outcomes are forwarded only when the caller's callback is non-null.
            this.mBaseCloudService.getLicense(qrCode, deviceID, DeviceUtils.getDeviceBrand(), new QRCodeAuthCallback() {
                @Override
                public void onQRCodeAuthFail(int code, String msg) {
                    if (qrCodeAuthCallback != null) {
                        qrCodeAuthCallback.onQRCodeAuthFail(code, msg);
                    }
                }

                @Override
                public void onQRCodeAuthSuccess(String msg) {
                    // The save is issued before the caller's success handler runs.
                    SharedPrefsUtils.setDeviceID(mContextRefs.get(), deviceID);
                    if (qrCodeAuthCallback != null) {
                        qrCodeAuthCallback.onQRCodeAuthSuccess(msg);
                    }
                }
            });
        }
    }

    public void getListBookRepoPriority(int bookId, ListBookRepoPriorityCallback callback) {
        if (this.mBaseCloudService != null) {
            this.mBaseCloudService.getListBookRepoPriority(LoginState.getOpenId(), bookId, callback);
        }
    }

    public void getOrderState(String orderNO, OrderStateCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.getOrderState(orderNO, callback);
        }
    }

    /**
     * Chooses where activation time and limit days come from: when LoginState holds a non-empty QR
     * code the activation-code info is queried, otherwise the license info; for example an empty
     * QR code string takes the getLicenseInfo path. Both paths reduce to the same
     * onExpiredCallback(activeTime, limitDays) or onFailure(code, msg).
     */
    public void getQrCodeGoodInfo(final ExpiredCallback expiredCallback) {
        if (null == mPayCloudService) {
            return;
        }

        if (!TextUtils.isEmpty(LoginState.getQrCode())) {
            mPayCloudService.getQrCodeInfo(new QRCodeInfoCallback() {
                @Override
                public void onGetGoodInfoFail(int code, String msg) {
                    if (null != expiredCallback) {
                        expiredCallback.onFailure(code, msg);
                    }
                }

                @Override
                public void onGetGoodInfoSuccess(ActivationCodeEntity entity) {
                    // A null entity on success produces no callback at all, neither success nor
                    // failure.
                    if (null != entity && null != expiredCallback) {
                        expiredCallback.onExpiredCallback(entity.getActiveTime(), entity.getLimitDays());
                    }
                }
            });
        } else {
            mPayCloudService.getLicenseInfo(new LicenseInfoCallback() {
                @Override
                public void onGetLicenseInfoFailure(int code, String msg) {
                    if (null != expiredCallback) {
                        expiredCallback.onFailure(code, msg);
                    }
                }

                @Override
                public void onGetLicenseInfoSuccess(LicenseInfoEntity entity) {
                    if (null != entity && null != expiredCallback) {
                        expiredCallback.onExpiredCallback(entity.getActiveTime(), entity.getLimitDays());
                    }
                }
            });
        }
    }

    public void getQrCodeGoodsInfo(GoodsInfoCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.getQRCodeGoodsInfo(callback);
        }
    }

    @Deprecated
    public String getResourceUrl() {
        return "";
    }

    /**
     * Repeats the DeviceUtils.init call made in VTBaseSDKManager.attach, reading VTBaseConfigure's
     * UDID type at this moment.
     */
    public void initialize(Context context) {
        mContextRefs = new WeakReference<>(context);
        DeviceUtils.init(VTBaseConfigure.getUdidType());
    }

    @Deprecated
    public void scanIsbn(String isbn) {
    }

    public void updateBookRepo(int bookId, int repoId, BookResourceLibraryUpdateCallback callback) {
        if (this.mBaseCloudService != null) {
            this.mBaseCloudService.updateBookRepo(LoginState.getOpenId(), bookId, repoId, callback);
        }
    }

    /**
     * Single-file upload; the wrapper only forwards the outcome and tolerates a null caller
     * callback.
     */
    public void uploadLog(final File logFile, final UploadLogCallback uploadLogCallback) {
        if (this.mUploadLogCloudService != null) {
            mUploadLogCloudService.uploadLog(logFile, new UploadLogCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    if (null != uploadLogCallback) {
                        uploadLogCallback.onFailure(code, msg);
                    }
                }

                @Override
                public void onSuccess(BaseEntityT<Object> response, long time) {
                    if (null != uploadLogCallback) {
                        uploadLogCallback.onSuccess(response, time);
                    }
                }
            });
        }
    }

    /**
     * Same as the single-file variant, but the whole list goes to the service in one call.
     */
    public void uploadLog(final List<File> logFiles, final UploadLogCallback uploadLogCallback) {
        if (this.mUploadLogCloudService != null) {
            this.mUploadLogCloudService.uploadLog(logFiles, new UploadLogCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    if (uploadLogCallback != null) {
                        uploadLogCallback.onFailure(code, msg);
                    }
                }

                @Override
                public void onSuccess(BaseEntityT<Object> response, long time) {
                    if (uploadLogCallback != null) {
                        uploadLogCallback.onSuccess(response, time);
                    }
                }
            });
        }
    }

    public void uploadReadRecord(String bookSections, UploadReadRecordCallback callback) {
        if (this.mBaseCloudService != null) {
            this.mBaseCloudService.uploadReadRecord(bookSections, callback);
        }
    }

    public void userFeedback(byte[] images, FeedbackCallback callback) {
        if (this.mBaseCloudService != null) {
            // Brand and device ID are taken from DeviceUtils at call time; the device ID lookup
            // needs the Context stored by initialize.
            this.mBaseCloudService.userFeedBack(DeviceUtils.getDeviceBrand(), DeviceUtils.getDeviceId(mContextRefs.get()), images, callback);
        }
    }

    public void weChatAppPay(String orderId, PreOrderCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.weChatAppPay(orderId, callback);
        }
    }

    /**
     * Takes a PayCodeOrderInfoCallback, while aliCodePay takes a PreOrderCallback, so the two
     * scan-code flows report different result types.
     */
    public void weChatCodePay(String orderId, PayCodeOrderInfoCallback callback) {
        if (this.mPayCloudService != null) {
            this.mPayCloudService.weChatScanCodePay(orderId, callback);
        }
    }

    /**
     * Created on the first getInstance call, so the service lookups in the constructor happen
     * then.
     */
    private static class ExtInstanceHolder {
        private static final VTBaseSDKManagerExt instance = new VTBaseSDKManagerExt();

        private ExtInstanceHolder() {
        }
    }

}
