/*
 * Static setters and getters that pass SDK configuration into other holders: UDID type, device ID,
 * brand and finger detection go to VTBaseConfigure, the files root path goes to PathUtils, and the
 * cache size goes to StorageUtils. None of them keeps any state of its own.
 */
package com.dravaren.vtbrsdk;

import com.dravaren.basesdk.VTBaseConfigure;
import com.dravaren.basesdk.common.UdidType;
import com.dravaren.vtbrsdk.utils.PathUtils;
import com.dravaren.vtbrsdk.utils.StorageUtils;

public class VTBRConfigure {
    public static void setUdidType(UdidType udidType) {
        VTBaseConfigure.setUdidType(udidType);
    }

    public static void customizeAppFilesPath(String rootPath) {
        PathUtils.customizeAppFilesPath(rootPath);
    }

    public static void customizeCacheFileMBSize(float cacheSize) {
        // Writes the public static field directly with no range check, so zero or negative values
        // reach StorageUtils unchanged.
        StorageUtils.cacheSize = cacheSize;
    }

    public static void customizeDeviceID(String deviceId) {
        VTBaseConfigure.customizeDeviceID(deviceId);
    }

    public static void customizeDeviceBrand(String brandName) {
        VTBaseConfigure.customizeDeviceBrand(brandName);
    }

    public static boolean isFingerDdEnable() {
        return VTBaseConfigure.isFingerDdEnable();
    }

    public static void setFingerDdEnable(boolean fingerDdEnable) {
        VTBaseConfigure.setFingerDdEnable(fingerDdEnable);
    }
}
