/*
 * Holds int result codes for payment: 0x00010001 to 0x00010003 for failure, logout and success,
 * and 1002 for login from another device.
 */
package com.mitanex.readingBook.constant;

public class PayConstants {
    /**
     * 退出登录
     */
    public static int PAY_BACK_TO_LOGINOUT = 0x00010002;
    /**
     * 支付失败
     */
    public static int PAY_BACK_TO_PAY_FAILURE = 0x00010001;
    /**
     * 支付成功
     */
    public static int PAY_BACK_TO_PAY_SUCCESS = 0x00010003;
    /**
     * 其他设备登录
     */
    public static int ERROR_CODE_OTHER_DEVICE_LOGIN = 1002;

}
