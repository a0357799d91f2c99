/*
 * Read-only goods record holding a numeric id and a text description, exposed through getters.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class GoodsInfoEntity {

    private long id;
    private String desc;

    public long getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }
}
