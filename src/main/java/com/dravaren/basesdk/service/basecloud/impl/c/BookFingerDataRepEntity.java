package com.dravaren.basesdk.service.basecloud.impl.c;

public class BookFingerDataRepEntity {
  private int bookId;
  private String securityId;

  public BookFingerDataRepEntity(int responseCode, String msg) {
    this.bookId = responseCode;
    this.securityId = msg;
  }
}
