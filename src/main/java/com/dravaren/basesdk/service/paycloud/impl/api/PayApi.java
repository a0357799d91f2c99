/*
 * Retrofit interface describing the pay cloud HTTP endpoints, each returning an RxJava Observable
 * of a BaseEntityT wrapper around one entity type. Paths are relative to the base URL that
 * PayClient gives Retrofit. Every argument is sent as a URL query parameter, even on POST
 * requests, so no request body is built.
 */
package com.dravaren.basesdk.service.paycloud.impl.api;

import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface PayApi {
    @POST("payment/aliAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliAppPay(@Query("orderId") String orderId);

    @POST("payment/aliCodePay")
    Observable<BaseEntityT<PreOrderInfoEntity>> aliScanCodePay(@Query("orderId") String orderId);

    @POST("payment/createOrder")
    Observable<BaseEntityT<PreOrderInfoEntity>> createOrder(@Query("goodsId") long goodsId, @Query("goodsCount") int goodsCount);

    @POST("app/getAppLicenseInfo")
    Observable<BaseEntityT<LicenseInfoEntity>> queryLicenseInfo();

    @POST("app/getQrCodeGoodsInfo")
    Observable<BaseEntityT<GoodsInfoEntity>> queryGoodsInfo();

    @POST("payment/getOrderState")
    Observable<BaseEntityT<PayOrderStatusEntity>> queryOrderState(@Query("orderId") String orderId);

    /**
     * The only GET endpoint; every other method here uses POST.
     */
    @GET("app/getQrCodeInfo")
    Observable<BaseEntityT<ActivationCodeEntity>> queryQrCodeInfo();

    @POST("payment/wxAppPay")
    Observable<BaseEntityT<PreOrderInfoEntity>> weChatAppPay(@Query("orderId") String orderId);

    /**
     * It takes the same orderId as aliScanCodePay but maps its response to a different entity
     * type.
     */
    @POST("payment/wxCodePay")
    Observable<BaseEntityT<PayCodeOrderInfoEntity>> weChatScanCodePay(@Query("orderId") String orderId);
}
