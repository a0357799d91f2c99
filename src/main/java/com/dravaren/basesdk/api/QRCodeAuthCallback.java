package com.dravaren.basesdk.api;

/**
 * 账户扫码授权
 * @deprecated 请使用{@link com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback}代替
 */
@Deprecated
public interface QRCodeAuthCallback extends com.dravaren.basesdk.service.basecloud.callback.QRCodeAuthCallback{

}
