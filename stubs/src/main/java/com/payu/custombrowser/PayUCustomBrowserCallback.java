// Stand-in for the custom browser's callback: receives the outcome and events of a browser payment.
package com.payu.custombrowser;

import android.app.AlertDialog;
import android.webkit.WebView;

public abstract class PayUCustomBrowserCallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
    }

    public void onPaymentTerminate() {
    }

    public void setCBProperties(WebView webView, Bank bank) {
    }

    public void onBackButton(AlertDialog.Builder alertDialogBuilder) {
    }

    public void onBackApprove() {
    }

    public void onCBErrorReceived(int errorCode, String errorMessage) {
    }
}
