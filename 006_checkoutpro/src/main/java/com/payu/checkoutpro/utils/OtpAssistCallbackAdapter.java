/*
 * Bridges OTP-assist callbacks into the checkout flow. Hash requests go to the merchant's
 * PayUCheckoutProListener through HashGenerationListenerAdapter, so the merchant's reply reaches
 * the OTP-assist listener. Success and failure go to BrowserLauncher's static handlers, with the
 * two response strings reordered. Errors first clear any offer selection held in the shared
 * InternalConfig singleton. When OTP assist falls back, the stored activity, option, config and
 * params are used to build a browser fragment for the next state.
 */
package com.payu.checkoutpro.utils;

import android.app.Activity;

import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.InternalConfig;
import com.payu.base.models.PaymentOption;
import com.payu.base.models.PayuToolbar;
import com.payu.checkoutpro.models.CallbackPoster;
import com.payu.checkoutpro.models.PayUCheckoutProConfig;
import com.payu.india.Model.PayuConfig;
import com.payu.otpassist.listeners.PayUHashGenerationListener;
import com.payu.otpassist.listeners.PayUOtpAssistCallback;
import com.payu.otpassist.models.PayUAcsRequest;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;

import java.util.HashMap;

/**
 * Most fields exist only to rebuild the browser fragment in shouldHandleFallback.
 */
public final class OtpAssistCallbackAdapter extends PayUOtpAssistCallback {

    public final PayUCheckoutProListener checkoutProListener;
    public final BaseTransactionListener transactionListener;
    public final BrowserLauncher flowController;
    public final Activity activity;
    public final PaymentOption paymentOption;
    public final PayuConfig payuConfig;
    public final PayuToolbar toolbar;
    public final PayUCheckoutProConfig checkoutProConfig;
    public final PaymentParams paymentParams;

    public OtpAssistCallbackAdapter(
        PayUCheckoutProListener checkoutProListener,
        CallbackPoster transactionListener,
        BrowserLauncher flowController,
        Activity activity,
        PaymentOption paymentOption,
        PayuConfig payuConfig,
        PayuToolbar toolbar,
        PayUCheckoutProConfig checkoutProConfig,
        PaymentParams paymentParams
    ) {
        this.checkoutProListener = checkoutProListener;
        // A CallbackPoster is accepted and stored under the wider BaseTransactionListener type,
        // and loadNextState is called on it from that type.
        this.transactionListener = transactionListener;
        this.flowController = flowController;
        this.paymentOption = paymentOption;
        this.activity = activity;
        this.payuConfig = payuConfig;
        this.toolbar = toolbar;
        this.checkoutProConfig = checkoutProConfig;
        this.paymentParams = paymentParams;
    }

    @Override
    public void generateHash(
        HashMap<String, String> hashMap,
        PayUHashGenerationListener hashGenerationListener
    ) {
        // Without a checkout listener no hash is ever requested, so the OTP-assist hash listener
        // is never called back.
        if (null != checkoutProListener)
            checkoutProListener.generateHash(
                hashMap,
                new HashGenerationListenerAdapter(hashGenerationListener)
            );
    }

    @Override
    public void onPaymentInitiate(String paymentId) { }

    @Override
    public void onError(String code, String message) {
        // Both offer selections are cleared, so a failed attempt does not carry its offer into the
        // next payment.
        if (InternalConfig.INSTANCE.getSelectedOfferInfo() != null) {
            InternalConfig.INSTANCE.setSelectedOfferInfo(null);
        }

        if (InternalConfig.INSTANCE.getUserSelectedOfferInfo() != null) {
            InternalConfig.INSTANCE.setUserSelectedOfferInfo(null);
        }

        ErrorResponse errorResponse = new ErrorResponse();
        // code must be a decimal integer string; anything else, null included, throws
        // NumberFormatException before the listener is told. For example, "5014" becomes 5014.
        errorResponse.setErrorCode(Integer.parseInt(code));
        errorResponse.setErrorMessage(message);
        if (null != transactionListener)
            transactionListener.onError(errorResponse);
    }

    @Override
    public void onPaymentFailure(String merchantResponse, String payuResponse) {
        // The callback gives merchantResponse first, so the two are swapped into the handler's
        // (payuResponse, merchantResponse) order.
        BrowserLauncher.handlePaymentFailure(flowController, payuResponse, merchantResponse, transactionListener);
    }

    @Override
    public void onPaymentSuccess(String merchantResponse, String payuResponse) {
        // The same swap as in onPaymentFailure puts payuResponse first for the handler.
        BrowserLauncher.handlePaymentSuccess(flowController, payuResponse, merchantResponse, transactionListener);
    }

    // Falls back to the browser flow; OTP assist itself does not handle it
    @Override
    public boolean shouldHandleFallback(PayUAcsRequest acsRequest) {
        // The ACS request is saved on the shared flowController before the browser fragment is
        // built.
        flowController.acsRequest = acsRequest;
        // With no listener, no fragment is built or shown, but false is still returned.
        if (null != transactionListener)
            transactionListener.loadNextState(
                flowController.buildBrowserFragment(
                    activity, paymentOption,
                    transactionListener, payuConfig,
                    toolbar, checkoutProConfig,
                    paymentParams
                )
            );
        // Returning false leaves the fallback to the browser fragment loaded above.
        return false;
    }
}
