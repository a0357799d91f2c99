package com.dravaren.basesdk.service.basecloud.callback;

/**
 * Result of userFeedBack. Success has no payload, and failure gives a code and message.
 */
public interface FeedbackCallback {

    /**
     * 提交反馈信息成功
     */
    void onFeedbackSuccess();

    /**
     * 提交反馈信息失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onFeedbackFail(int code, String message);
}
