/*
 * Starts payments through the Alipay and WeChat SDKs, reached through one lazily created instance.
 * The Alipay path runs the blocking pay call on a new thread and posts the result map to a
 * Handler. That Handler wraps the map in a PayResult and calls the listener's success or failure
 * method. The WeChat path creates one static API object on first use, registers an app id, and
 * sends a request filled from a pre-order bean. That outcome is not reported back through this
 * class.
 */
package com.mitanex.readingBook.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;
import com.mitanex.readingBook.entity.PayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayUtils {
    public static final String TAG = "PayUtils";

    public static PayUtils getInstance() {
        return Instance.instance;
    }

    private static class Instance {
        private static PayUtils instance = new PayUtils();
    }

    public static final int SDK_PAY_FLAG = 1;

    //支付宝支付
    public void payAliPay(final String payInfo, final Activity activity, final IPayListener iPayListener) {
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must be called from a thread that has one, such as the main thread, and the callbacks
        // run there.
        final PayHandler handler = new PayHandler(activity, iPayListener);
        final Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // payV2 blocks until the payment flow ends, which is why it runs on the separate
            // thread started below.
            Map<String, String> result = alipay.payV2(payInfo, true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = result;
            // Hands the result back to the Handler's thread, so the listener is never called on
            // the pay thread.
            handler.sendMessage(msg);
        };

        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private class PayHandler extends Handler {

        private WeakReference<Activity> weakReference;
        private IPayListener payListener;

        public PayHandler(Activity activity, IPayListener payListener) {
            weakReference = new WeakReference<>(activity);
            this.payListener = payListener;

        }

        @Override
        public void handleMessage(Message msg) {
            // If the activity has been garbage-collected, the result is dropped and neither
            // listener method runs.
            if (weakReference == null || weakReference.get() == null) {
                return;
            }
            super.handleMessage(msg);
            if (msg.what == SDK_PAY_FLAG) {
                // The cast holds because the pay thread is the only sender of SDK_PAY_FLAG
                // messages, and it always attaches the result map.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                String resultInfo = payResult.getMemo();
                LogUtils.e(TAG, resultInfo);
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus为9000则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    if (payListener != null) {
                        payListener.paySuccess(payResult);
                    }
                } else {
                    if (payListener != null) {
                        payListener.payFailure(payResult);
                    }
                }
            }
        }
    }

    public interface IPayListener {
        void paySuccess(PayResult payResult);

        void payFailure(PayResult payResult);
    }

    public static final int PAY_WEIXIN = 1;
    public static final int PAY_ALIPAY = 2;


    public static final String WX_APP_ID = "YOUR_WX_APP_ID";
    private static IWXAPI iwxapi;

    public static final int PAY_CODE_ALIPAY = 4;
    public static final int PAY_CODE_WX = 3;

    //微信支付
    public void wxPay(Context context, PreOrderInfoEntity.WeChatPayBackBean bean) {
        // Created once with a null app id and kept statically, so later calls reuse it with the
        // context given on the first call.
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(context, null);
        }
        // The WX_APP_ID constant is used for registration only when the bean carries no app id.
        if (!TextUtils.isEmpty(bean.getAppId())) {
            iwxapi.registerApp(bean.getAppId());
        } else {
            iwxapi.registerApp(WX_APP_ID);
        }

        PayReq request = new PayReq();
        request.appId = bean.getAppId();
        request.partnerId = bean.getPartnerId();
        request.prepayId = bean.getPrepayId();
        request.packageValue = bean.getPackageX();
        request.nonceStr = bean.getNonceStr();
        request.timeStamp = bean.getTimeStamp();
        request.sign = bean.getSign();
        // This method reports nothing back; no IPayListener is involved in the WeChat path.
        iwxapi.sendReq(request);
    }

}
