/*
 * Deletes a saved payment option once the device id is available. The callback builds a
 * DeleteSavedOptionTask from the layer's params, the option and the listener, and runs it through
 * the layer. A null id is passed as an empty string.
 */
package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.models.DeleteSavedOptionTask

/** Runs a [DeleteSavedOptionTask] for [paymentOption] once the device id is known. */
internal class SavedOptionDeleteCallback(
    private val layer: PayUbizApiLayer,
    private val paymentOption: PaymentOption,
    private val listener: OnDeleteSavedOptionListener,
) : (String?) -> Unit {
    override fun invoke(deviceIdentifier: String?) {
        layer.runApiTask(
            DeleteSavedOptionTask(
                layer.payuBizparams,
                layer.payUPaymentParams,
                deviceIdentifier.orEmpty(),
                paymentOption,
                listener
            )
        )
    }
}
