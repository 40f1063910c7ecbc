package com.lanrovan.android.sdkpay.middleware.alipay;

import java.util.Map;

/**
 * Alipay's answer to payV2: status, result text and memo, plus the pay type sent to the page.
 */
public class PayResult {
    private String resultStatus;
    private String result;
    private String memo;
    private String type;

    public PayResult(Map<String, String> rawResult) {
        if (rawResult == null) {
            return;
        }
        resultStatus = rawResult.get("resultStatus");
        result = rawResult.get("result");
        memo = rawResult.get("memo");
    }

    public void setType(String type) {
        this.type = type;
    }
}
