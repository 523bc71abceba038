/*
 * A zero-argument task that starts a PhonePe payment. Each invoke wraps the launcher and the
 * callback poster in a new PhonePeCallbackAdapter and passes it to makePayment together with the
 * activity and the id string.
 */
package com.payu.checkoutpro.utils

import android.app.Activity

import com.payu.base.listeners.BaseTransactionListener
import com.payu.checkoutpro.models.CallbackPoster
import com.payu.phonepe.PhonePe

class PhonePePaymentAction(
    private val activity: Activity,
    private val transactionId: String,
    private val launcher: BrowserLauncher,
    callbackPoster: CallbackPoster
) : () -> Unit {
    /**
     * Only the poster's BaseTransactionListener view is kept for the adapter.
     */
    private val listener: BaseTransactionListener = callbackPoster

    override fun invoke() {
        val callback = PhonePeCallbackAdapter(launcher, listener)
        PhonePe.getInstance().makePayment(callback, activity, transactionId, false, null)
    }
}
