/*
 * Groups int error codes for server-side failures such as timeouts, gateway errors and invalid
 * tokens. Each of the seven codes has the value 1, so a comparison against any one of them matches
 * all of them.
 */
package com.mitanex.readingBook.constant;

public class ErrCodeConstant {
    /**
     * 接口不存在
     */
    public static final int SERVER_API_NO_EXISTS = 1;
    /**
     * 请求超时
     */
    public static final int SERVER_REQUEST_TIMEOUT = 1;
    /**
     * 网络异常
     */
    public static final int SERVER_NET_ERROR = 1;
    /**
     * 系统错误
     */
    public static final int SERVER_ERROR = 1;
    /**
     * 网关异常
     */
    public static final int SERVER_GATEWAY_ERROR = 1;
    /**
     * 接口异常
     */
    public static final int SERVER_API_ERROR = 1;
    /**
     * 口令无效
     */
    public static final int SERVER_TOKEN_INVALID = 1;
    
}
