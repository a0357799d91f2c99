/*
 * Builds one OkHttp client and one Retrofit proxy for ILogService per instance, and turns File
 * objects into multipart upload requests. The client builder is handed to VTUrlManager under the
 * "client" key before it is built, and UrlGenerator supplies the base URL for the same key. Each
 * upload Observable is passed through ObjectLoader's observe before it is returned, so callers
 * only need to subscribe.
 */
package com.dravaren.basesdk.service.log.impl.apiservice;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.basecloud.impl.e.HeaderInterceptor;
import com.dravaren.basesdk.service.log.impl.api.ILogService;

import io.reactivex.Observable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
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

public class LogService extends ObjectLoader {
    private static final String TAG = "LogService";
    private ILogService mLogService;

    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;

    public LogService() {
        // callTimeout limits a whole call, including any retries, to 15 seconds;
        // retryOnConnectionFailure lets OkHttp retry after connection problems.
        OkHttpClient.Builder okHttpBuilder = new OkHttpClient.Builder()
                .callTimeout(15, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true)
                .addInterceptor(new HeaderInterceptor());

        // Must run before build(), because an OkHttpClient that is already built does not see
        // later changes to its builder.
        VTUrlManager.getInstance().with("client", okHttpBuilder);

        mOkHttpClient = okHttpBuilder.build();

        // Domain api
        String hostUrl = UrlGenerator.getServiceHost("client");

        // Retrofit needs a base URL here. Responses are parsed by Gson into BaseEntityT and
        // delivered as RxJava 2 Observables.
        mRetrofit = new Retrofit.Builder().baseUrl(hostUrl).client(mOkHttpClient)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        mLogService = mRetrofit.create(ILogService.class);
    }

    public void cancelAll() {
        if (mOkHttpClient == null) {
            return;
        }

        // Only calls still queued in the dispatcher are cancelled; calls already in flight keep
        // running.
        for (Call call : mOkHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }

    public Observable<BaseEntityT<Object>> uploadLog(List<File> fileList) {
        Map<String, RequestBody> map = new HashMap<String, RequestBody>();
        for (File file : fileList) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
            // Retrofit builds the part header as form-data; name="KEY", so this key also inserts a
            // filename. For app.log the header becomes name="app.log"; filename="app.log". Files
            // with the same name share one key, so a later file replaces an earlier one in the
            // map.
            map.put(file.getName() + "\"; filename=\"" + file.getName(), requestBody);
        }
        return observe(mLogService.uploadLog(map));
    }

    public Observable<BaseEntityT<Object>> uploadLog(File file) {
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        // The part name is always "file", and the filename is the file's own name.
        MultipartBody.Part body = MultipartBody.Part.createFormData("file", file.getName(), requestBody);
        return observe(mLogService.uploadLog(body));
    }
}
