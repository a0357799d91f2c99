package com.mitanex.readingBook;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitanex.readingBook";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.0.0";
  // Fields from default config.
  public static final boolean VT_SAVELOG = true;
  public static final String LICENSE = "";
  public static final String UDID_TYPE = "DRAVAREN_ID";
  public static final int LAUNCH_MODE = 1;
  public static final boolean HAS_U3D = true;
  public static final String ABOUT_URL = "http://docs.example/index/index/articleinfo?id=3";
  public static final boolean SUPPORT_BOOK_SEARCH = false;
  public static final String HISTORY_URL = "http://docs.example/index/index/articleinfo?id=2";
  public static final String APP_LABEL = "图书馆Ai伴读";
  public static final String HELPCENTER_URL = "http://docs.example/index/index/articleinfo?id=4";
}
