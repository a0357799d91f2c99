/*
 * Mutable holder for a device license record, with accessors only. appId and id are int here,
 * while ActivationCodeEntity uses long for the same names, so values above Integer.MAX_VALUE
 * cannot be held.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class LicenseInfoEntity {
    private String activeTime;
    private int appId;
    /**
     * Spelled createdTime, unlike createTime in ActivationCodeEntity; each name has to match its
     * own source field.
     */
    private String createdTime;
    private String deviceId;
    private int id;
    private int limitDays;
    private String model;
    /**
     * A bare int; this class defines no meaning for its values.
     */
    private int state;

    public String getActiveTime() {
        return activeTime;
    }

    public int getAppId() {
        return appId;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getId() {
        return id;
    }

    public int getLimitDays() {
        return limitDays;
    }

    public String getModel() {
        return model;
    }

    public int getState() {
        return state;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLimitDays(int limitDays) {
        this.limitDays = limitDays;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setState(int state) {
        this.state = state;
    }
}
