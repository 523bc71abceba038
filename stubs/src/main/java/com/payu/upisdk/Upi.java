// Stand-in for the UPI library's entry point: sends UPI commands such as VPA validation to the gateway.
package com.payu.upisdk;

import android.app.Activity;

import com.payu.upisdk.callbacks.PayUUPICallback;

public final class Upi {

    private static final Upi instance = new Upi();

    private Upi() {
    }

    public static Upi getInstance() {
        return instance;
    }

    public void getCommandResponse(Activity activity, String postData, boolean isProduction, PayUUPICallback callback) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
