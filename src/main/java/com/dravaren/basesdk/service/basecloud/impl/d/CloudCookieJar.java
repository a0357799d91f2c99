/*
 * Connects OkHttp to the static CookieStore, so cookies are stored and returned by host name
 * alone, whatever the path, scheme or port of the URL.
 */
package com.dravaren.basesdk.service.basecloud.impl.d;

import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class CloudCookieJar implements CookieJar {
  public CloudCookieJar() {
  }

  @Override
  public List<Cookie> loadForRequest(HttpUrl url) {
    return CookieStore.loadCookies(url.host());
  }
  @Override
  public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
    CookieStore.saveCookies(url.host(), cookies);
  }
}
