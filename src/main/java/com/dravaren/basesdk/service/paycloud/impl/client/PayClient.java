/*
 * Builds one Retrofit-backed PayApi and wraps each of its calls with the inherited observe method,
 * handing PayCloudService Observables to subscribe to. The OkHttpClient is configured once in the
 * constructor; that one instance carries every request and is the client whose queue cancelAll
 * walks.
 */
package com.dravaren.basesdk.service.paycloud.impl.client;

import com.dravaren.basesdk.network.base.ObjectLoader;
import com.dravaren.basesdk.network.urlswitch.UrlGenerator;
import com.dravaren.basesdk.network.urlswitch.VTUrlManager;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.api.PayApi;
import com.dravaren.basesdk.service.paycloud.impl.interceptor.PayInterceptor;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class PayClient extends ObjectLoader {
    /**
     * Kept as a field so cancelAll can reach its dispatcher.
     */
    private OkHttpClient httpClient;
    private PayApi payApi;
    private Retrofit retrofit;

    public PayClient() {
        // The 15-second callTimeout bounds a whole call, PayInterceptor is applied to every
        // request, and OkHttp retries connection failures by itself.
        OkHttpClient.Builder builder = new OkHttpClient.Builder().callTimeout(15L, TimeUnit.SECONDS).addInterceptor(new PayInterceptor()).retryOnConnectionFailure(true);
        // The builder is handed over under the "client" key before build(), so whatever is
        // configured on it there becomes part of httpClient; changes to the builder after build
        // would not reach this client.
        VTUrlManager.getInstance().with("client", builder);
        this.httpClient = builder.build();
        // It is resolved with the same "client" key. Retrofit rejects a base URL whose path does
        // not end in a slash, so this value must end in one for the relative PayApi paths.
        String baseUrl = UrlGenerator.getServiceHost("client");
        // RxJava2CallAdapterFactory lets PayApi methods return Observables, and Gson turns JSON
        // response bodies into BaseEntityT objects.
        this.retrofit = new Retrofit.Builder().baseUrl(baseUrl).client(this.httpClient).addCallAdapterFactory(RxJava2CallAdapterFactory.create()).addConverterFactory(GsonConverterFactory.create()).build();
        this.payApi = this.retrofit.create(PayApi.class);
    }

    public Observable<BaseEntityT<ActivationCodeEntity>> queryQrCodeInfo() {
        // Each wrapper passes the raw PayApi Observable through the inherited observe and returns
        // what observe gives back.
        return observe(this.payApi.queryQrCodeInfo());
    }

    public Observable<BaseEntityT<GoodsInfoEntity>> queryGoodsInfo() {
        return observe(this.payApi.queryGoodsInfo());
    }

    public Observable<BaseEntityT<PayOrderStatusEntity>> queryOrderState(String orderId) {
        return observe(this.payApi.queryOrderState(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliScanCodePay(String orderId) {
        return observe(this.payApi.aliScanCodePay(orderId));
    }

    public Observable<BaseEntityT<PayCodeOrderInfoEntity>> weChatScanCodePay(String orderId) {
        return observe(this.payApi.weChatScanCodePay(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(String orderId) {
        return observe(this.payApi.aliAppPay(orderId));
    }

    public Observable<BaseEntityT<PreOrderInfoEntity>> weChatAppPay(String orderId) {
        return observe(this.payApi.weChatAppPay(orderId));
    }

    public Observable<BaseEntityT<LicenseInfoEntity>> queryLicenseInfo() {
        return observe(this.payApi.queryLicenseInfo());
    }

    // Orders are always created for a single item.
    public Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(long goodsID) {
        // For example, createOrder(42) sends goodsId=42 and goodsCount=1.
        return observe(this.payApi.createOrder(goodsID, 1));
    }

    // Cancels the calls still waiting in the dispatcher queue.
    public void cancelAll() {
        OkHttpClient okHttpClient = this.httpClient;
        // HttpClient is assigned in the constructor, so this guard returns early only if the field
        // was never set.
        if (okHttpClient == null) {
            return;
        }
        // QueuedCalls returns a snapshot list, so cancelling while iterating does not disturb the
        // dispatcher's own queue.
        for (Call call : okHttpClient.dispatcher().queuedCalls()) {
            call.cancel();
        }
    }
}
