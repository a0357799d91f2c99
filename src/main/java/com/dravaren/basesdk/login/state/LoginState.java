/*
 * Holds login results in static fields shared across the process; LoginManager's login and
 * edge-config callbacks write them.
 */
package com.dravaren.basesdk.login.state;

public class LoginState {

    private static volatile String openId;
    private static String qrCode;
    private static String fingerRead;
    /**
     * Starts at -1 and becomes 0 only when login succeeds and the activation is not expired.
     */
    private static int status = -1;

    public static String getFingerRead() {
        return fingerRead;
    }

    public static void setFingerRead(String fingerRead) {
        LoginState.fingerRead = fingerRead;
    }

    public static String getQrCode() {
        return qrCode;
    }

    public static void setQrCode(String qrCode) {
        LoginState.qrCode = qrCode;
    }

    public static String getOpenId() {
        // Maps an unset openId to an empty string, so requests built from it never receive null.
        return openId == null ? "" : openId;
    }

    public static void setOpenId(String openId) {
        LoginState.openId = openId;
    }

    public static boolean isStatusOk() {
        return status == 0;
    }

    public static void setStatus(int status) {
        LoginState.status = status;
    }
}
