/*
 * Reads each uncompressed text response without consuming it and parses it as a BaseEntity. When
 * the code is 1001 and no other thread is refreshing, it logs in again synchronously through the
 * cloud service. It then rebuilds the request with the token and Cookie header now held in
 * CookieStore, and returns the retried response in place of the first one.
 */
package com.dravaren.basesdk.service.basecloud.impl.e;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.service.base.BaseEntity;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.impl.d.CookieStore;

import java.io.EOFException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.UnsupportedCharsetException;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;

// 响应 code 为 1001 时重新登录，并带上新的 token 和 Cookie 重发请求
public class TokenRefreshInterceptor implements Interceptor {
  private final static String TAG = "b";
  private final static Charset DEFAULT_CHARSET = Charset.forName("UTF-8");

  /**
   * Only the thread that flips this from false to true refreshes and retries. Other threads that
   * see 1001 meanwhile get their original response back.
   */
  private final AtomicBoolean refreshing = new AtomicBoolean(false);

  @Override
  public Response intercept(Chain chain) throws IOException {
    Request request = chain.request();
    Response result = chain.proceed(request);

    String body = readBody(result);
    boolean isTokenExpired = isTokenExpired(body);
    if (isTokenExpired && refreshing.compareAndSet(false, true)) {
      LogUtils.d(TAG, "自动刷新Token,然后重新请求数据");
      refreshToken();
      // Old token and Cookie headers are removed first, so the retry carries only the values
      // CookieStore holds after the re-login.
      request = chain.request().newBuilder()
        .removeHeader("token")
        .removeHeader("Cookie")
        .addHeader("token", CookieStore.getToken())
        .addHeader("Cookie", CookieStore.getCookiesHeader())
        .build();
      refreshing.set(false);
      // The first response is released before the chain proceeds a second time.
      result.close();
      return chain.proceed(request);
    } else {
      return result;
    }
  }
  private String readBody(Response response) throws IOException {
    ResponseBody responseBody = response.body();
    // contentLength is -1 when the length is unknown, so only a declared length of zero skips
    // decoding below.
    long contentLength = responseBody.contentLength();
    boolean compressed = isCompressed(response.headers());
    // A compressed body yields null. Gson maps a null string to null, so the code of a default
    // BaseEntity decides the result.
    if (!compressed) {
      BufferedSource source = responseBody.source();
      source.request(Long.MAX_VALUE); // Buffer the entire body
      Buffer buffer = source.buffer();
      Charset charset = DEFAULT_CHARSET;
      MediaType contentType = responseBody.contentType();
      if (contentType != null) {
        try {
          // Uses the charset parameter of Content-Type if present, otherwise UTF-8.
          charset = contentType.charset(charset);
        } catch (UnsupportedCharsetException e) {
          return null;
        }
      }

      if (!isPlainText(buffer)) {
        return null;
      }

      String body = null;
      if (contentLength != 0) {
        // Reading from a clone leaves the buffered bytes in place, so whoever reads the returned
        // response still gets the full body.
        body = buffer.clone().readString(charset);
      }
      return body;
    }
    return null;
  }
  /**
   * For example, a body of {"code":1001} gives true. Malformed JSON is caught and leaves the
   * default entity.
   */
  private boolean isTokenExpired(String body) {
    BaseEntity evt = new BaseEntity();
    try {
      Gson gg = new Gson();
      BaseEntity parsed = gg.fromJson(body, BaseEntity.class);
      if (parsed != null) {
        evt = parsed;
      }
    } catch (JsonParseException e1) {
      e1.printStackTrace();
    }
    return evt.getCode() == 1001;
  }

  private void refreshToken() {
    Log.w(TAG, "refreshToken");
    IBaseCloudService bs = VTServiceManager.getService(IBaseCloudService.class);
    if (bs != null) {
      bs.reLoginSync();
    }
  }

  private boolean isCompressed(Headers headers) {
    String contentEncoding = headers.get("Content-Encoding");
    // A missing header or "identity" in any letter case counts as uncompressed. "gzip" counts as
    // compressed.
    return contentEncoding != null && !contentEncoding.equalsIgnoreCase("identity");
  }

  private static boolean isPlainText(Buffer buffer) {
    try {
      Buffer prefix = new Buffer();
      // Looks at up to 64 bytes and at most 16 code points. A tab or newline passes, but a NUL
      // byte marks the body as binary.
      long byteCount = buffer.size() < 64 ? buffer.size() : 64;
      buffer.copyTo(prefix, 0, byteCount);
      for (int i = 0; i < 16; i++) {
        if (prefix.exhausted()) break;
        int codePoint = prefix.readUtf8CodePoint();
        if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
          return false;
        }
      }
      return true;
    } catch (EOFException e) {
      return false; // Truncated UTF-8 sequence.
    }
  }
}
