/*
 * Reports whether SDK initialization succeeded, or failed with a code and message.
 */
package com.dravaren.basesdk.api;

/**
 * 初始化的回调
 */
public interface InitializeCallback {

    void onInitSuccess();

    void onInitFail(int code, String msg);
}
