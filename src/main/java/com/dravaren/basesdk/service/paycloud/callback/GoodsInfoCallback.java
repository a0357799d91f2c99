/*
 * Receives the GoodsInfoEntity from getQRCodeGoodsInfo, or the failure code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.GoodsInfoEntity;

public interface GoodsInfoCallback {
    public void onGetGoodsInfoSuccess(GoodsInfoEntity goodsInfoEntity);

    public void onGetGoodsInfoFail(int code, String message);
}
