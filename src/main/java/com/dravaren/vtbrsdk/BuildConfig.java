package com.dravaren.vtbrsdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.dravaren.vtbrsdk";
  /**
   * @deprecated APPLICATION_ID is misleading in libraries. For the library package name use LIBRARY_PACKAGE_NAME
   */
  @Deprecated
  public static final String APPLICATION_ID = "com.dravaren.vtbrsdk";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 30400;
  public static final String VERSION_NAME = "3.4.0";
  // Fields from build type: release
  public static final boolean VT_SAVELOG = true;
  public static final String HIMALAYA_URL = "http://api.ximalaya.com/ximalayaos-picture-book/";
  public static final int SERVER_TYPE = 0;
}
