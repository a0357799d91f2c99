/*
 * Stores device id, license, app code and last log upload time in one private preferences file.
 * The device id is write-once: setDeviceID only writes when no id or the invalid sentinel is
 * stored, and getDeviceID reports the sentinel as null, so replacing a real id requires
 * removeDeviceID first. Every write uses apply, which commits to disk asynchronously.
 */
package com.dravaren.basesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefsUtils {
  private static final String FILE_NAME = "dravaren";
  private static final String KEY_UPLOAD_LOG = "uploadlog";
  private static final String KEY_LICENSE = "license";
  private static final String KEY_DEVICE_ID = "deviceId";
  private static final String KEY_APPCODE = "appCode";
  /**
   * Stored id treated as absent by both getDeviceID and setDeviceID.
   */
  private static final String INVALID_DEVICE_ID = "020000000000";

  public static void setDeviceID(Context context, String deviceId) {
    SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    String id = preferences.getString(KEY_DEVICE_ID, null);
    // Any other stored id, including a different valid one, blocks the write.
    if (id == null || isDeviceIdInvalid(id)) {
      preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();
    }
  }

  public static String getDeviceID(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    String deviceId = preferences.getString(KEY_DEVICE_ID, null);
    // A null stored value also returns null, since it does not equal the sentinel.
    if(isDeviceIdInvalid(deviceId)){
      return null;
    }
    return deviceId;
  }

  private static boolean isDeviceIdInvalid(String deviceId) {
    return INVALID_DEVICE_ID.equals(deviceId);
  }

  public static void removeDeviceID(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().remove(KEY_DEVICE_ID).apply();
  }

  public static long getUploadLogTime(Context context) {
    // Application context and plain context open the same file by name, so getters and setters see
    // the same values.
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    // Returns this fixed default until a time has been written.
    return preferences.getLong(KEY_UPLOAD_LOG, 1575606784L);
  }

  public static void setUploadLogTime(Context context, long uploadLogTime) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putLong(KEY_UPLOAD_LOG, uploadLogTime).apply();
  }

  public static void setLicense(Context context, String license) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putString(KEY_LICENSE, license).apply();
  }

  public static String getLicense(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    // Null when no license has been stored.
    return preferences.getString(KEY_LICENSE,null);
  }

  public static void setAppCode(Context context, String appCode) {
    SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    preferences.edit().putString(KEY_APPCODE, appCode).apply();
  }

  public static String getAppCode(Context context) {
    SharedPreferences preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    return preferences.getString(KEY_APPCODE,null);
  }

}
