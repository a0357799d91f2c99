/*
 * Retrofit contract for the client cloud host: each method maps one relative path to an HTTP call
 * and yields the reply wrapped in BaseEntityT. Paths have no leading slash, so they resolve under
 * the base URL's own path, which Retrofit requires to end with a slash. All but one return an
 * RxJava Observable that runs only when subscribed; loginSync returns a Call so the same login can
 * be executed blocking.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.network.entity.BookResourceLibraryRepEntity;
import com.dravaren.basesdk.network.entity.BookResourceLibraryUpdateRepEntity;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.base.book.BookFingerData;
import com.dravaren.basesdk.service.basecloud.entity.BookInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.dravaren.basesdk.service.basecloud.entity.CommonConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.service.basecloud.entity.VersionCheckEntity;
import com.dravaren.basesdk.service.basecloud.impl.c.BookFingerDataRepEntity;

import io.reactivex.Observable;

import java.util.List;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface CloudApi {
    @GET("app/commonOperatingConfig")
    Observable<BaseEntityT<CommonConfigEntity>> getCommonConfig();

    @Headers("Content-Type: application/json")
    @POST("book/bookFingerData")
    Observable<BaseEntityT<BookFingerData>> getBookFingerData(@Body BookFingerDataRepEntity dataEntity);


    @POST("recogn/listBookRepoPriority")
    Observable<BaseEntityT<List<BookResourceLibraryInfoEntity>>> listBookRepoPriority(@Body BookResourceLibraryRepEntity dataEntity);

    @POST("recogn/updateBookRepo")
    Observable<BaseEntityT<Object>> updateBookRepo(@Body BookResourceLibraryUpdateRepEntity dataEntity);


    /**
     * The id replaces {id} in the path after Retrofit URL-encodes it.
     */
    @GET("book/query/{id}")
    Observable<BaseEntityT<BookInfoEntity>> getBookInfo(@Path("id") String id);

    /**
     * Query names differ from parameter names: deviceCode is sent as QRCodeId, sn as machineId and
     * deviceName as machineType.
     */
    @GET("app/getLicense")
    Observable<BaseEntityT<String>> getLicense(@Query("QRCodeId") String deviceCode, @Query("machineId") String sn,
                                               @Query("machineType") String deviceName);

    /**
     * Retrofit leaves out any query parameter whose value is null, so a null version or sdkVersion
     * is simply absent from the URL.
     */
    @GET("login/license")
    Observable<BaseEntityT<LoginEntity>> login(@Query("license") String license,
                                               @Query("appCode") String appCode,
                                               @Query("version") String version,
                                               @Query("sdkVersion") String sdkVersion);

    /**
     * Takes a prebuilt RequestBody, which Retrofit passes through without the Gson converter, so
     * the caller controls the exact JSON text.
     */
    @Headers({"Content-Type: application/json", "Accept: application/json"})//需要添加头
    @POST("record/book")
    Observable<BaseEntityT<Object>> recordBook(@Body RequestBody requestBody);

    @GET("device/deviceConfigParameters")
    Observable<BaseEntityT<DeviceConfigParamsEntity>> getDeviceConfigParams();

    @GET("app/version/check")
    Observable<BaseEntityT<VersionCheckEntity>> checkVersion(@Query("version") String version);

    @POST("userFeedBack")
    Observable<BaseEntityT<Object>> submitFeedback(@Body RequestBody requestBody);

    /**
     * Same request as login, but returns a Call for a blocking execute(), as the service's
     * synchronous relogin needs.
     */
    @GET("login/license")
    Call<BaseEntityT<LoginEntity>> loginSync(@Query("license") String license,
                                             @Query("appCode") String appCode,
                                             @Query("version") String version,
                                             @Query("sdkVersion") String sdkVersion);

    @GET("device/edgeconfig")
    Observable<BaseEntityT<EdgeConfigEntity>> getEdgeConfig(@Query("openId") String openId);

}
