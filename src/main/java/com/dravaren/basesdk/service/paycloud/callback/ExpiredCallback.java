/*
 * Reports an activation time and a day limit, or an error code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

public interface ExpiredCallback {
    public void onExpiredCallback(String activeTime, int limitDays);

    void onFailure(int code, String message);
}
