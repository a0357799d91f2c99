/*
 * Adds a "token" header and a "Cookie" header to every outgoing OkHttp request, with values read
 * from the base cloud service looked up through VTServiceManager on each call, then passes the
 * rebuilt request down the chain.
 */
package com.dravaren.basesdk.service.paycloud.impl.interceptor;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PayInterceptor implements Interceptor {

  @Override public Response intercept(Chain chain) throws IOException {

    // The service is fetched per request, so each call sends whatever token and cookie string it
    // holds at that moment.
    IBaseCloudService service=
        VTServiceManager.getService(IBaseCloudService.class);


    Request originalRequest = chain.request();
    // addHeader appends, so a request that already carries either header ends up with two values
    // for it.
    Request newRequest = originalRequest.newBuilder()
        .addHeader("token", service.getToken())
        .addHeader("Cookie",service.getCookiesHeader())
        .build();
    return chain.proceed(newRequest);
    }
  }
