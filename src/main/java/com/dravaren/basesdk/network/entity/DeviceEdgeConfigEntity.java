/*
 * Holds a single URL string, huibenUrl, read and written through its getter and setter.
 */
package com.dravaren.basesdk.network.entity;

public class DeviceEdgeConfigEntity {

    private String huibenUrl;

    public String getHuibenUrl() {
        return huibenUrl;
    }

    public void setHuibenUrl(String huibenUrl) {
        this.huibenUrl = huibenUrl;
    }
}
