/*
 * Adapts the custom browser's payment callbacks to the checkout flow. Success and failure results
 * go to BrowserLauncher's static handlers together with the shared flowController and the
 * listener. Approving a back press, or pressing back with no confirmation dialog, cancels the
 * payment. Browser errors reach the listener as an ErrorResponse. setCBProperties records the bank
 * on flowController, so that object holds state the rest of the flow can read.
 */
package com.payu.checkoutpro.utils;

import android.app.AlertDialog;
import android.webkit.WebView;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.models.ErrorResponse;
import com.payu.custombrowser.Bank;
import com.payu.custombrowser.PayUCustomBrowserCallback;

public final class CustomBrowserCallbackAdapter extends PayUCustomBrowserCallback {

    public final BrowserLauncher flowController;
    public final BaseTransactionListener listener;

    public CustomBrowserCallbackAdapter(
        BrowserLauncher flowController,
        BaseTransactionListener listener
    ) {
        this.flowController = flowController;
        this.listener = listener;
    }

    @Override
    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
        BrowserLauncher.handlePaymentSuccess(flowController, payuResponse, merchantResponse, listener);
    }

    @Override
    public void onPaymentFailure(String payuResponse, String merchantResponse) {
        BrowserLauncher.handlePaymentFailure(flowController, payuResponse, merchantResponse, listener);
    }

    @Override
    public void onPaymentTerminate() { }

    @Override
    public void setCBProperties(WebView webView, Bank bankObj) {
        // Skipped when no listener was given; the bank is still saved on the next line.
        if (null != listener)
            listener.setWebViewProperties(webView, bankObj);
        // flowController is not null-checked, so it must be supplied even when listener is null.
        flowController.bank = bankObj;
    }

    // Without a dialog to confirm, going back cancels the payment at once
    @Override
    public void onBackButton(AlertDialog.Builder builder) {
        if (null == builder)
            BrowserLauncher.handlePaymentCancel(listener);
    }

    @Override
    public void onBackApprove() {
        BrowserLauncher.handlePaymentCancel(listener);
    }

    @Override
    public void onCBErrorReceived(int errorCode, String errorResponse) {
        // The browser's raw error code and text are copied as they are into an ErrorResponse,
        // which the listener can consume.
        ErrorResponse errorResponseObj = new ErrorResponse();
        errorResponseObj.setErrorCode(errorCode);
        errorResponseObj.setErrorMessage(errorResponse);
        // With a null listener the error is dropped without any report.
        if (null != listener)
            listener.onError(errorResponseObj);
    }
}
