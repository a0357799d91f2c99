/*
 * Retrofit endpoint for the recognition host: posts a caller-built multipart body, sends the two
 * previous-position floats as query parameters and emits the wrapped recognition result.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;

import io.reactivex.Observable;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface RecognizeApi {

    @POST("recognize")
    Observable<BaseEntityT<RecognizeEntity>> recognize(@Body RequestBody requestBody,
                                                       @Query("lastPreX") float lastPreX,
                                                       @Query("lastPreY") float lastPreY);


}
