/*
 * Receives the PayCodeOrderInfoEntity from weChatScanCodePay, or the failure code and message if
 * the request fails.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PayCodeOrderInfoEntity;

public interface PayCodeOrderInfoCallback {
    public void onPayCodeOrderInfoSuccess(PayCodeOrderInfoEntity payCodeOrderInfoEntity);

    public void onPayCodeOrderInfoFail(int code, String message);
}
