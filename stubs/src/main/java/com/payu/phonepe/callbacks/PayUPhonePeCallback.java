// Stand-in for the PhonePe library's callback: receives the outcome of a PhonePe payment.
package com.payu.phonepe.callbacks;

public abstract class PayUPhonePeCallback {

    public void onPaymentOptionSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentOptionFailure(String payuResponse, String merchantResponse) {
    }

    public void onBackApprove() {
    }
}
