/*
 * Carries a book id and a security id, both set only through the constructor.
 */
package com.dravaren.basesdk.service.basecloud.impl.c;

public class BookFingerDataRepEntity {
  private int bookId;
  private String securityId;

  public BookFingerDataRepEntity(int bookId, String securityId) {
    this.bookId = bookId;
    this.securityId = securityId;
  }
}
