// Stand-in for the core library's PaymentVerificationListener: the outcome of verifying a transaction with the gateway.
package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

import java.util.HashMap;

public interface PaymentVerificationListener extends BaseApiListener {

    default void onPaymentVerificationSuccess(HashMap<String, Object> response) {
    }

    default void onPaymentVerificationFailed(HashMap<String, Object> response) {
    }

    default void onPaymentVerificationPending(ErrorResponse errorResponse) {
    }
}
