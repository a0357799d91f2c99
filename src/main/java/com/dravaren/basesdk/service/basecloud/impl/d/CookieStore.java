/*
 * Keeps the latest cookies received for each host in a process-wide static map guarded by one
 * lock, and a token stored apart from it. Each save replaces that host's whole list. The first
 * host ever saved becomes the primary host, and getCookiesHeader renders its cookies as a Cookie
 * header value.
 */
package com.dravaren.basesdk.service.basecloud.impl.d;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;

public class CookieStore {

  private static final Object LOCK = new Object();
  private static Map<String, List<Cookie>> cookiesByHost = new HashMap<>();
  /**
   * Set by the first saveCookies call and never reset, not even by clearCookies, which only
   * empties the map.
   */
  private static String primaryHost = null;

  private static volatile String token = null;

  static void saveCookies(String host, List<Cookie> cookies) {
    synchronized (LOCK) {
      if (primaryHost == null) {
        primaryHost = host;
      }
      List<Cookie> cls = cookiesByHost.get(host);
      if (cls != null) {
        cookiesByHost.remove(host);
      }
      // Replaces rather than merges, so cookies missing from the newest response are dropped for
      // that host.
      cookiesByHost.put(host, cookies);
    }
  }

  public static String getCookiesHeader() {
    synchronized (LOCK) {
      String host = primaryHost;
      // Before any save the host is null. HashMap accepts a null key, so this yields an empty list
      // and an empty header. Taking LOCK again inside loadCookies is allowed because synchronized
      // is reentrant.
      List<Cookie> list = loadCookies(host);
      if (list.isEmpty()) return "";
      return toHeaderString(list);
    }
  }

  public static String getToken() {
    if (token == null) return "";
    return token;
  }

  public static void setToken(String tk) {
    token = tk;
  }

  static List<Cookie> loadCookies(String host) {
    synchronized (LOCK) {
      List<Cookie> list = cookiesByHost.get(host);
      if (list == null) {
        list = new ArrayList<>();
      }
      return list;
    }
  }

  public static void clearCookies() {
    synchronized (LOCK) {
      cookiesByHost.clear();
    }
  }

  private static String toHeaderString(List<Cookie> cookies) {
    StringBuilder sb = new StringBuilder();
    for (int i = 0, size = cookies.size(); i < size; ++i) {
      if (i > 0) {
        sb.append("; ");
      }
      Cookie cookie = cookies.get(i);
      // Only name=value pairs are joined, e.g. a=1 and b=2 give "a=1; b=2". Attributes such as
      // path or expiry are left out.
      sb.append(cookie.name()).append('=').append(cookie.value());
    }
    return sb.toString();
  }
}
