// Stand-in for the Ola Money library's callback: tells whether the wallet can pay for the transaction.
package com.payu.olamoney.callbacks;

public interface OlaMoneyCallback {

    default void onPaymentInitialisationSuccess() {
    }

    default void onPaymentInitialisationFailure(int errorCode, String errorMessage) {
    }
}
