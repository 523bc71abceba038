/*
 * Relays PhonePe SDK callbacks into the checkout flow. Each of the three overridden callbacks
 * passes its arguments, together with the stored listener, to the matching method of the stored
 * CustomBrowserLauncher.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.phonepe.callbacks.PayUPhonePeCallback;

import org.jetbrains.annotations.Nullable;

public final class PaymentCallbackForwarder extends PayUPhonePeCallback {
    public final CustomBrowserLauncher resultHandler;

    public final BaseTransactionListener listener;

    /**
     * Both references are stored as given and are not checked for null, so a null resultHandler
     * surfaces only when the first callback arrives.
     */
    public PaymentCallbackForwarder(CustomBrowserLauncher resultHandler, BaseTransactionListener listener) {
        this.resultHandler = resultHandler;
        this.listener = listener;
    }

    @Override
    public void onPaymentOptionFailure(@Nullable String responseData, @Nullable String context) {
        resultHandler.notifyFailure(responseData, context, listener);
    }

    @Override
    public void onPaymentOptionSuccess(@Nullable String status, @Nullable String transactionId) {
        resultHandler.notifySuccess(status, transactionId, listener);
    }

    @Override
    public void onBackApprove() {
        // A back press is passed on as a cancellation, not as a failure.
        resultHandler.cancelPayment(listener);
    }
}
