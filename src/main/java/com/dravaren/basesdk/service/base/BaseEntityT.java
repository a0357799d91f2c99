/*
 * Adds two typed payloads, data and info, to the base code and message.
 */
package com.dravaren.basesdk.service.base;

public class BaseEntityT<T> extends BaseEntity {
    private T data;
    private T info;

    public T getData() {
        return data;
    }

    public T getInfo() {
        return info;
    }
}
