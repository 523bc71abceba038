// Stand-in for the UI library's merchant listener: asks for hashes and receives payment results.
package com.payu.ui.model.listeners;

import android.webkit.WebView;

import com.payu.base.models.ErrorResponse;

import java.util.HashMap;

public interface PayUCheckoutProListener {

    void generateHash(HashMap<String, String> map, PayUHashGenerationListener hashGenerationListener);

    void onError(ErrorResponse errorResponse);

    default void onPaymentSuccess(Object response) {
    }

    default void onPaymentFailure(Object response) {
    }

    default void onPaymentCancel(boolean isTxnInitiated) {
    }

    default void setWebViewProperties(WebView webView, Object bank) {
    }
}
