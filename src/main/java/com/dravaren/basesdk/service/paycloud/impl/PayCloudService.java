/*
 * Exposes the pay cloud operations of IPayCloudService as callback-style calls over a single
 * PayClient. Each request method asks the client for an Observable, subscribes an anonymous
 * BaseObserver to it, and forwards the outcome to the caller's listener. On success the listener
 * gets the data payload of the response wrapper; on failure it gets the code and message. The
 * PayClient is built when the service object is created, so start has nothing to set up, and stop
 * cancels through the same client that every request here uses. A null listener is allowed: the
 * request is still subscribed, but its result is dropped.
 */
package com.dravaren.basesdk.service.paycloud.impl;

import android.content.Context;

import com.dravaren.basesdk.network.base.BaseObserver;
import com.dravaren.basesdk.service.base.BaseEntityT;
import com.dravaren.basesdk.service.paycloud.IPayCloudService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;
import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;
import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.dravaren.basesdk.service.paycloud.impl.client.PayClient;

public class PayCloudService implements IPayCloudService {
    /**
     * Created once per service instance and shared by every request method, so the dispatcher
     * queue that stop clears holds calls from all of them.
     */
    private PayClient mPayService = new PayClient();

    @Override
    public void start(Context context) {
    }

    @Override
    public void stop() {
        // The client is not shut down, so request methods called after stop still go through the
        // same client.
        this.mPayService.cancelAll();
    }

    @Override
    public void getQRCodeGoodsInfo(final GoodsInfoCallback listener) {
        // A fresh observer is subscribed on each call, so overlapping calls each report to their
        // own listener.
        this.mPayService.queryGoodsInfo().subscribe(new BaseObserver<GoodsInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<GoodsInfoEntity> baseEntity, long requestTimeCost) {
                GoodsInfoCallback goodsInfoCallback = listener;
                // A null listener is accepted: the request still runs, and this check only drops
                // the result.
                if (goodsInfoCallback != null) {
                    goodsInfoCallback.onGetGoodsInfoSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                GoodsInfoCallback goodsInfoCallback = listener;
                if (goodsInfoCallback != null) {
                    goodsInfoCallback.onGetGoodsInfoFail(code, msg);
                }
            }
        });
    }

    @Override
    public void getQrCodeInfo(final QRCodeInfoCallback listener) {
        // This query takes no arguments of its own, like the goods and license queries.
        this.mPayService.queryQrCodeInfo().subscribe(new BaseObserver<ActivationCodeEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<ActivationCodeEntity> baseEntity, long requestTimeCost) {
                QRCodeInfoCallback qRCodeInfoCallback = listener;
                if (qRCodeInfoCallback != null) {
                    // This callback uses goods-style method names but receives an
                    // ActivationCodeEntity.
                    qRCodeInfoCallback.onGetGoodInfoSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                QRCodeInfoCallback qRCodeInfoCallback = listener;
                if (qRCodeInfoCallback != null) {
                    qRCodeInfoCallback.onGetGoodInfoFail(code, msg);
                }
            }
        });
    }

    @Override
    public void getLicenseInfo(final LicenseInfoCallback listener) {
        // The same subscribe-and-forward pattern as the goods query, with a LicenseInfoEntity
        // payload.
        this.mPayService.queryLicenseInfo().subscribe(new BaseObserver<LicenseInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<LicenseInfoEntity> baseEntity, long requestTimeCost) {
                LicenseInfoCallback licenseInfoCallback = listener;
                if (licenseInfoCallback != null) {
                    licenseInfoCallback.onGetLicenseInfoSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                LicenseInfoCallback licenseInfoCallback = listener;
                if (licenseInfoCallback != null) {
                    licenseInfoCallback.onGetLicenseInfoFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void getOrderState(String orderId, final OrderStateCallback listener) {
        // The orderId is passed as-is to the orderId query parameter, with no null or empty check
        // at this level.
        this.mPayService.queryOrderState(orderId).subscribe(new BaseObserver<PayOrderStatusEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PayOrderStatusEntity> baseEntity, long requestTimeCost) {
                OrderStateCallback orderStateCallback = listener;
                if (orderStateCallback != null) {
                    orderStateCallback.onGetOrderStateSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                OrderStateCallback orderStateCallback = listener;
                if (orderStateCallback != null) {
                    orderStateCallback.onGetOrderStateFail(code, msg);
                }
            }
        });
    }

    @Override
    public void aliAppPay(String orderId, final PreOrderCallback listener) {
        // AliAppPay, weChatAppPay, aliScanCodePay and createOrder all report through
        // PreOrderCallback, so the callback alone does not tell a listener which of them produced
        // the result.
        this.mPayService.aliAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntity, long requestTimeCost) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void weChatAppPay(String orderId, final PreOrderCallback listener) {
        this.mPayService.weChatAppPay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntity, long requestTimeCost) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void aliScanCodePay(String orderId, final PreOrderCallback listener) {
        this.mPayService.aliScanCodePay(orderId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntity, long requestTimeCost) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderFailure(code, msg);
                }
            }
        });
    }

    @Override
    public void weChatScanCodePay(String orderId, final PayCodeOrderInfoCallback listener) {
        // Unlike aliScanCodePay, this path yields a PayCodeOrderInfoEntity delivered through
        // PayCodeOrderInfoCallback.
        this.mPayService.weChatScanCodePay(orderId).subscribe(new BaseObserver<PayCodeOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PayCodeOrderInfoEntity> baseEntity, long requestTimeCost) {
                PayCodeOrderInfoCallback payCodeOrderInfoCallback = listener;
                if (payCodeOrderInfoCallback != null) {
                    payCodeOrderInfoCallback.onPayCodeOrderInfoSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                PayCodeOrderInfoCallback payCodeOrderInfoCallback = listener;
                if (payCodeOrderInfoCallback != null) {
                    payCodeOrderInfoCallback.onPayCodeOrderInfoFail(code, msg);
                }
            }
        });
    }

    @Override
    public void createOrder(long goodsId, final PreOrderCallback listener) {
        // The quantity is fixed by PayClient, so createOrder(7, listener) posts goodsId=7 and
        // goodsCount=1, and the resulting PreOrderInfoEntity arrives through the same callback as
        // the pay methods.
        this.mPayService.createOrder(goodsId).subscribe(new BaseObserver<PreOrderInfoEntity>() {
            @Override
            protected void onSuccess(BaseEntityT<PreOrderInfoEntity> baseEntity, long requestTimeCost) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderSuccess(baseEntity.getData());
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                PreOrderCallback preOrderCallback = listener;
                if (preOrderCallback != null) {
                    preOrderCallback.onPreOrderFailure(code, msg);
                }
            }
        });
    }

    @Override
    public String getVersion() {
        // A constant string that does not depend on the server or on the client configuration.
        return "1.0";
    }
}
