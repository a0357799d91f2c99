/*
 * Receives the result of a log upload: either an error code and message, or the response entity
 * and a time value.
 */
package com.dravaren.basesdk.service.log.callback;

import com.dravaren.basesdk.service.base.BaseEntityT;

public interface UploadLogCallback {

    public void onFailure(int code,String message);

    public void onSuccess(BaseEntityT<Object> baseObject,long time);
}
