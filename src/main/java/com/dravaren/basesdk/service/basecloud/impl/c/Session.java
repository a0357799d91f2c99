package com.dravaren.basesdk.service.basecloud.impl.c;

public class Session {
  private int bookId;
  private String securityId;

  public Session(int responseCode, String msg) {
    this.bookId = responseCode;
    this.securityId = msg;
  }
}
