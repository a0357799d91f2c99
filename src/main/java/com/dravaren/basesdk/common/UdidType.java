/*
 * Enumerates the identifier sources that can be chosen when obtaining a Udid.
 */
package com.dravaren.basesdk.common;

/**
 * 获取Udid类型
 */
public enum UdidType {

    MAC_ADDRESS,
    SERIAL_NUMBER,
    DRAVAREN_ID
}
