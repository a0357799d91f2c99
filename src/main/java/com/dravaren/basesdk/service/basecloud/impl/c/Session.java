package com.dravaren.basesdk.service.basecloud.impl.c;

public class Session {
  public Session(int responseCode, String msg) {
  }
}
