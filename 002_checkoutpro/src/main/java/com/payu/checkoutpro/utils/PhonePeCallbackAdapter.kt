/*
 * Routes PhonePe payment results into the shared notify helpers of PaymentFragmentFactory.
 * Success, failure with its retry handling, and back-approve cancel reach the transaction listener
 * just as they do for the custom browser.
 */
package com.payu.checkoutpro.utils

import com.payu.base.listeners.BaseTransactionListener
import com.payu.checkoutpro.utils.PaymentFragmentFactory.Companion.notifyCancel
import com.payu.checkoutpro.utils.PaymentFragmentFactory.Companion.notifyFailure
import com.payu.checkoutpro.utils.PaymentFragmentFactory.Companion.notifySuccess
import com.payu.phonepe.callbacks.PayUPhonePeCallback

class PhonePeCallbackAdapter(
    private val fragmentFactory: PaymentFragmentFactory,
    private val listener: BaseTransactionListener?
) : PayUPhonePeCallback() {

    override fun onPaymentOptionSuccess(payuResponse: String?, merchantResponse: String?) {
        notifySuccess(
            fragmentFactory, payuResponse, merchantResponse, listener
        )
    }

    override fun onPaymentOptionFailure(payuResponse: String?, merchantResponse: String?) {
        notifyFailure(
            fragmentFactory, payuResponse, merchantResponse, listener
        )
    }

    /**
     * Back approval is reported as a user cancel.
     */
    override fun onBackApprove() {
        notifyCancel(fragmentFactory, listener)
    }
}
