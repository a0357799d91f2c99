/*
 * Holds one value, huibenUrl, as a plain string with a direct getter and setter and no validation.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class EdgeConfigEntity   {


    private String huibenUrl;

    public String getHuibenUrl() {
        return huibenUrl;
    }

    public void setHuibenUrl(String huibenUrl) {
        this.huibenUrl = huibenUrl;
    }
}
