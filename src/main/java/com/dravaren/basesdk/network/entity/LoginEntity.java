/*
 * Holds login result values: a QR code string, a token, an int expire value, an openId, an int
 * fingerRead value and an activeExpired flag.
 */
package com.dravaren.basesdk.network.entity;

public class LoginEntity {


    private String qrCode=null;
    private String token;
    private int expire;
    private String openId;
    private int fingerRead;

    private boolean activeExpired;


    public int getExpire() {
        return expire;
    }


    public int getFingerRead() {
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


    public boolean isActiveExpired() {
        return activeExpired;
    }

    /**
     * activeExpired is the only field with a setter, so it alone can be changed after the object
     * is filled.
     */
    public void setActiveExpired(boolean activeExpired) {
        this.activeExpired = activeExpired;
    }
}
