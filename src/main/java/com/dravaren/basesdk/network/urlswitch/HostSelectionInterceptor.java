/*
 * OkHttp interceptor that retries a failed call against another host for one service tag.
 * intercept sends the request once. While no usable response comes back, it advances the shared
 * host index in UrlGenerator, rebuilds the URL from UrlGenerator.getServiceHost(tag) and tries
 * again. Only the final attempt lets a failure or unsuccessful response through. retryCount sets
 * how many extra attempts follow the first.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.text.TextUtils;

import com.dravaren.vtbrsdk.utils.LogUtils;

import java.io.IOException;

import javax.net.ssl.SSLHandshakeException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HostSelectionInterceptor implements Interceptor {
    private static final String TAG = HostSelectionInterceptor.class.getSimpleName();
    /**
     * Service alias handed to UrlGenerator.getServiceHost to pick the host for each retry.
     */
    private volatile String tag;

    private int retryCount = 3;//默认重试次数

    public HostSelectionInterceptor(String tag){
        this.tag = tag;
    }

    // Returns null when the request fails or the response is unsuccessful; SSL handshake errors are rethrown,
    // and on the last try the unsuccessful response or the error itself is handed on
    private Response doRequest(Chain chain, Request request, boolean last) throws IOException {
        Response t_response = null;
        try {
            t_response = chain.proceed(request);
            if (!t_response.isSuccessful() && !last){
                t_response.close();
                t_response = null;
            }
        } catch (Exception e) {
            if(e instanceof SSLHandshakeException || last){
                throw e;
            }
            LogUtils.e(TAG,e.getLocalizedMessage());
        }
        return t_response;
    }

    /**
     * Rewrites only scheme, host and port, keeping path and query. If getServiceHost gives an
     * empty host, or the new URL cannot be applied (for example when parsing yields null), the
     * request is returned unchanged. UrlGenerator's index is static, so a switch here also moves
     * the host for every other service tag.
     */
    private Request switchHost(boolean isSwitch,Request request){
        if(isSwitch){
            UrlGenerator.switchHost();
        }
        request.url().host();
        String t_newHost = UrlGenerator.getServiceHost(tag);
        if(TextUtils.isEmpty(t_newHost)){
            return request;
        }else {
            HttpUrl newUrl = HttpUrl.parse(t_newHost);
            HttpUrl t_newUrl;
            try {
                t_newUrl = request.url().newBuilder().scheme(newUrl.scheme()).host(newUrl.host()).port(newUrl.port()).build();
            } catch (Exception e) {
                return request;
            }
            return request.newBuilder()
                    .url(t_newUrl)
                    .build();
        }
    }
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request t_request = chain.request();
        // The first attempt keeps the original URL, even if it differs from the current generated
        // host.
        Response t_response = doRequest(chain,t_request,retryCount < 0);
        int t_tryCount = 0;
        // With retryCount 3, tryCount goes from 1 to 4, so up to four retries follow the first
        // attempt and only the fourth passes last as true. A negative retryCount marks the first
        // attempt as last and skips the loop.
        while ((t_response == null) && t_tryCount++ <= retryCount){
            t_request = switchHost(true,t_request);
            t_response = doRequest(chain,t_request,t_tryCount > retryCount);
        }
        return t_response;
    }

    public void setRetryCount(int retryCount){
        this.retryCount = retryCount;
    }
}
