// Stand-in for the Alipay SDK's PayTask (billing; no payment provider is available here): a small
// stand-in that never pays and always answers unpaid, without any network.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Answers as a cancelled payment: resultStatus "6001" (never "9000"), an empty result and a
     * memo saying why.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "无可用的支付服务，订单未支付");
        return result;
    }
}
