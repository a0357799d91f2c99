/*
 * Adapts RxJava responses wrapped in BaseEntityT into two callbacks. onSuccess receives the
 * response when its code is 0, together with the time elapsed since subscription. onFailure
 * receives either the server's nonzero code and message, or a thrown error mapped to an
 * HttpErrCode value. Subclasses supply both callbacks, and the timing depends on onSubscribe
 * running before onNext.
 */
package com.dravaren.basesdk.network.base;

import android.accounts.NetworkErrorException;
import android.net.ParseException;

import com.google.gson.JsonParseException;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.service.base.BaseEntityT;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.concurrent.TimeoutException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> implements Observer<BaseEntityT<T>> {

    private static final String TAG = BaseObserver.class.getSimpleName();

    /**
     * Wall-clock millis recorded at subscription; stays 0 until onSubscribe runs.
     */
    private long startAtMillis = 0;
    private long endAtMills = 0;

    /**
     * Checks the error types in order and the first match wins. For example, a
     * SocketTimeoutException maps to 122, and any unlisted type maps to 120. msg is null when the
     * exception has no message.
     */
    private void handleThrowable(final Throwable e) {
        int code = HttpErrCode.CODE_ERR_BASE;
        String msg = e.getMessage();
        if (e instanceof HttpException) {
            code = HttpErrCode.CODE_HTTP_EXCEPTION; //均视为网络错误
        } else if (e instanceof JsonParseException
                || e instanceof JSONException
                || e instanceof ParseException) {
            code = HttpErrCode.CODE_PARSE_EXCEPTION;   //均视为解析错误
        } else if(e instanceof ConnectException) {
            code = HttpErrCode.CODE_CONNECT_EXCEPTION;   //均视为连接错误
        } else if(e instanceof TimeoutException || e instanceof SocketTimeoutException) {
            code = HttpErrCode.CODE_TIMEOUT_EXCEPTION;   //均视为网络超时
        } else if(e instanceof NetworkErrorException) {
            code = HttpErrCode.CODE_NETWORK_ERROR_EXCEPTION;   //均视为网络错误
        } else if(e instanceof UnknownHostException) {
            code = HttpErrCode.CODE_UNKNOWN_HOST_EXCEPTION;   //均视为未知主机错误
        } else if(e instanceof SSLHandshakeException) {
            code = HttpErrCode.CODE_SSL_HANDSHAKE_EXCEPTION;   //均视为握手错误
        }else {
            code = HttpErrCode.CODE_ERR_BASE;   // 未知错误
        }
        LogUtils.d(TAG,"code:"+ code + " msg:" + msg );
        onFailure(code, msg);

    }

    /**
     * Wall-clock time of subscription in millis, or 0 before onSubscribe.
     */
    public long getStartAtMillis() {
        return startAtMillis;
    }

    @Override
    public void onError(Throwable e) {
        handleThrowable(e);
    }

    @Override
    public void onSubscribe(Disposable d) {
        startAtMillis = System.currentTimeMillis();
    }

    @Override
    public void onNext(BaseEntityT<T> t) {
        endAtMills = System.currentTimeMillis();
        // Example: subscribed at 1000 ms and received at 1250 ms with code 0, so onSuccess gets
        // rttTime 250.
        if (t.getCode() == 0) {
            onSuccess(t, endAtMills - startAtMillis);
        } else {
            // Server codes pass through unchanged, so the values here come from the response and
            // not from HttpErrCode.
            onFailure(t.getCode(), t.getMsg());
        }
    }

    /**
     * Nothing happens on completion; results are delivered only from onNext and onError.
     */
    @Override
    public void onComplete() {

    }

    /**
     * success
     *
     * @param tBaseEntity data
     */
    protected abstract void onSuccess(BaseEntityT<T> tBaseEntity, long rttTime);

    /**
     * error
     *
     * @param code errorCode
     * @param msg  errorMsg
     */
    protected abstract void onFailure(int code, String msg);
}
