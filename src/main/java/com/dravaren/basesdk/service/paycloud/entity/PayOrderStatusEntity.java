/*
 * Holds an order id and a result string for an order-state query. result is free text, and this
 * class defines no fixed set of values for it.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class PayOrderStatusEntity {

    private String result;
    private String orderId;

    public String getOrderId() {
        return orderId;
    }

    public String getResult() {
        return result;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
