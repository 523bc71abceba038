// Stand-in for the Ola Money library's entry point: checks wallet eligibility with the gateway.
package com.payu.olamoney;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import gateway.Gateway;

public class OlaMoney {

    /**
     * Posts get_eligible_payment_options for the customer on a worker thread, signed with the
     * params' hash, and answers the callback on the main thread: success when the wallet can pay.
     * Its var1 is the body the caller signed: amount, txnid, mobile and first name, bank code OLAM,
     * empty email and last name.
     */
    public void checkForPaymentAvailability(Activity activity, OlaMoneyCallback callback, PayUOlaMoneyParams params) {
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer = Gateway.post(form(params));
            JSONObject result = answer.optJSONObject("result");
            main.post(() -> {
                if (result != null && result.optBoolean("eligible")) {
                    callback.onPaymentInitialisationSuccess();
                } else {
                    callback.onPaymentInitialisationFailure(answer.optInt("code", 1),
                            result == null ? answer.optString("msg") : "Not eligible");
                }
            });
        }).start();
    }

    private static String form(PayUOlaMoneyParams params) {
        try {
            JSONObject var1 = new JSONObject().put("amount", params.getAmount()).put("txnid", params.getTxnId())
                    .put("mobile_number", params.getMobile()).put("first_name", params.getFirstName())
                    .put("bankCode", "OLAM").put("email", "").put("last_name", "");
            return "key=" + encode(params.getMerchantKey()) + "&command=get_eligible_payment_options&var1="
                    + encode(var1.toString()) + "&hash=" + encode(params.getHash());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
