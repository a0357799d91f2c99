/*
 * Retrofit interface for a multipart POST to the saveLog path, relative to the base URL set in
 * LogService. One overload takes one ready-made part; the other takes a map from part name to
 * body.
 */
package com.dravaren.basesdk.service.log.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ILogService {

    @Multipart
    @POST("saveLog")
    Observable<BaseEntityT<Object>> uploadLog(@Part MultipartBody.Part file);

    @Multipart
    @POST("saveLog")
    Observable<BaseEntityT<Object>> uploadLog(@PartMap Map<String, RequestBody> params);

}
