/*
 * Receives the PreOrderInfoEntity from createOrder and three of the pay methods, or the failure
 * code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.PreOrderInfoEntity;

public interface PreOrderCallback {
    public void onPreOrderSuccess(PreOrderInfoEntity preOrderInfoEntity);

    public void onPreOrderFailure(int code, String message);
}
