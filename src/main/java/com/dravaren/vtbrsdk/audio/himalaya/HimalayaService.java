/*
 * Looks up one track's audio URL over HTTP. getHimalayaAudio builds the query URL, enqueues an
 * asynchronous OkHttp call and parses the JSON envelope with Gson on the OkHttp thread. It then
 * posts one outcome to the callback on the main thread. The client and handler belong to each
 * instance, so cancelAll stops only calls started through that instance.
 */
package com.dravaren.vtbrsdk.audio.himalaya;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.vtbrsdk.BuildConfig;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @function 作用内容：喜马拉雅（第三方音频）单曲查询
 * GET {HIMALAYA_URL}api/content/getAudio?albumId=&name=&deviceId= ，回复 {code, msg, info:{audioUrl}}
 */
public class HimalayaService {
    /**
     * The 8-second limit covers the whole call, including connecting and reading the body. A
     * timeout arrives through onFailure.
     */
    private OkHttpClient client = new OkHttpClient.Builder()
            .callTimeout(8, TimeUnit.SECONDS)
            .build();
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public void getHimalayaAudio(String albumId, String trackId, String deviceId, HimalayaAudioCallback callback) {
        // The vt.server system property overrides the build-time host. HttpUrl.get throws
        // IllegalArgumentException for a malformed host, and it does so synchronously, in the
        // caller's thread.
        String host = System.getProperty("vt.server", BuildConfig.HIMALAYA_URL);
        HttpUrl url = HttpUrl.get(host).newBuilder()
                .addPathSegments("api/content/getAudio")
                .addQueryParameter("albumId", albumId)
                .addQueryParameter("name", trackId)
                .addQueryParameter("deviceId", deviceId)
                .build();
        client.newCall(new Request.Builder().url(url).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection errors, timeouts and cancellations all end up here. Each is reported
                // as CODE_CONNECT_EXCEPTION, with the exception message.
                mHandler.post(() -> callback.onGetAudioFail(HttpErrCode.CODE_CONNECT_EXCEPTION, e.getMessage()));
            }

            @Override
            public void onResponse(Call call, Response response) {
                BaseEntityT<HimalayaAudioEntity> entity = null;
                try {
                    // The body is read on the OkHttp thread. A read error, a missing or empty
                    // body, or a non-JSON body all leave entity null.
                    entity = new Gson().fromJson(response.body().string(),
                            new TypeToken<BaseEntityT<HimalayaAudioEntity>>() {}.getType());
                } catch (Exception e) {
                    // 非json回复，按解析错误处理
                }
                // Copied into a final local so that the lambda posted to the main thread can
                // capture it.
                final BaseEntityT<HimalayaAudioEntity> result = entity;
                mHandler.post(() -> {
                    if (result == null) {
                        // The HTTP status goes into the message, e.g. an HTML error page served
                        // with status 502 is reported as "http 502".
                        callback.onGetAudioFail(HttpErrCode.CODE_PARSE_EXCEPTION, "http " + response.code());
                    } else if (result.getCode() == 0 && result.getInfo() != null) {
                        callback.onGetAudioSuccess(result.getInfo());
                    } else {
                        callback.onGetAudioFail(result.getCode(), result.getMsg());
                    }
                });
            }
        });
    }

    public void cancelAll() {
        // Cancels both queued and running calls. Each cancelled call still reaches onFailure, so
        // its callback receives a connect-exception failure.
        client.dispatcher().cancelAll();
    }
}
