/*
 * Finger detection modes; getCode gives the int handed to the SDK, and the codes skip 2.
 */
package com.dravaren.vtbrsdk.recognize;

public enum FingerDetectMode {
    Hit(0,"绝对击中不返回近邻"),
    NearByVertical(1,"垂直方向近邻"),
    Near(3,"任意方向近邻");

    FingerDetectMode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    private int code;
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
