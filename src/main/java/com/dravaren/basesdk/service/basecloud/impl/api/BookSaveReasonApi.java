/*
 * Retrofit endpoint that posts a save-reason request object as the request body and emits the
 * server's wrapped reply; the relative path resolves against the base URL of whichever Retrofit
 * instance creates it.
 */
package com.dravaren.basesdk.service.basecloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.c.BookSaveReasonRepEntity;

import io.reactivex.Observable;

import retrofit2.http.Body;
import retrofit2.http.POST;

public interface BookSaveReasonApi {

    @POST("user/book/saveReason")
    Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(
            @Body BookSaveReasonRepEntity dataEntity);

}
