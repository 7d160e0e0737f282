/*
 * Stand-in for the payment app (action "com.talletia.payment.intent.action.start.Payment"): it takes the order in the
 * extra "pay_params" and its "sign", and answers unpaid (RESULT_CANCELED) unless a test's own call set it paid, in
 * which case it answers 1 and tells the space server the order is paid. No real payment happens here.
 */
package com.talletia.payment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.talletia.stubs.server.BackupApi;

import org.json.JSONObject;

public class PaymentActivity extends Activity {
    public static final String ACTION = "com.talletia.payment.intent.action.start.Payment";
    private static boolean paid;

    /** Only a test calls this: the next payments succeed (true) or stay unpaid (false). */
    public static void setPaid(boolean value) {
        paid = value;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        int result = RESULT_CANCELED;
        try {
            JSONObject params = new JSONObject(request.getStringExtra("pay_params"));
            if (paid && request.getStringExtra("sign") != null) {
                BackupApi.paid(params.getString("orderNo"));
                result = 1;
            }
        } catch (Exception e) {
            result = RESULT_CANCELED;
        }
        setResult(result);
        finish();
    }
}
