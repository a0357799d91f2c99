/*
 * Reports whether SDK initialisation succeeded, or failed with a code and a message.
 */
package com.dravaren.vtbrsdk.listener;

public interface IInitializeListener {

    // SDK初始化成功回调
    void onInitSuccess();

    // SDK初始化失败回调
    void onInitFail(int errCode, String errMsg);
}
