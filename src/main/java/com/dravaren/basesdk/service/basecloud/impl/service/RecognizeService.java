/*
 * Builds a client for the "client_brs" host and sends recognition requests. recognize() packs the
 * image and extra text fields into one multipart form and passes it, with the previous
 * coordinates, to RecognizeApi through the inherited observe(). Client and api are created once in
 * the constructor, and cancelAll() acts on that same client.
 */
package com.dravaren.basesdk.service.basecloud.impl.service;

import com.dravaren.basesdk.network.base.HttpEventListener;
import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.entity.RecognizeEntity;
import com.dravaren.basesdk.service.basecloud.impl.api.RecognizeApi;
import com.dravaren.basesdk.service.basecloud.impl.e.HeaderInterceptor;
import com.dravaren.basesdk.service.basecloud.impl.e.TokenRefreshInterceptor;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RecognizeService extends ObjectLoader {
    private Retrofit retrofit;
    private RecognizeApi api;
    private OkHttpClient client;

    public RecognizeService() {
        // Same 8-second whole-call timeout, interceptors and event listener factory as the
        // save-reason client, but configured for a different host key.
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .callTimeout(8, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(new TokenRefreshInterceptor())
                .eventListenerFactory(HttpEventListener.FACTORY);
        // Applied before build() so URL-manager settings for "client_brs" become part of the
        // client.
        VTUrlManager.getInstance().with("client_brs", builder);
        client = builder.build();

        String ServerUrl = UrlGenerator.getServiceHost("client_brs");
        retrofit = new Retrofit.Builder()
                .baseUrl(ServerUrl)
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        api = retrofit.create(RecognizeApi.class);
    }

    public Observable<BaseEntityT<RecognizeEntity>> recognize(HashMap<String, String> params
            , byte[] image, float lastPreX, float lastPreY) {
        MultipartBody.Builder builderAPI = new MultipartBody.Builder();
        // The image part is named by the current epoch milliseconds plus .jpg and is always the
        // first part of the form.
        String imageName = System.currentTimeMillis()+".jpg";
        RequestBody body = RequestBody.create(MediaType.parse("image/jpg"), image);
        builderAPI.setType(MultipartBody.FORM).addFormDataPart("image", imageName, body);

        // Extra fields follow the image in HashMap iteration order, which is unspecified; params
        // must be non-null, and each entry becomes one text part.
        for (Map.Entry m : params.entrySet()) {
            builderAPI.addFormDataPart((String) m.getKey(), (String)m.getValue());
        }
        MultipartBody requestBody = builderAPI.build();

        return observe(api.recognize(requestBody, lastPreX, lastPreY));
    }


    public void cancelAll() {
        if (client == null) {
            return;
        }
        // Only queued calls are cancelled; ones already executing keep running.
        for (Call call : client.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

}
