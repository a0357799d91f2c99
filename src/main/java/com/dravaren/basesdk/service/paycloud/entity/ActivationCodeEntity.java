/*
 * Mutable holder for an activation-code record, with getters and setters only. No field is checked
 * or computed, so any field never set keeps its Java default: 0 for numbers and null for strings.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class ActivationCodeEntity {

    /**
     * Stored as a String, so no date parsing happens here; the text keeps whatever format the
     * source used.
     */
    private String activeTime;
    /**
     * The ids here are long, whereas LicenseInfoEntity stores its ids as int.
     */
    private long appId;
    private String cardNum;
    private String createTime;
    private long id;
    /**
     * Together with activeTime, this matches the two parameters that
     * ExpiredCallback.onExpiredCallback receives.
     */
    private int limitDays;
    private String qrCodeId;
    private long recordId;
    /**
     * A plain counter; the class enforces no limit on it.
     */
    private int useCount;

    public String getActiveTime() {
        return activeTime;
    }

    public long getAppId() {
        return appId;
    }

    public String getCardNum() {
        return cardNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public int getLimitDays() {
        return limitDays;
    }

    public String getQrCodeId() {
        return qrCodeId;
    }

    public long getRecordId() {
        return recordId;
    }

    public int getUseCount() {
        return useCount;
    }

    public void setActiveTime(String activeTime) {
        this.activeTime = activeTime;
    }

    public void setAppId(long appId) {
        this.appId = appId;
    }

    public void setCardNum(String cardNum) {
        this.cardNum = cardNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLimitDays(int limitDays) {
        this.limitDays = limitDays;
    }

    public void setQrCodeId(String qrCodeId) {
        this.qrCodeId = qrCodeId;
    }

    public void setRecordId(long recordId) {
        this.recordId = recordId;
    }

    public void setUseCount(int useCount) {
        this.useCount = useCount;
    }
}
