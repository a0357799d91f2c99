/*
 * An empty class with no fields or methods, so its instances carry no data.
 */
package com.dravaren.basesdk.service.paycloud.entity;

public class OrderDetailsEntity {
}
