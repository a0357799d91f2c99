/*
 * Shared string tag constants, one each for client, client BRS and cloud.
 */
package com.dravaren.basesdk.service.base;

public class ServiceTag {
    public static final String TAG_CLIENT = "client";
    public static final String TAG_CLIENT_BRS = "client_brs";
    /**
     * 云端交互模块日志标签
     */
    public static final String TAG_CLOUD = "cloud";
}
