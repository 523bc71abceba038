/*
 * Forwards PayUPhonePeCallback events to the shared PaymentBrowserLauncher helpers, so success and
 * failure get the same progress-dialog handling and retry logic as browser payments. A back
 * approval is reported as a cancellation.
 */
package com.payu.checkoutpro.utils

import com.payu.base.listeners.BaseTransactionListener
import com.payu.phonepe.callbacks.PayUPhonePeCallback

internal class PhonePeCallbackBridge(
        val paymentBrowserLauncher: PaymentBrowserLauncher,
        val listener: BaseTransactionListener
) : PayUPhonePeCallback() {
    override fun onPaymentOptionSuccess(payuResponse: String?, merchantResponse: String?) {
        PaymentBrowserLauncher.notifySuccess(paymentBrowserLauncher, payuResponse, merchantResponse, listener)
    }

    override fun onPaymentOptionFailure(payuResponse: String?, merchantResponse: String?) {
        PaymentBrowserLauncher.notifyFailure(paymentBrowserLauncher, payuResponse, merchantResponse, listener)
    }

    override fun onBackApprove() {
        PaymentBrowserLauncher.cancelPayment(paymentBrowserLauncher, listener)
    }
}
