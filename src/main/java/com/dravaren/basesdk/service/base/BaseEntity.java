/*
 * Base response holder with a status code, defaulting to -1, and a message.
 */
package com.dravaren.basesdk.service.base;

public class BaseEntity {
    protected int code = -1;
    protected String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
