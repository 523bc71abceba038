// Stand-in for the OTP assist library's callback: asks for hashes and reports the outcome of a native OTP payment.
package com.payu.otpassist.listeners;

import com.payu.otpassist.models.PayUAcsRequest;

import java.util.HashMap;

public abstract class PayUOtpAssistCallback {

    public void generateHash(HashMap<String, String> map, PayUHashGenerationListener hashGenerationListener) {
    }

    public void onPaymentInitiate(String paymentId) {
    }

    public void onPaymentSuccess(String merchantResponse, String payuResponse) {
    }

    public void onPaymentFailure(String merchantResponse, String payuResponse) {
    }

    public void onError(String errorCode, String errorMessage) {
    }

    public boolean shouldHandleFallback(PayUAcsRequest acsRequest) {
        return false;
    }
}
