/*
 * Adapts OTP-assist callbacks to the checkout's transaction listener. Success and failure go
 * through PaymentBrowserLauncher's shared notify helpers, so they get the same progress-dialog
 * handling and retry logic as browser payments. Errors become an ErrorResponse sent to the
 * listener. On a fallback request, the ACS request is stored on the shared launcher before a
 * browser fragment is built, so that fragment can load the issuer page or ACS template.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.base.models.PayuToolbar
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.india.Model.PayuConfig
import com.payu.otpassist.listeners.PayUOtpAssistCallback
import com.payu.otpassist.models.PayUAcsRequest
import com.payu.paymentparamhelper.PaymentParams

internal class OtpAssistBridge(
        val listener: BaseTransactionListener?,
        val paymentBrowserLauncher: PaymentBrowserLauncher,
        val activity: Activity,
        val paymentOption: PaymentOption,
        val payuConfig: PayuConfig,
        val payuToolbar: PayuToolbar?,
        val checkoutProConfig: PayUCheckoutProConfig,
        val paymentParams: PaymentParams
) : PayUOtpAssistCallback() {

    override fun onPaymentSuccess(merchantResponse: String?, payUResponse: String?) {
        PaymentBrowserLauncher.notifySuccess(paymentBrowserLauncher, payUResponse, merchantResponse, listener)
    }

    override fun onPaymentFailure(merchantResponse: String?, payUResponse: String?) {
        PaymentBrowserLauncher.notifyFailure(paymentBrowserLauncher, payUResponse, merchantResponse, listener)
    }

    override fun onError(errorCode: String?, errorMessage: String?) {
        val error = ErrorResponse()
        // errorCode arrives as text and must be a decimal integer such as "1002". parseInt throws
        // NumberFormatException otherwise, including for null.
        error.errorCode = Integer.parseInt(errorCode)
        error.errorMessage = errorMessage
        listener?.onError(error)
    }

    override fun shouldHandleFallback(payUAcsRequest: PayUAcsRequest): Boolean {
        // This must be set before createBrowserFragment runs, because that method reads acsRequest
        // to choose the URL and the data to post.
        paymentBrowserLauncher.acsRequest = payUAcsRequest
        listener?.loadNextState(
                paymentBrowserLauncher.createBrowserFragment(
                        activity, paymentOption, listener, payuConfig, payuToolbar, checkoutProConfig, paymentParams
                )
        )
        return false
    }

    override fun onPaymentInitiate(response: String?) {
        // Do nothing as of now
    }
}
