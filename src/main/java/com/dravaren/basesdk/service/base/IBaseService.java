/*
 * Module lifecycle contract: start with an Android Context, stop, and report a version string.
 */
package com.dravaren.basesdk.service.base;

import android.content.Context;

public interface IBaseService {
    /**
     * 启动
     */
    void start(Context context);

    /**
     * 停止
     */
    void stop();

    /**
     * 模块版本
     *
     * @return 返回模块版本字符串
     */
    String getVersion();
}
