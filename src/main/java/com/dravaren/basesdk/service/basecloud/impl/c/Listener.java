package com.dravaren.basesdk.service.basecloud.impl.c;

public class Listener {
  public void onStart(String url) {}
  public void onSuccess(String url) {}
  public void onError(String url) {}
}
