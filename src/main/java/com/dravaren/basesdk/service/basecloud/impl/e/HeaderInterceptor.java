/*
 * OkHttp interceptor that reads both header values from CookieStore on every call, so a changed
 * token applies to the next request. The original request is left as is, and a rebuilt copy goes
 * down the chain.
 */
package com.dravaren.basesdk.service.basecloud.impl.e;

import com.dravaren.basesdk.service.basecloud.impl.d.CookieStore;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

// 为请求加上 token 和 Cookie 头
public class HeaderInterceptor implements Interceptor {

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request().newBuilder()
      .addHeader("token", CookieStore.getToken())
      .addHeader("Cookie", CookieStore.getCookiesHeader())
      .build();
    return chain.proceed(request);
  }
}
