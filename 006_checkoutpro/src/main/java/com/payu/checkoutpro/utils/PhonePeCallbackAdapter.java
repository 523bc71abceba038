package com.payu.checkoutpro.utils;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.phonepe.callbacks.PayUPhonePeCallback;

/**
 * Sends PhonePe outcomes to the same BrowserLauncher handlers the custom browser adapter uses.
 */
public final class PhonePeCallbackAdapter extends PayUPhonePeCallback {

    public final BrowserLauncher flowController;
    public final BaseTransactionListener listener;

    public PhonePeCallbackAdapter(
        BrowserLauncher flowController,
        BaseTransactionListener listener
    ) {
        this.flowController = flowController;
        this.listener = listener;
    }

    @Override
    public void onPaymentOptionFailure(String txnId,
                                              String response) {
        // txnId stays first, unlike OtpAssistCallbackAdapter, which swaps its two arguments.
        BrowserLauncher.handlePaymentFailure(flowController, txnId, response, listener);
    }

    @Override
    public void onPaymentOptionSuccess(String txnId,
                                              String response) {
        BrowserLauncher.handlePaymentSuccess(flowController, txnId, response, listener);
    }

    @Override
    public void onBackApprove() {
        // Cancelling needs only the listener, not flowController.
        BrowserLauncher.handlePaymentCancel(listener);
    }
}
