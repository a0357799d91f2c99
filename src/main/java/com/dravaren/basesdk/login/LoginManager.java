/*
 * Logs the SDK in by turning the license key into license data through the native generator,
 * sending it to the cloud login service, and storing the returned identity and status in
 * LoginState. On a first successful login it then fetches device configuration and edge
 * configuration, and reports success only after the device parameters load. The fields
 * initialized, callback and deviceParams are shared between init and the asynchronous callbacks.
 * fetchDeviceParams depends on init having stored the openId first, because the edge-config
 * request reads it from LoginState.
 */
package com.dravaren.basesdk.login;

import android.content.Context;
import android.util.ArrayMap;

import com.dravaren.basesdk.VTServiceManager;
import com.dravaren.basesdk.api.InitializeCallback;
import com.dravaren.basesdk.common.DeviceConfig;
import com.dravaren.vtbrsdk.utils.LogUtils;
import com.dravaren.basesdk.login.state.LoginState;
import com.dravaren.basesdk.network.base.HttpErrCode;
import com.dravaren.basesdk.service.basecloud.IBaseCloudService;
import com.dravaren.basesdk.service.basecloud.callback.DeviceParamsCallback;
import com.dravaren.basesdk.service.basecloud.callback.EdgeConfigCallback;
import com.dravaren.basesdk.service.basecloud.callback.LoginCallback;
import com.dravaren.basesdk.service.basecloud.entity.DeviceConfigParamsEntity;
import com.dravaren.basesdk.service.basecloud.entity.EdgeConfigEntity;
import com.dravaren.basesdk.service.basecloud.entity.LoginEntity;
import com.dravaren.basesdk.utils.DeviceUtils;
import com.dravaren.basesdk.utils.SharedPrefsUtils;

public class LoginManager implements LoginApi {

    private static final String TAG = "b";

    /**
     * Set to true only after device parameters load successfully; later init calls use it to skip
     * the refetch.
     */
    private boolean initialized = false;
    private Context context;
    /**
     * Filled by generateLicenseInfo under the keys "license", "appCode" and "deviceId", then read
     * by the login request and by the device-ID store.
     */
    private ArrayMap<String, String> deviceParams = new ArrayMap<>();

    /**
     * Replaced on each init call; the fetchDeviceParams callbacks read this field, so they report
     * to the most recent caller.
     */
    private InitializeCallback callback;

    /**
     * Called only after a successful, unexpired login. Device-parameter failure reports code -2,
     * while edge-config failure is only logged and does not change the init result.
     */
    private void fetchDeviceParams(){
        IBaseCloudService baseCloudService = (IBaseCloudService) VTServiceManager.getService(IBaseCloudService.class);
        if(baseCloudService != null){
            baseCloudService.getDeviceParams(new DeviceParamsCallback() {
                @Override
                public void onGetDeviceParamsFail(int failCode, String msg) {
                    if(callback != null)
                        callback.onInitFail(-2,"get device params error");
                }

                @Override
                public void onGetDeviceParamsSuccess(DeviceConfigParamsEntity deviceConfigParamsEntity) {
                    // Loads the config before setting the flag and calling back, so isInitialized
                    // returning true means the load has already run.
                    DeviceConfig.load(deviceConfigParamsEntity);
                    initialized = true;
                    if(callback != null){
                        callback.onInitSuccess();
                    }
                }
            });
        }

        // Uses the openId that login stored; this request runs alongside the device-parameter
        // request, and its outcome does not decide init success.
        baseCloudService.getEdgeConfig(LoginState.getOpenId(), new EdgeConfigCallback() {
            @Override
            public void onGetEdgeConfigFail(int failCode, String msg) {
                LogUtils.d(TAG, "failCode:" + failCode + " #getEdgeConfig occur exception: " + msg);

            }

            @Override
            public void onGetEdgeConfigSuccess(EdgeConfigEntity edgeConfigEntity) {
                String huibenUrl = edgeConfigEntity.getHuibenUrl();
                // Overwrites the fingerRead value that the login success path stored just before
                // this request was made.
                LoginState.setFingerRead(huibenUrl);
            }
        });

    }

    @Override
    public boolean isInitialized() {
        return initialized;
    }

    @Override
    public void init(final Context context, String licenseKey, final InitializeCallback initCallback) {
        this.context = context;
        callback = initCallback;
        // A generation failure is reported with code -1.
        boolean generate = generateLicenseInfo(context, licenseKey);
        if(!generate){
            LogUtils.e(TAG,"generate login info error");
            if(initCallback != null)
                initCallback.onInitFail(-1,"generate login info error");
        }

        IBaseCloudService baseCloudService = (IBaseCloudService) VTServiceManager.getService(IBaseCloudService.class);
        // The license and appCode sent here are the two parts split from the native result, not
        // the brand that was passed into the generator.
        baseCloudService.login(deviceParams.get("license"), deviceParams.get("appCode"), DeviceUtils
                .getAPPLocalVersion(context), "3.4.0", new LoginCallback() {
            @Override
            public void onLoginFail(int failCode, String msg) {
                if (initCallback != null) {
                    initCallback.onInitFail(failCode, msg);
                }
            }

            @Override
            public void onLoginSuccess(LoginEntity loginEntity) {
                LoginState.setOpenId(loginEntity.getOpenId());
                LoginState.setQrCode(loginEntity.getQrCode());
                LogUtils.d(TAG, "openId:" + loginEntity.getOpenId() + " qrCode:" + loginEntity.getQrCode());

                // An expired activation fails with code 311, with openId and qrCode already stored
                // but status left unchanged.
                if (loginEntity.isActiveExpired()) {
                    if (initCallback != null) {
                        initCallback.onInitFail(HttpErrCode.CODE_QRCODE_OVERDUE_ERROR,
                            HttpErrCode.MSG_QRCODE_OVERDUE_ERROR);
                    }
                } else {
                    LoginState.setFingerRead(loginEntity.getFingerRead());
                    // Status 0 is the only value for which LoginState.isStatusOk returns true.
                    LoginState.setStatus(0);
                    // 设置设备唯一标识
                    SharedPrefsUtils.setDeviceID(LoginManager.this.context, deviceParams.get("deviceId"));

                    // 初始化完成，通知回调
                    if (!initialized || callback == null) {
                    	// First init: initialized is false, so device parameters are fetched and
                    	// success comes from their callback. A repeat init after success with a
                    	// non-null callback reports success at once without refetching.
                    	fetchDeviceParams();
                    } else {
                        callback.onInitSuccess();
                    }

                }
            }
        });

    }

    @Override
    public void release() {

    }

    /**
     * The native result is expected in the form "A|B". A becomes the license and B the appCode,
     * while the raw device id is stored separately.
     */
    private boolean generateLicenseInfo(Context context, String licenseKey){
        String deviceId = DeviceUtils.getDeviceId(context);
        String appCode = DeviceUtils.getDeviceBrand();


        String licenseInfo = LicenseGenerator.getInstance().generateLicense(licenseKey, deviceId, appCode);
        // The pipe is escaped because split takes a regex. A result with no pipe yields one
        // element, so result[1] throws ArrayIndexOutOfBoundsException.
        String[] result = licenseInfo.split("\\|");

        deviceParams.put("license",result[0]);
        deviceParams.put("appCode",result[1]);
        deviceParams.put("deviceId",deviceId);


        return true;
    }
}
