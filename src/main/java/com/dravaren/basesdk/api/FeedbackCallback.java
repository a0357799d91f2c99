package com.dravaren.basesdk.api;

/**
 * 反馈的回调
 * @deprecated 请使用{@link com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback}代替
 */
@Deprecated
public interface FeedbackCallback extends com.dravaren.basesdk.service.basecloud.callback.FeedbackCallback{

}
