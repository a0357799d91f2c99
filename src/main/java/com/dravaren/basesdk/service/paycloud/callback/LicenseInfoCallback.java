/*
 * Receives the LicenseInfoEntity from getLicenseInfo, or the failure code and message.
 */
package com.dravaren.basesdk.service.paycloud.callback;

import com.dravaren.basesdk.service.paycloud.entity.LicenseInfoEntity;

public interface LicenseInfoCallback {
    public void onGetLicenseInfoSuccess(LicenseInfoEntity licenseInfoEntity);

    public void onGetLicenseInfoFailure(int code,String message);
}
