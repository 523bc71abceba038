/*
 * After a device id arrives, runs a DeleteSavedOptionApi request on the layer for the given saved
 * option, with the layer's params and the listener that receives the result.
 */
package com.payu.checkoutpro.layers

import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.models.DeleteSavedOptionApi

internal class SavedOptionDeleteAction(
    private val layer: PayUbizApiLayer,
    private val option: PaymentOption,
    private val listener: OnDeleteSavedOptionListener
): (String?) -> Unit {

    override fun invoke(p1: String?) {
        // A null device id is sent as an empty string.
        val deviceId = p1 ?: ""
        layer.runRequest(
            DeleteSavedOptionApi(
                layer.payuBizparams,
                layer.payUPaymentParams,
                deviceId,
                option,
                listener
            )
        )
    }
}
