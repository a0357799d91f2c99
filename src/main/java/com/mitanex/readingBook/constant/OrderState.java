/*
 * Maps order and request outcomes to an int code plus a Chinese and an English message. Codes
 * 30000 to 30005 cover order and authorization-code outcomes, and codes from 1 to 14 cover general
 * request, API and gateway failures; no two constants share a code. getOrderState turns a received
 * code back into a constant, and the public setters change the constant itself, so any change is
 * seen everywhere in the process.
 */
package com.mitanex.readingBook.constant;

/**
 * 1、30001 支付订单异常；2、30003 授权码无效；3、30000 订单不存在；4、30002 该批次授权码暂无对应商品；5、30004 该授权码暂不支持续费功能；6、30005 订单重复；
 * 
 */
public enum OrderState {

    ANORMAL(30001, "支付订单异常", "Abnormal payment order"), INVALID_CODE(30003, "授权码无效", "Invalid authorization code"), NOT_EXIST(30000, "订单不存在 ", "Order does not exist"), NO_PRODUCT(
            30002, "该批次授权码暂无对应商品", "There is no corresponding product for this batch of authorization code"), NO_SUPPORT(30004, "该授权码暂不支持续费功能",
                    "The authorization code does not support the continuous fee function"), REPEAT(30005, "订单重复", "Repeat orders are not allowed"),

    ERROR(1, "错误", "Error"), REQUEST_TIMEOUT(2, "请求超时", "Request timeout"), NET_ERR(3, "系统通讯异常", "Net error"), API_NO_EXISTS(4, "接口不存在", "API NO EXISTS"), API_ERR(5, "接口异常",
                            "API error"), TOO_MANY_EXCEP(6, "查询结果不唯一", "TOO MANY Exception"), API_DISABLE(7, "接口不可用", "API DISABLE"), SYSTEM_ERR(10, "系统繁忙，请稍候再试",
                                    "System is busy, please try again later"), API_NOT_SUPPORTED(11, "接口请求方式不对", "API Not Supported"), GATEWAY_UP_ERR(12, "下游系统繁忙，请稍候再试",
                                            "Up System is busy, please try again later"), GATEWAY_INNER_ERR(13, "网关内部异常，请稍候再试",
                                                    "gateway inner error, please try again later"), API_TASK_RUNNING(14, "任务正在进行中", "task is running.");

    /**
     * These fields are not final, and the setters below overwrite them on the single shared
     * instance of each constant.
     */
    private int code;
    private String cnMsg;
    private String enMsg;

    private OrderState(int code, String cnMsg, String enMsg) {
        this.code = code;
        this.cnMsg = cnMsg;
        this.enMsg = enMsg;
    }

    public int getCode() {
        return code;
    }

    /**
     * Changing a code also changes what getOrderState finds, and it can leave two constants with
     * the same code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getCnMsg() {
        return cnMsg;
    }

    public void setCnMsg(String cnMsg) {
        this.cnMsg = cnMsg;
    }

    public String getEnMsg() {
        return enMsg;
    }

    public void setEnMsg(String enMsg) {
        this.enMsg = enMsg;
    }

    /**
     * Scans values() in declaration order and returns the first constant whose code matches, or
     * null when none does; for example 30005 gives REPEAT and 8 gives null, so callers must check
     * the result for null.
     */
    public static OrderState getOrderState(int code) {
        for (OrderState t : OrderState.values()) {
            if (t.getCode() == code) {
                return t;
            }
        }
        return null;
    }
}
