/*
 * Builds one OkHttp client and Retrofit instance for the "cloud" service key at construction and
 * exposes the save-reason call as an Observable passed through the inherited observe(). api and
 * client are set only in the constructor. cancelAll works on that same client, so it reaches only
 * requests issued through this instance.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.basesdk.network.base.HttpEventListener;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.BookSaveReasonEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.BookSaveReasonApi;
import com.dravaren.basesdk.service.basecloud.impl.c.BookSaveReasonRepEntity;
import com.dravaren.basesdk.service.basecloud.impl.e.HeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.e.TokenRefreshInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class BookSaveReasonService extends ObjectLoader {

    private Retrofit retrofit;
    private BookSaveReasonApi api;
    private OkHttpClient client;


    public BookSaveReasonService() {
        // callTimeout bounds the whole call, including connecting, retries and reading the
        // response, to 8 seconds.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new TokenRefreshInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);
        // The URL manager receives the builder before build(), so whatever it configures for the
        // "cloud" key becomes part of the client; changes made after build() would not.
        VTUrlManager.getInstance().with("cloud", builder);
        client = builder.build();

        // Retrofit rejects a base URL that does not end with a slash, so construction fails if the
        // host returned for "cloud" lacks one.
        String ServerUrl = UrlGenerator.getServiceHost("cloud");

        retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(BookSaveReasonApi.class);
    }

    /**
     * Nothing is validated here; Gson omits null fields by default, so a null argument is left out
     * of the JSON body.
     */
    public Observable<BaseEntityT<BookSaveReasonEntity>> saveBookReason(String openId, String isbn, String reason) {
        BookSaveReasonRepEntity dataEntity = new BookSaveReasonRepEntity();
        dataEntity.setOpenId(openId);
        dataEntity.setIsbn(isbn);
        dataEntity.setReason(reason);
        return observe(api.saveBookReason(dataEntity));
    }

    public void cancelAll() {
        if (client == null) {
            return;
        }
        // Only calls still waiting in the dispatcher queue are cancelled; calls already running
        // are not touched.
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }
}
