package com.dravaren.basesdk.api;

/**
 * 版本检测的回调
 * @deprecated 请使用{@link com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback}代替
 */
@Deprecated
public interface VersionCheckCallback extends com.dravaren.basesdk.service.basecloud.callback.VersionCheckCallback{
}
