/*
 * Receives the ActivationCodeEntity from getQrCodeInfo, despite its goods-info method names, or
 * the failure code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.ActivationCodeEntity;

public interface QRCodeInfoCallback {
    public void onGetGoodInfoSuccess(ActivationCodeEntity activationCodeEntity);

    public void onGetGoodInfoFail(int code, String message);
}
