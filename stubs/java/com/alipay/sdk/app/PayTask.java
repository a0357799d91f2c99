/*
 * Stand-in for the Alipay app-payment SDK (com.alipay.sdk.app.PayTask), a billing service not served by the
 * registries here. No payment is made: payV2 answers as if the user cancelled in the Alipay app
 * (resultStatus "6001"), unless a test's own call to answerNext(...) sets the status of the next answer.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String nextResultStatus;

    public PayTask(Activity activity) {
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        String status = nextResultStatus != null ? nextResultStatus : "6001";
        nextResultStatus = null;
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        result.put("result", "");
        result.put("memo", "6001".equals(status) ? "用户取消" : "");
        return result;
    }

    /** For tests only: the next payV2 call answers this resultStatus (e.g. "9000") instead of "6001". */
    public static void answerNext(String resultStatus) {
        nextResultStatus = resultStatus;
    }
}
