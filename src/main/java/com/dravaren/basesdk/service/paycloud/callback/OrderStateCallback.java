/*
 * Receives the PayOrderStatusEntity from getOrderState, or the failure code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PayOrderStatusEntity;

public interface OrderStateCallback {
    public void onGetOrderStateSuccess(PayOrderStatusEntity payOrderStatusEntity);

    public void onGetOrderStateFail(int code,String message);
}
