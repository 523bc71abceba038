package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

/**
 * paymentState is always null, whatever the maps contain.
 */
class UpiPaymentStateResolver(private val paymentMaps: ArrayList<HashMap<String, Any>>) : PaymentStateNode() {

    override fun getPaymentState(): PaymentState? {
            paymentMaps.forEach {
                // The UPI check has no effect; no state is resolved here
                if (it["payment_type"] == PaymentType.UPI.name) {
                }
            }
            return null
        }
}
