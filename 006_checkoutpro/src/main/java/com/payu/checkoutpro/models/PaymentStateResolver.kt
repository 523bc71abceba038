/*
 * Settles the payment state from a list of option maps. If any net banking entry exists, the state
 * is BankDetails when an entry's enforce_ibiboCode ends with "ENCC" while
 * PaymentModeBuilder.siMode is on, and otherwise null.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.PaymentModeBuilder

class PaymentStateResolver(val options : ArrayList<HashMap<String,*>>) : PaymentStateNode(){
    override fun getPaymentState(): PaymentState? {
        var hasNetBanking = false
        var state: PaymentState? = null

        options.forEach { map ->
            if(map["payment_type"] == PaymentType.NB.name){
                // A non-String enforce_ibiboCode value fails the cast and throws.
                val encc = map["enforce_ibiboCode"]?.let { (it as String).endsWith("ENCC") } == true
                if(encc && PaymentModeBuilder.siMode){
                    state = PaymentState.BankDetails
                }
                hasNetBanking = true
            }
        }

        // without a net banking entry the next node in the chain decides
        return if(hasNetBanking) state else parent.getPaymentState()
    }

}
