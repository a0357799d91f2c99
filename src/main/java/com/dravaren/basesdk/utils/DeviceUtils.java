/*
 * Resolves a device identifier and a device brand string from Android build data and stored
 * preferences. getDeviceId prefers a custom id, which it writes into SharedPrefsUtils storage,
 * then any valid stored id, and otherwise derives one from the UdidType given to init: MAC
 * address, serial number, or MAC plus Android ID. init must have set udidType before getDeviceId
 * reaches derivation, because a switch on a null enum throws NullPointerException. A derived id is
 * returned but not stored here.
 */
package com.dravaren.basesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.utils.LogUtils;

import java.util.UUID;

public class DeviceUtils {
  private static final String TAG = "DeviceUtils";
  private static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
  /**
   * Cache for getVTDeviceID1, filled from preferences or a fresh random UUID on first use.
   */
  private static String uniqueID = null;
  private static UdidType udidType;

  /**
   * Sets a device id that replaces the stored one.
   *
   * @param customDeviceId 指定的对应的device id
   */
  public static void customizeDeviceID(String customDeviceId) {
    // Takes effect on the next getDeviceId call, which writes it to storage.
    DeviceUtils.customDeviceId = customDeviceId;
  }

  public static String getAPPLocalVersion(Context context) {

    PackageManager pm = context.getPackageManager();
    PackageInfo packageInfo = null;
    try {
      packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
      return packageInfo.versionName;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      // Returns null on any failure, not only when the package is missing.
      return null;
    } catch (Throwable e) {
    }
    return null;
  }

  private static String getAndroidID(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  @SuppressLint("MissingPermission") private static String getDeviceSN() {
    // Stays "unknown" when reading throws, such as a SecurityException from Build.getSerial on API
    // 26 and later without phone state permission.
    String serial = "unknown";
    try {
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        serial = Build.getSerial();
      } else {
        serial = Build.SERIAL;
      }
    } catch (Exception e) {
    }
    return serial;
  }

  private static String customDeviceId = null;

  public static String getDeviceId(Context context) {
    LogUtils.d(TAG, "deviceID=" + SharedPrefsUtils.getDeviceID(context));
    // Because setDeviceID only writes over an empty or sentinel value, a different stored id must
    // be removed first so the custom one replaces it.
    if (customDeviceId != null) {
      String id = SharedPrefsUtils.getDeviceID(context);
      if (!customDeviceId.equals(id)) {
        SharedPrefsUtils.removeDeviceID(context);
      }
      SharedPrefsUtils.setDeviceID(context, customDeviceId);
    }
    // A stored sentinel id reads as null, so derivation runs instead.
    if (SharedPrefsUtils.getDeviceID(context) != null) {
      return SharedPrefsUtils.getDeviceID(context);
    }

    return getDeviceIdByType(context, udidType);
  }

  private static String getDeviceIdByType(Context context, UdidType udidType) {
    String deviceId;
    switch (udidType) {
      case MAC_ADDRESS:
        deviceId = DeviceIdHelper.getMacAddress(context);
        break;
      case SERIAL_NUMBER:
        deviceId = getDeviceSN();
        break;
      default:
        // Example: MAC "aa:bb" and Android ID "123" give "aa:bb_123".
        deviceId = DeviceIdHelper.getMacAddress(context) + "_" + getAndroidID(context);
        break;
    }
    return deviceId;
  }

  private static String getVTDeviceID() {
    // Builds "35" plus seven digits, each a field length mod 10; a MODEL of "Pixel 4" (length 7)
    // contributes 7.
    String m_szAndroidID = "35" +
        Build.BOARD.length() % 10 + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 +
        Build.DEVICE.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
        Build.PRODUCT.length() % 10;
    String serial = null;
    try {
      serial = Build.class.getField("SERIAL").get(null).toString();
      // Combines the two strings' hashCodes as the high and low halves of a UUID.
      return new UUID(m_szAndroidID.hashCode(), serial.hashCode()).toString();
    } catch (Exception exception) {
      // fallback serial
      serial = "serial";
    }

    // Reached only when the reflective read throws, using "serial" as the second hash source.
    return new UUID(m_szAndroidID.hashCode(), serial.hashCode()).toString();
  }

  /**
   * Synchronized so concurrent first calls load or create one id; a new random UUID is persisted
   * with apply.
   */
  private static synchronized String getVTDeviceID1(Context context) {
    if (uniqueID == null) {
      SharedPreferences sharedPrefs =
          context.getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
      uniqueID = sharedPrefs.getString(PREF_UNIQUE_ID, null);
      if (uniqueID == null) {
        uniqueID = UUID.randomUUID().toString();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString(PREF_UNIQUE_ID, uniqueID);
        editor.apply();
      }
    }
    return uniqueID;
  }

  /**
   * Sets the udid type used to derive the device id.
   *
   * @param udidType udid type for get serial number of device
   */
  public static void init(UdidType udidType) {
    DeviceUtils.udidType = udidType;
  }

  private static String getDeviceModel() {
    // Example: "Pixel 4" becomes "pixel4".
    return Build.MODEL.replaceAll(" ", "").toLowerCase();
  }

  public static String getDeviceBrand() {
    // A custom brand set through setCustomDeviceBrand wins over all derivation.
    if (customDeviceBrand != null) {
      return customDeviceBrand;
    }
    // Example: brand "Google" and model "Pixel 4" give "google_pixel4" when isSupportFingerDd is
    // false; rk312x models use Build.ID in place of the brand.
    if (getDeviceModel().replaceAll(" ", "").toLowerCase().contains("rk312x")) {
      return isSupportFingerDd ? "DEMO_I6s" : Build.ID.replaceAll(" ", "").toLowerCase() + "_"
          + Build.MODEL.replaceAll(" ", "").toLowerCase();
    }
    return isSupportFingerDd ? "USB_A3"
        : Build.BRAND.replaceAll(" ", "").toLowerCase() + "_" + Build.MODEL.replaceAll(" ", "")
            .toLowerCase();
  }

  private static boolean isSupportFingerDd = false;

  private static String customDeviceBrand = null;

  public static void setCustomDeviceBrand(String customDeviceBrand) {
    DeviceUtils.customDeviceBrand = customDeviceBrand;
  }
}
