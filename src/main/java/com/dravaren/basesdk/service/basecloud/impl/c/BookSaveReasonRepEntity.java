/*
 * Carries an open id, an ISBN and a reason string, each filled by its own setter with no checks on
 * the value.
 */
package com.dravaren.basesdk.service.basecloud.impl.c;

public class BookSaveReasonRepEntity {
  private String openId;
  private String isbn;
  private String reason;

  public void setIsbn(String isbn) { this.isbn = isbn; }
  public void setOpenId(String openId) { this.openId = openId; }
  public void setReason(String reason) { this.reason = reason; }
}
