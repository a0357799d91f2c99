package com.dravaren.basesdk.service.basecloud.callback;

import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;

/**
 * Result of login. Success yields a LoginEntity, and failure gives a code and message.
 */
public interface LoginCallback {

    /**
     * 用户登录成功
     *
     * @param authEntity 用户信息
     */
    void onLoginSuccess(LoginEntity authEntity);

    /**
     * 用户登录失败
     *
     * @param code    错误码
     * @param message 错误信息
     */
    void onLoginFail(int code, String message);
}
