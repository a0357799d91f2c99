/*
 * Contract for an SDK login component: initialize with a context, license key and callback, query
 * readiness, and release.
 */
package com.dravaren.basesdk.login;

import android.content.Context;

import com.dravaren.basesdk.api.InitializeCallback;

public interface LoginApi {

    public boolean isInitialized();

    public void init(final Context context, String licenseKey, final InitializeCallback callback);

    public void release();

}
