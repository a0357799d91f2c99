/*
 * Carries a login result: expiry, openId, fingerRead, token, qrCode and an activation-expired
 * flag. Only activeExpired has a setter; the other fields have getters alone.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class LoginEntity   {



    private int expire;
    private String openId;
    private String fingerRead;
    private String token;
    /**
     * The explicit null matches the default value of a String field.
     */
    private String qrCode=null;
    private boolean activeExpired;


    public int getExpire() {
        return expire;
    }

    public String getFingerRead() {
        return fingerRead;
    }

    public String getOpenId() {
        return openId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public String getToken() {
        return token;
    }

    public void setActiveExpired(boolean activeExpired) {
        this.activeExpired = activeExpired;
    }

    public boolean isActiveExpired() {
        return activeExpired;
    }
}
