/*
 * Entity type with no fields or methods; an instance carries no data.
 */
package com.dravaren.basesdk.service.basecloud.entity;

public class BookSaveReasonEntity {
}
