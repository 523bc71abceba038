package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

/**
 * Each map is read by its "payment_type" key and compared with the UPI enum name.
 */
class UpiEnforceChecker(var enforceList: ArrayList<HashMap<String, String>>): PaymentStateModel() {

    override fun getPaymentState(): PaymentState? {
        // The comparison result is not used; no payment state is ever returned
        for(enforcePayment in enforceList){
            if(enforcePayment["payment_type"] == PaymentType.UPI.name) {
            }
        }
        return null
    }
}
