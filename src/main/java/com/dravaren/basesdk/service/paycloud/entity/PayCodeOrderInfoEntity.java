/*
 * Order response holder whose only content is a nested bean carrying a payment code URL.
 * getWeChatPayBack returns null when that bean was never filled.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class PayCodeOrderInfoEntity {

    private WeChatPayBackBean weChatPayBack;

    public WeChatPayBackBean getWeChatPayBack() {
        return weChatPayBack;
    }

    public static class WeChatPayBackBean {

        private String code_url;

        public String getCode_url() {
            return code_url;
        }
    }
}
