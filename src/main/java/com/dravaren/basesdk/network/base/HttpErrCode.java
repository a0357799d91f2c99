/*
 * Defines SDK error codes and one message: 311 for an activation past its trial period, and
 * 120–127 for request failures that BaseObserver maps from exceptions.
 */
package com.dravaren.basesdk.network.base;

public class HttpErrCode {
    public final static int CODE_QRCODE_OVERDUE_ERROR = 311;
    public static final String MSG_QRCODE_OVERDUE_ERROR = "此授权码已过试用期";
    public static final int CODE_ERR_BASE = 120;        //  基础错误码
    public static final int CODE_CONNECT_EXCEPTION = 121;      //  网络连接异常
    public static final int CODE_TIMEOUT_EXCEPTION = 122;      //  网络超时
    public static final int CODE_NETWORK_ERROR_EXCEPTION = 123;        //  网络错误
    public static final int CODE_UNKNOWN_HOST_EXCEPTION = 124;     //  未知主机错误
    public static final int CODE_PARSE_EXCEPTION = 125;        //  解析错误
    public static final int CODE_HTTP_EXCEPTION = 126;         //  HTTP错误
    public static final int CODE_SSL_HANDSHAKE_EXCEPTION = 127;  //  握手异常

    /**
     * True for each of the eight codes 120–127. The non-short-circuit | on booleans binds tighter
     * than || but gives the same result, so 125 yields true and 311 yields false.
     */
    public static boolean  isHttpErr(int code){
      return   code == CODE_ERR_BASE ||
        code == CODE_CONNECT_EXCEPTION ||
        code == CODE_TIMEOUT_EXCEPTION |
        code == CODE_NETWORK_ERROR_EXCEPTION |
        code == CODE_UNKNOWN_HOST_EXCEPTION |
        code == CODE_PARSE_EXCEPTION |
        code == CODE_HTTP_EXCEPTION |
        code == CODE_SSL_HANDSHAKE_EXCEPTION
      ;
    }

}
