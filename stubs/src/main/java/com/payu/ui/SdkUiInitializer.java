// Stand-in for the UI library's entry point: connects the api layer and passes its results to the merchant listener.
package com.payu.ui;

import android.app.Activity;
import android.webkit.WebView;

import java.util.ArrayList;

import kotlin.Unit;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.models.BaseApiLayer;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentMode;
import com.payu.base.models.PaymentModel;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

public final class SdkUiInitializer {

    public static final SdkUiInitializer INSTANCE = new SdkUiInitializer();

    public static BaseApiLayer apiLayer;

    private static PaymentModel nextPaymentModel;
    private static ArrayList<PaymentMode> retryOptions;

    private SdkUiInitializer() {
    }

    public static BaseApiLayer getApiLayer() {
        return apiLayer;
    }

    public static PaymentModel getNextPaymentModel() {
        return nextPaymentModel;
    }

    public static ArrayList<PaymentMode> getRetryOptions() {
        return retryOptions;
    }

    public static void startPayment(Activity activity, BaseApiLayer layer, PayUCheckoutProListener checkoutProListener) {
        apiLayer = layer;
        layer.connectListener(activity, new CheckoutTransactionListener(activity, checkoutProListener));
    }

    private static final class CheckoutTransactionListener implements BaseTransactionListener {

        private final Activity activity;
        private final PayUCheckoutProListener checkoutProListener;
        // Becomes true once a payment page is loaded, so a later cancel is reported as a cancel of a started transaction.
        private boolean txnInitiated;

        CheckoutTransactionListener(Activity activity, PayUCheckoutProListener checkoutProListener) {
            this.activity = activity;
            this.checkoutProListener = checkoutProListener;
        }

        @Override
        public void onError(ErrorResponse errorResponse) {
            checkoutProListener.onError(errorResponse);
        }

        @Override
        public void onPaymentSuccess(Object response) {
            checkoutProListener.onPaymentSuccess(response);
        }

        @Override
        public void onPaymentFailure(Object response) {
            checkoutProListener.onPaymentFailure(response);
        }

        @Override
        public void onPaymentCancel() {
            checkoutProListener.onPaymentCancel(txnInitiated);
        }

        @Override
        public void loadNextState(PaymentModel paymentModel) {
            nextPaymentModel = paymentModel;
        }

        @Override
        public void loadNextState(Fragment fragment) {
            txnInitiated = true;
            if (fragment != null && activity instanceof FragmentActivity) {
                // The payment pages have no views, so the fragment is added without a container.
                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                        .add(fragment, null)
                        .commit();
            }
        }

        @Override
        public void setWebViewProperties(WebView webView, Object bank) {
            checkoutProListener.setWebViewProperties(webView, bank);
        }

        @Override
        public void loadRetryPaymentOption() {
            // The options screen comes back: it asks the layer for the retry options and keeps them. There is no
            // quick options sheet to show the retry quick options on.
            apiLayer.fetchRetryOptions(quickOptions -> Unit.INSTANCE, options -> {
                retryOptions = options;
                return Unit.INSTANCE;
            });
        }

        // There are no screens, so the loader and the progress dialog have nothing to show.
        @Override
        public void showLoaderScreen(boolean showLoader) {
        }

        @Override
        public void showProgressDialog(boolean showProgress) {
        }
    }
}
