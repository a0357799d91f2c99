/*
 * Reads the wlan0 hardware address through NetworkInterface and formats it as lowercase hex. It
 * falls back to DEFAULT_MAC when the interface or its address is missing, or when the lookup
 * throws.
 */
package com.dravaren.basesdk.utils;

import android.content.Context;

import java.net.NetworkInterface;

public class DeviceIdHelper {
  // Android 6.0 以上 WifiInfo 返回的固定地址 02:00:00:00:00:00
  private static final String DEFAULT_MAC = "020000000000";

  /**
   * 读取 wlan0 的 MAC 地址，12 位十六进制，无分隔符
   */
  public static String getMacAddress(Context context) {
    try {
      NetworkInterface wlan = NetworkInterface.getByName("wlan0");
      byte[] mac = wlan == null ? null : wlan.getHardwareAddress();
      if (mac == null || mac.length == 0) {
        return DEFAULT_MAC;
      }
      StringBuilder sb = new StringBuilder();
      for (byte b : mac) {
        // %02x prints a signed byte in its unsigned two-digit form, e.g. byte -1 gives ff, so a
        // six-byte address yields twelve characters.
        sb.append(String.format("%02x", b));
      }
      return sb.toString();
    } catch (Exception e) {
      e.printStackTrace();
      return DEFAULT_MAC;
    }
  }
}
