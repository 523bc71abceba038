/*
 * findPaymentState scans paymentMaps for entries whose payment_type equals the UPI name and
 * returns null in every case.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

internal class UpiPaymentStateResolver(
    var paymentMaps: ArrayList<HashMap<String, String?>>
) : PaymentStateResolver() {

    override fun findPaymentState(): PaymentState? {
        paymentMaps.forEach {
            if (it["payment_type"] == PaymentType.UPI.name) {

            }
        }
        return null
    }
}
