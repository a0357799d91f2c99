/*
 * Takes the resultStatus and memo entries from a raw result map. A missing key leaves its field
 * null, and a null map throws NullPointerException.
 */
package com.mitanex.readingBook.entity;

import java.util.Map;

/**
 * 支付宝 payV2 返回结果
 */
public class PayResult {
    private String resultStatus;
    private String memo;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
        memo = rawResult.get("memo");
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }
}
