// Stand-in for the OTP assist library's entry point: opens the native OTP page for the posted data and
// reports its outcome to the callback (merchant response first, then the gateway's response).
package com.payu.otpassist;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.otpassist.listeners.PayUOtpAssistCallback;

import gateway.PaymentPage;

public final class PayUOtpAssist {

    /** The error code the page reports when the user leaves it with back. */
    static final String CANCELLED = "1";

    private PayUOtpAssist() {
    }

    public static Fragment openSeamless(Activity activity, PayUOtpAssistCallback callback, PayUOtpAssistConfig config) {
        return new OtpAssistFragment(config.getPostData(), answer -> {
            if (PaymentPage.succeeded(answer)) {
                callback.onPaymentSuccess(null, answer.toString());
            } else {
                callback.onPaymentFailure(null, answer.toString());
            }
        }, () -> callback.onError(CANCELLED, "Payment cancelled by the user"));
    }
}
