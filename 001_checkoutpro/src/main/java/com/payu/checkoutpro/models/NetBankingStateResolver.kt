package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.PaymentModeBuilder

/**
 * Concrete state resolver for Netbanking + SI credentials guard.
 *
 * This class only covers the NB (netbanking) branch; when no NB entry is
 * enforced, the next provider resolves the state.
 */
class NetBankingStateResolver(
    private var enforceList: ArrayList<java.util.HashMap<String, String>>
) : PaymentStateProvider() {

    /**
     * Any NB entry stops delegation, even one that sets no state. The result is then null unless
     * its code ends in "ENCC" and SI mode is on.
     */
    override fun getPaymentState(): PaymentState? {

        var found = false
        var paymentState: PaymentState? = null

        enforceList.forEach { enforceDetail ->
            if (enforceDetail["payment_type"] == PaymentType.NB.name) {
                found = true
                val ibiboCode = enforceDetail["enforce_ibiboCode"]
                if (ibiboCode?.endsWith("ENCC") == true &&
                    PaymentModeBuilder.siMode
                ) {
                    paymentState = PaymentState.BankDetails
                }
            }
        }

        // The next provider is consulted only when no entry has payment_type NB.
        if (!found) {
            paymentState = nextProvider.getPaymentState()
        }

        return paymentState
    }
}
