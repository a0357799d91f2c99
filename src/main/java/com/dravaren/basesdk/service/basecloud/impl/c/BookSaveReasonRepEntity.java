package com.dravaren.basesdk.service.basecloud.impl.c;

public class BookSaveReasonRepEntity {
  private String openId;
  private String isbn;
  private String reason;

  public void onStart(String url) { isbn = url; }
  public void onSuccess(String url) { openId = url; }
  public void onError(String url) { reason = url; }
}
