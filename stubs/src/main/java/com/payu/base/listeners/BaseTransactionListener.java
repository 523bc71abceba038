// Stand-in for the core library's BaseTransactionListener: the callbacks the api layer raises while a payment runs.
package com.payu.base.listeners;

import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.payu.base.models.PaymentModel;

public interface BaseTransactionListener extends BaseApiListener {

    default void onPaymentSuccess(Object response) {
    }

    default void onPaymentFailure(Object response) {
    }

    default void onPaymentCancel() {
    }

    default void loadNextState(PaymentModel paymentModel) {
    }

    default void loadNextState(Fragment fragment) {
    }

    default void setWebViewProperties(WebView webView, Object bank) {
    }

    default void loadRetryPaymentOption() {
    }

    default void showLoaderScreen(boolean showLoader) {
    }
}
