/*
 * Wraps a native library call that builds a license string from a key, an id and an app name,
 * behind a lazily created singleton held in a nested holder class.
 */
package com.dravaren.basesdk.login;

/**
 * jni方式生成授权码
 */
public class LicenseGenerator {

    static {
        // Runs once when the class initializes; if the library cannot load, the class fails to
        // initialize and no license can be generated.
        System.loadLibrary("license");
    }


    private LicenseGenerator() {
    }

    public static LicenseGenerator getInstance(){

        return LicenseGeneratorHolder.INSTANCE;
    }

    String generateLicense(String licenseKey, String licenseId, String appName) {
        return nGenerateLicense(licenseKey, licenseId, appName);
    }


    native private String nGenerateLicense(String licenseKey, String licenseId, String appName);


    public static class LicenseGeneratorHolder {
        private static final LicenseGenerator INSTANCE = new LicenseGenerator();
    }


}
