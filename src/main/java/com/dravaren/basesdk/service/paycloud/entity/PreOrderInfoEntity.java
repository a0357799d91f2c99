/*
 * Holds what a pre-order request returns: the order id, the total amount, and payment-start data
 * in two forms. That data is either the single aliPayBack string or the nested WeChatPayBackBean.
 * Only the nested bean carries a Gson annotation, so every other field binds by its exact field
 * name.
 */
package com.dravaren.basesdk.service.paycloud.entity;

import com.google.gson.annotations.SerializedName;

public class PreOrderInfoEntity {

    private String aliPayBack;
    private String orderId;
    /**
     * Typed as Object, so its JSON shape is not fixed. With Gson it may arrive as a String, a
     * Double, a map, a list or null.
     */
    private Object payOrderId;
    /**
     * Stored as a double, with no currency or unit held alongside it.
     */
    private double totalAmount;
    private WeChatPayBackBean weChatPayBack;

    public String getAliPayBack() {
        return aliPayBack;
    }

    public String getOrderId() {
        return orderId;
    }

    public Object getPayOrderId() {
        return payOrderId;
    }

    public double getTotalAmount() {
        return totalAmount;
    }

    public WeChatPayBackBean getWeChatPayBack() {
        return weChatPayBack;
    }

    public void setAliPayBack(String aliPayBack) {
        this.aliPayBack = aliPayBack;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPayOrderId(Object payOrderId) {
        this.payOrderId = payOrderId;
    }

    public void setTotalAmount(double totalAmount) {
        this.totalAmount = totalAmount;
    }

    public void setWeChatPayBack(WeChatPayBackBean weChatPayBack) {
        this.weChatPayBack = weChatPayBack;
    }

    /**
     * Static nested class, so Gson can create it without an outer PreOrderInfoEntity instance.
     */
    public static class WeChatPayBackBean {

        private String appid;
        private String noncestr;
        /**
         * package is a Java keyword and cannot be a field name, so the JSON key "package" is
         * mapped onto packageX.
         */
        @SerializedName("package")
        private String packageX;
        private String partnerid;
        private String prepayid;
        private String sign;
        /**
         * Kept as a String even though it holds a time, so it is passed on exactly as received.
         */
        private String timestamp;

        /**
         * The accessors use camel case (getAppId, getNonceStr and so on), while the fields keep
         * the lowercase JSON names that Gson binds to. Renaming a field breaks parsing; renaming
         * an accessor does not.
         */
        public String getAppId() {
            return appid;
        }

        public String getNonceStr() {
            return noncestr;
        }

        public String getPackageX() {
            return packageX;
        }

        public String getPartnerId() {
            return partnerid;
        }

        public String getPrepayId() {
            return prepayid;
        }

        public String getSign() {
            return sign;
        }

        public String getTimeStamp() {
            return timestamp;
        }

        public void setAppId(String appid) {
            this.appid = appid;
        }

        public void setNonceStr(String noncestr) {
            this.noncestr = noncestr;
        }

        public void setPackageX(String packageX) {
            this.packageX = packageX;
        }

        public void setPartnerId(String partnerid) {
            this.partnerid = partnerid;
        }

        public void setPrepayId(String prepayid) {
            this.prepayid = prepayid;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }

        public void setTimeStamp(String timestamp) {
            this.timestamp = timestamp;
        }
    }
}
