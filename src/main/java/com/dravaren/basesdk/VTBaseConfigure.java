/*
 * Holds process-wide static SDK settings: device brand and device ID overrides passed straight to
 * DeviceUtils, a finger flag, and the UDID type that DeviceUtils.init reads in
 * VTBaseSDKManager.attach and VTBaseSDKManagerExt.initialize, so the type must be set before those
 * run.
 */
package com.dravaren.basesdk;

import com.dravaren.basesdk.common.UdidType;
import com.dravaren.basesdk.utils.DeviceUtils;

public class VTBaseConfigure {

    public static boolean fingerDdEnable = true;
    /**
     * Defaults to DRAVAREN_ID when setUdidType is never called.
     */
    private static UdidType udidType = UdidType.DRAVAREN_ID;

    public static void customizeDeviceBrand(String deviceName) {
        DeviceUtils.setCustomDeviceBrand(deviceName);
    }

    public static void customizeDeviceID(String deviceID) {
        DeviceUtils.customizeDeviceID(deviceID);
    }

    public static UdidType getUdidType() {
        return udidType;
    }

    public static boolean isFingerDdEnable() {
        return VTBaseSDKManager.getInstance().isFingerDdEnable();
    }

    /**
     * @param enable true为开启 false为关闭
     */
    public static void setFingerDdEnable(boolean enable) {
        fingerDdEnable = enable;
    }

    /**
     * 必须在调用{@link VTBaseSDKManagerExt#initialize(Context)}前设置
     */
    public static void setUdidType(UdidType type) {
        udidType = type;
    }

}
