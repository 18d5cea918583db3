// Stand-in for the Sand cashier library (billing): opens CashierActivity, which never takes a
// payment and always answers "cancel".
package com.pay.paytypelibrary;

import android.app.Activity;
import android.content.Intent;

public final class PayUtil {

    static final String EXTRA_ORDER_JSON = "order_json";
    private static final int REQUEST_CODE = 10;

    private PayUtil() {
    }

    public static void CashierPay(Activity activity, String orderJson) {
        Intent intent = new Intent(activity, CashierActivity.class);
        intent.putExtra(EXTRA_ORDER_JSON, orderJson);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
