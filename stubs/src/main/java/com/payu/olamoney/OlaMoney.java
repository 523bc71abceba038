// Stand-in for the Ola Money library's entry point: checks wallet eligibility with the gateway.
package com.payu.olamoney;

import android.app.Activity;

import com.payu.olamoney.callbacks.OlaMoneyCallback;
import com.payu.olamoney.utils.PayUOlaMoneyParams;

public class OlaMoney {

    public void checkForPaymentAvailability(Activity activity, OlaMoneyCallback callback, PayUOlaMoneyParams params) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
