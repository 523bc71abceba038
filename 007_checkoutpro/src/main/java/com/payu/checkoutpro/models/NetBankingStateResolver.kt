/*
 * Picks the net banking payment state from the enforced options, falling back to the parent model
 * only when no NB entry is enforced.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.PaymentOptionsManager

class NetBankingStateResolver(var enforceList: ArrayList<HashMap<String, String>>) :
    PaymentStateModel() {

    /**
     * Returns BankDetails only for an NB entry whose enforce_ibiboCode ends in ENCC while standing
     * instruction mode is on; any other enforced NB entry leaves the result null.
     */
    override fun getPaymentState(): PaymentState? {
        var paymentState: PaymentState? = null
        var isNetBankingExistInEnforcedList = false
        for (item in enforceList) {
            val map = item
            if (map["payment_type"] == PaymentType.NB.name) {
                // An enforced ENCC net banking code in standing instruction mode opens bank details directly
                if (map["enforce_ibiboCode"]?.endsWith("ENCC") == true) {
                    if (PaymentOptionsManager.standingInstructionMode) {
                        paymentState = PaymentState.BankDetails
                    }
                }
                // Set for any NB entry, whether or not it matched the ENCC check.
                isNetBankingExistInEnforcedList = true
            }
        }
        if (!isNetBankingExistInEnforcedList) {
            paymentState = parent.getPaymentState()
        }
        return paymentState
    }
}
