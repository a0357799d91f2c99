/*
 * Declares the payment cloud operations: reading QR-code, goods and license info, creating an
 * order by goods id, starting the weChat and ali pay flows by key, and querying an order's state.
 * Every method returns void and reports through its own callback type. createOrder, weChatAppPay,
 * aliAppPay and aliScanCodePay share PreOrderCallback, while weChatScanCodePay uses
 * PayCodeOrderInfoCallback.
 */
package com.dravaren.basesdk.service.paycloud;

import com.dravaren.basesdk.service.base.IBaseService;
import com.dravaren.basesdk.service.paycloud.callback.GoodsInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.LicenseInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.OrderStateCallback;
import com.dravaren.basesdk.service.paycloud.callback.PayCodeOrderInfoCallback;
import com.dravaren.basesdk.service.paycloud.callback.PreOrderCallback;
import com.dravaren.basesdk.service.paycloud.callback.QRCodeInfoCallback;

public interface IPayCloudService extends IBaseService {


    void getQrCodeInfo(QRCodeInfoCallback qrCodeInfoCallback);

    void getLicenseInfo(LicenseInfoCallback licenseInfoCallback);

    void weChatAppPay(String key,PreOrderCallback preOrderCallback);

    void weChatScanCodePay(String key,PayCodeOrderInfoCallback codeOrderInfoCallback);

    void aliAppPay(String key,PreOrderCallback preOrderCallback);

    void aliScanCodePay(String key,PreOrderCallback preOrderCallback);

    void getOrderState(String key,OrderStateCallback orderStateCallback);

    void getQRCodeGoodsInfo(GoodsInfoCallback goodsInfoCallback);

    void createOrder(long goodsId,PreOrderCallback preOrderCallback);
}
