// Stand-in for the PhonePe library's entry point: pays the posted data through the gateway stand-in (no
// app is opened) and reports the outcome to the callback.
package com.payu.phonepe;

import android.app.Activity;

import com.payu.phonepe.callbacks.PayUPhonePeCallback;

import gateway.PaymentPage;

public final class PhonePe {
    private static final PhonePe instance = new PhonePe();

    private PhonePe() {
    }

    public static PhonePe getInstance() {
        return instance;
    }

    public void makePayment(PayUPhonePeCallback callback, Activity activity, String postData, boolean flag, Object extra) {
        PaymentPage.pay(postData, answer -> {
            if (PaymentPage.succeeded(answer)) {
                callback.onPaymentOptionSuccess(answer.toString(), null);
            } else {
                callback.onPaymentOptionFailure(answer.toString(), null);
            }
        });
    }
}
