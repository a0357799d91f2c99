/*
 * Builds per-service base URLs and tracks a process-wide host index from 1 to 3, which
 * HostSelectionInterceptor advances on failure. A vt.server system property, when set, replaces
 * the formatted host entirely.
 */
package com.dravaren.basesdk.network.urlswitch;

import android.text.TextUtils;

public class UrlGenerator {
    // 开发测试环境域名
    private static final String QA_HOST_FORMAT = "http://%s-api%d.vendor-qa.example/api-%s/";
    // 正式环境域名
    private static final String NORMAL_HOST_FORMAT = "https://%s-api%d.vendor-api.example/api-%s/";

    private static int currentIndex = 1;
    public static final String TAG = "UrlGenerator";

    public static int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Returns the first ASCII digit in alias as an int, e.g. "api2x" gives 2; empty input or no
     * digit gives 1, and '0' gives 0.
     */
    public static int getIndex(String alias){
        int index = 1;
        if (TextUtils.isEmpty(alias)){
            return index;
        }
        char[] chs = alias.toCharArray();
        for (char ch : chs) {
            if (ch > 47 && ch < 58){
                index = Integer.parseInt(String.valueOf(ch));
                return index;
            }
        }
        return index;
    }

    public static String getServiceHost(String serviceAlias) {
        String serviceApi = serviceAlias;
        // client_brs is split so that the host prefix is client and the path segment is brs.
        if ("client_brs".equals(serviceAlias)) {
            serviceAlias = "client";
            serviceApi = "brs";
        }
        String server = System.getProperty("vt.server");
        if (!TextUtils.isEmpty(server)) {
            return server + "api-" + serviceApi + "/";
        }
        return String.format(NORMAL_HOST_FORMAT, serviceAlias, currentIndex, serviceApi);
    }

    /**
     * Cycles the index 1, 2, 3, then back to 1.
     */
    public static void switchHost() {
        if (currentIndex < 3) {
            currentIndex++;
        } else {
            currentIndex = 1;
        }
    }

    /**
     * Pins the index to 3, so the next switchHost wraps it to 1.
     */
    public static void setIndex(){
        currentIndex = 3;
    }
}
