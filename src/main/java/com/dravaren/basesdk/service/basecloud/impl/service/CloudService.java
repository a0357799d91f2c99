/*
 * Client for the "client" host covering login, licensing, configuration, book records, feedback
 * and book-repository calls, each returned as an Observable through the inherited observe(). The
 * last credentials passed to login() are kept in fields so relogin() can repeat that login
 * synchronously after clearing stored cookies, handing a successful token to CookieStore via
 * saveToken(). The OkHttp client is given a CloudCookieJar, which OkHttp consults on every request
 * and response of this client. relogin() relies on login() having run first to fill the credential
 * fields.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.entity.BookResourceLibraryRepEntity;
import com.dravaren.basesdk.network.entity.BookResourceLibraryUpdateRepEntity;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.CloudApi;
import com.dravaren.basesdk.service.basecloud.impl.c.BookFingerDataRepEntity;
import com.dravaren.basesdk.service.basecloud.impl.d.CloudCookieJar;
import com.dravaren.basesdk.service.basecloud.impl.d.CookieStore;
import com.dravaren.basesdk.service.basecloud.impl.e.HeaderInterceptor;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudService extends ObjectLoader {

    private Retrofit retrofit;
    private CloudApi api;

    /**
     * Credentials remembered from the latest login() for relogin(); license and appCode start
     * empty while version and sdkVersion start null, and Retrofit drops null query values, so a
     * relogin before any login sends empty license and appCode with no version parameters.
     */
    private String license = "";
    private String appCode = "";
    private String version;
    private String sdkVersion;
    private OkHttpClient client;


    public CloudService() {
        // The call timeout here is 15 seconds and covers the whole call, including retries and
        // reading the response.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true).addInterceptor(new HeaderInterceptor())
                .cookieJar(new CloudCookieJar());
        // Must run before build() so settings the URL manager applies for the "client" key end up
        // in the client.
        VTUrlManager.getInstance().with("client", builder);
        client = builder.build();

        String ServerUrl = UrlGenerator.getServiceHost("client");

        retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(CloudApi.class);
    }

    public Observable<BaseEntityT<String>> getLicense(String deviceCode, String sn, String deviceName) {
        return observe(api.getLicense(deviceCode, sn, deviceName));
    }

    public Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams() {
        return observe(api.getDeviceConfigParams());
    }

    // Clears stored cookies and logs in again synchronously with the last credentials
    public boolean relogin() {
        Response<BaseEntityT<LoginEntity>> response = null;
        // Cookies are cleared before the request is sent, so even a failed relogin leaves them
        // cleared.
        CookieStore.clearCookies();
        Call<BaseEntityT<LoginEntity>> call = api.loginSync(license, appCode, version, sdkVersion);
        try {
            // execute() blocks the calling thread until the response arrives or the 15-second call
            // timeout ends.
            response = call.execute();

        } catch (IOException e) {
            // A network failure or timeout is only printed; response stays null and relogin()
            // returns false.
            e.printStackTrace();
        }
        if (response != null) {
            return saveToken(response);
        }
        return false;
    }

    public void cancelAll() {
        if (client == null) {
            return;
        }
        for (okhttp3.Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    public Observable<BaseEntityT<Object>> recordBook(String bookRecord) {
        // bookRecord must already be JSON text; it is sent verbatim, encoded as UTF-8.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bookRecord);
        return observe(api.recordBook(body));
    }

    public Observable<BaseEntityT<LoginEntity>> login(String license, String appCode, String version, String sdkVersion) {
        // Credentials are stored before the request is made, so they are kept even if this login
        // fails or the Observable is never subscribed.
        this.license = license;
        this.appCode = appCode;
        this.version = version;
        this.sdkVersion = sdkVersion;
        return observe(api.login(license, appCode, version, sdkVersion));
    }

    public Observable<BaseEntityT<BookInfoEntity>> getBookInfo(String bookId) {
        return observe(api.getBookInfo(bookId));
    }

    private boolean saveToken(Response<BaseEntityT<LoginEntity>> response) {
        // Success needs both HTTP 200 and a body code of 0; for example, HTTP 200 with code 1
        // returns false and leaves the stored token unchanged.
        if (response.code() == 200) {
            BaseEntityT<LoginEntity> loginEntity = response.body();
            if (loginEntity == null) return false;
            if (loginEntity.getCode() == 0) {
                CookieStore.setToken(loginEntity.getData().getToken());
                return true;
            }
        }
        return false;
    }

    public Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(String openId) {
        return observe(api.getEdgeConfig(openId));
    }

    public Observable<BaseEntityT<VersionCheckEntity>> checkVersion(String version) {
        return observe(api.checkVersion(version));
    }

    public Observable<BaseEntityT<Object>> submitFeedback(String deviceType, String userDeviceId,
                                                          int feedbackType, byte[] screenCap, String feedbackMsg) {
        MultipartBody.Builder builderAPI = new MultipartBody.Builder();
        builderAPI.addFormDataPart("deviceType", deviceType);
        builderAPI.addFormDataPart("userDeviceId", userDeviceId);
        // The int is sent as its decimal string under the key feedBackType, so 2 becomes "2".
        builderAPI.addFormDataPart("feedBackType", "" + feedbackType);
        builderAPI.addFormDataPart("content",  feedbackMsg);

        // The image part's file name is the current epoch milliseconds followed by .jpg.
        String imageName = System.currentTimeMillis()+".jpg";
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), screenCap);
        // Setting FORM after parts were added still applies to the whole body, since the type is
        // only read in build(); it makes the body multipart/form-data instead of the default
        // multipart/mixed.
        builderAPI.setType(MultipartBody.FORM).addFormDataPart("image", imageName, body);
        MultipartBody requestBody = builderAPI.build();

        return observe(api.submitFeedback(requestBody));
    }

    public Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig() {
        return observe(api.getCommonConfig());
    }

    public Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> listBookRepoPriority(String openId, int bookId) {
        BookResourceLibraryRepEntity dataEntity = new BookResourceLibraryRepEntity(openId, bookId);
        return observe(api.listBookRepoPriority(dataEntity));
    }

    public Observable<BaseEntityT<Object>> updateBookRepo(String openId, int bookId, int repoId) {
        BookResourceLibraryUpdateRepEntity dataEntity = new BookResourceLibraryUpdateRepEntity();
        dataEntity.setOpenId(openId);
        dataEntity.setBookId(bookId);
        dataEntity.setRepoId(repoId);
        return observe(api.updateBookRepo(dataEntity));
    }

    public Observable<BaseEntityT<BookFingerData>> getBookFingerData(int bookId, String securityId) {
        BookFingerDataRepEntity dataEntity = new BookFingerDataRepEntity(bookId, securityId);
        return observe(api.getBookFingerData(dataEntity));
    }
}
