/*
 * Adapts the cloud backends to the IBaseCloudService callback interface. Each asynchronous method
 * asks one of three service objects for a request, subscribes a BaseObserver to it, and forwards
 * either the failure code and message or the payload unwrapped with BaseEntityT.getData() to the
 * matching callback method. CloudService handles most calls, while recognition and
 * book-save-reason requests each have their own service object. Session state lives in
 * CookieStore: login writes the token, and getToken and getCookiesHeader read it back. stop
 * cancels work on all three services, and start does nothing, so no setup call is needed before
 * sending requests.
 */
package com.dravaren.basesdk.service.basecloud.impl;

import android.content.Context;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.BookInfoCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookResourceLibraryUpdateCallback;
import com.dravaren.basesdk.service.basecloud.callback.BookSaveReasonCallback;
import com.dravaren.basesdk.service.basecloud.callback.CommonConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback;
import com.dravaren.basesdk.service.basecloud.callback.GetBookFingerDataCallback;
import com.dravaren.basesdk.service.basecloud.callback.ListBookRepoPriorityCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback;
import com.dravaren.basesdk.service.basecloud.callback.RecognizeCallback;
import com.dravaren.basesdk.service.basecloud.callback.UploadReadRecordCallback;
import com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.service.BookSaveReasonService;
import com.dravaren.basesdk.service.basecloud.impl.service.CloudService;
import com.dravaren.basesdk.service.basecloud.impl.service.RecognizeService;
import com.dravaren.basesdk.service.basecloud.impl.d.CookieStore;

import java.util.HashMap;
import java.util.List;

/**
 * Every callback-based method accepts a null listener. The request is still built and subscribed,
 * but both outcomes are silently dropped. The only side effect that still happens in that case is
 * the token store in login.
 */
public class BaseCloudService implements IBaseCloudService {

    /**
     * One service object per backend, created with this instance and never reassigned. stop
     * cancels through these same three references, so any backend field added here must also be
     * added to stop or its requests will not be cancelled.
     */
    private CloudService cloudApi = new CloudService();
    private RecognizeService recognizeApi = new RecognizeService();
    private BookSaveReasonService bookSaveApi = new BookSaveReasonService();

    @Override
    public void appVerCheck(String version, VersionCheckCallback listener) {
        // Only the version string is sent. The latencyMillis passed to onSuccess is ignored here,
        // as it is in every method except recognizeImage.
        cloudApi.checkVersion(version).subscribe(new BaseObserver<VersionCheckEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onVerCheckFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<VersionCheckEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onVerCheckSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void bookSaveReason(String openId, String isbn, String reason, BookSaveReasonCallback listener) {
        // Goes through bookSaveApi rather than cloudApi, which is why stop has to cancel that
        // service separately.
        bookSaveApi.saveBookReason(openId, isbn, reason).subscribe(new BaseObserver<BookSaveReasonEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onBookSaveReasonFailure(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<BookSaveReasonEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onBookSaveReasonSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void getBookFingerData(int bookId, String securityId, GetBookFingerDataCallback listener) {
        // Takes bookId as an int, while getBookInfo takes it as a String. The payload type comes
        // from the base book package rather than the basecloud entity package.
        cloudApi.getBookFingerData(bookId, securityId).subscribe(new BaseObserver<BookFingerData>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetBookFingerDataFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<BookFingerData> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetBookFingerDataSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void getBookInfo(String bookId, BookInfoCallback listener) {
        // The String bookId is handed to the service unchanged, with no parsing or checking here.
        cloudApi.getBookInfo(bookId).subscribe(new BaseObserver<BookInfoEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetBookFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<BookInfoEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetBookSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void getCommonConfig(CommonConfigCallback listener) {
        cloudApi.getCommonConfig().subscribe(new BaseObserver<CommonConfigEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetCommonConfigFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<CommonConfigEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetCommonConfigSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public String getCookiesHeader() {
        // Synchronous read with no network call. It returns whatever CookieStore currently holds,
        // which login updates on success.
        return CookieStore.getCookiesHeader();
    }

    @Override
    public void getDeviceParams(DeviceParamsCallback listener) {
        // The service method is getDeviceConfigParams, but its result is reported through
        // DeviceParamsCallback.
        cloudApi.getDeviceConfigParams().subscribe(new BaseObserver<DeviceConfigParamsEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetDeviceParamsFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<DeviceConfigParamsEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetDeviceParamsSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void getEdgeConfig(String openId, EdgeConfigCallback listener) {
        cloudApi.getEdgeConfig(openId).subscribe(new BaseObserver<EdgeConfigEntity>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetEdgeConfigFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<EdgeConfigEntity> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetEdgeConfigSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public void getLicense(String machineCode, String indexCode, String ssid, QRCodeAuthCallback listener) {
        // The payload is a plain String, passed unchanged to the QR-code auth callback. Nothing
        // from this response is written to CookieStore, unlike login.
        cloudApi.getLicense(machineCode, indexCode, ssid)
                .subscribe(new BaseObserver<String>() {
                    @Override
                    protected void onFailure(int code, String msg) {
                        if (listener != null) {
                            listener.onQRCodeAuthFail(code, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<String> data, long latencyMillis) {
                        if (listener != null) {
                            listener.onQRCodeAuthSuccess(data.getData());
                        }
                    }
                });
    }

    @Override
    public void getListBookRepoPriority(String openId, int bookId, ListBookRepoPriorityCallback listener) {
        // The list from the response is forwarded as-is, with no copying, sorting or filtering
        // here, so any priority order is whatever the server returned.
        cloudApi.listBookRepoPriority(openId, bookId).subscribe(new BaseObserver<List<BookResourceLibraryInfoEntity>>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onGetListBookResourceFailure(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<List<BookResourceLibraryInfoEntity>> data, long latencyMillis) {
                if (listener != null) {
                    listener.onGetListBookResourceSuccess(data.getData());
                }
            }
        });
    }

    @Override
    public String getToken() {
        // Returns the value last stored in CookieStore. After a successful login this is the token
        // from that login's LoginEntity.
        return CookieStore.getToken();
    }

    @Override
    public void login(String username, String pass, String machineCode, String ssid, LoginCallback listener) {
        cloudApi.login(username, pass, machineCode, ssid)
                .subscribe(new BaseObserver<LoginEntity>() {
                    @Override
                    protected void onFailure(int code, String msg) {
                        if (listener != null) {
                            listener.onLoginFail(code, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<LoginEntity> data, long latencyMillis) {
                        // remember the session token for later requests
                        CookieStore.setToken(data.getData().getToken());
                        // The token is stored before the listener runs, so a listener that calls
                        // getToken inside onLoginSuccess already gets the new value. The store
                        // also happens when listener is null.
                        if (listener != null) {
                            listener.onLoginSuccess(data.getData());
                        }
                    }
                });
    }

    @Override
    public boolean reLoginSync() {
        // Returns relogin's boolean directly, with no observer or callback, so the caller waits
        // for that call to finish. It also bypasses the failure code and message path used by
        // every other request.
        return cloudApi.relogin();
    }

    @Override
    public void recognizeImage(byte[] image, HashMap<String, String> recogData, float lastPreX, float lastPreY, RecognizeCallback listener) {
        // recognize takes recogData before image, the reverse of this method's parameter order, so
        // keep the order straight when editing. lastPreX and lastPreY are passed through
        // untouched.
        recognizeApi.recognize(recogData, image, lastPreX, lastPreY)
                .subscribe(new BaseObserver<RecognizeEntity>() {
                    @Override
                    protected void onFailure(int code, String msg) {
                        if (listener != null) {
                            listener.onRecognizeFail(code, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<RecognizeEntity> data, long latencyMillis) {
                        if (listener != null) {
                            // This is the only success path that forwards timing.
                            // getStartAtMillis() is called on the observer itself, inherited from
                            // BaseObserver, and latencyMillis comes from the onSuccess arguments.
                            // onRecognizeFail receives no timing values.
                            listener.onRecognizeSuccess(data.getData(), getStartAtMillis(), latencyMillis);
                        }
                    }
                });
    }

    @Override
    public void stop() {
        // All three services are cancelled because recognition and book-save-reason requests never
        // pass through cloudApi. Cancelling cloudApi alone would leave those running.
        cloudApi.cancelAll();
        recognizeApi.cancelAll();
        bookSaveApi.cancelAll();
    }

    @Override
    public void updateBookRepo(String openId, int bookId, int repoId, BookResourceLibraryUpdateCallback listener) {
        // The response is typed Object and never read, so the success callback carries no data.
        // Only the fact that onSuccess fired is reported.
        cloudApi.updateBookRepo(openId, bookId, repoId).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.updateBookResourceLibraryFailure(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<Object> data, long latencyMillis) {
                if (listener != null) {
                    listener.updateBookResourceLibrarySuccess();
                }
            }
        });
    }

    @Override
    public void uploadReadRecord(String record, UploadReadRecordCallback listener) {
        // The record string is sent through recordBook. As with updateBookRepo, the response body
        // is discarded and the success callback takes no arguments.
        cloudApi.recordBook(record).subscribe(new BaseObserver<Object>() {
            @Override
            protected void onFailure(int code, String msg) {
                if (listener != null) {
                    listener.onUploadReadRecordFail(code, msg);
                }
            }

            @Override
            protected void onSuccess(BaseEntityT<Object> data, long latencyMillis) {
                if (listener != null) {
                    listener.onUploadReadRecordSuccess();
                }
            }
        });
    }

    @Override
    public void userFeedBack(String deviceType, String userDeviceId, byte[] image, FeedbackCallback listener) {
        // The third and fifth arguments are fixed at 1 and an empty string, so callers cannot set
        // them through this interface. The response body is ignored, and success is reported with
        // no data.
        cloudApi.submitFeedback(deviceType, userDeviceId, 1, image, "")
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onFailure(int code, String msg) {
                        if (listener != null) {
                            listener.onFeedbackFail(code, msg);
                        }
                    }

                    @Override
                    protected void onSuccess(BaseEntityT<Object> data, long latencyMillis) {
                        if (listener != null) {
                            listener.onFeedbackSuccess();
                        }
                    }
                });
    }

    @Override
    public String getVersion() {
        // A hard-coded literal, not read from any build setting, so changing the reported version
        // means editing this string.
        return "1.0.1";
    }

    @Override
    public void start(Context context) {

    }

}
