/*
 * Adapts PhonePe callback results to the checkout flow. Success and failure go to
 * BrowserLauncher's static handlers with the shared flowController and listener. An approved back
 * press cancels the payment through the same cancel handler the other adapters use.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.phonepe.callbacks.PayUPhonePeCallback;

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
    public void onPaymentOptionFailure(String payuResponse,
                                              String merchantResponse) {
        // payuResponse comes first, as the handler takes it; OtpAssistCallbackAdapter's callback
        // gives merchantResponse first and swaps the two.
        BrowserLauncher.handlePaymentFailure(flowController, payuResponse, merchantResponse, listener);
    }

    @Override
    public void onPaymentOptionSuccess(String payuResponse,
                                              String merchantResponse) {
        // The argument order is kept as received, the same as in onPaymentOptionFailure.
        BrowserLauncher.handlePaymentSuccess(flowController, payuResponse, merchantResponse, listener);
    }

    @Override
    public void onBackApprove() {
        // Only the listener is passed, because cancelling needs no flowController state.
        BrowserLauncher.handlePaymentCancel(listener);
    }
}
