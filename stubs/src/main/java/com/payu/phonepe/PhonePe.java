// Stand-in for the PhonePe library's entry point: starts a PhonePe payment for the posted data.
package com.payu.phonepe;

import android.app.Activity;

import com.payu.phonepe.callbacks.PayUPhonePeCallback;

public final class PhonePe {

    private static final PhonePe instance = new PhonePe();

    private PhonePe() {
    }

    public static PhonePe getInstance() {
        return instance;
    }

    public void makePayment(PayUPhonePeCallback callback, Activity activity, String postData, boolean flag, Object extra) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
