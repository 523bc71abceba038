/*
 * Supplies a payment state from a list of enforced payment options. The getter walks the list and
 * compares each entry's payment_type with UPI, but returns null for every input, so no enforced
 * state is produced.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType

internal class EnforceListState(var enforcedOptions: ArrayList<HashMap<String, String>>) :
        PaymentStateProvider() {
    override val paymentState: PaymentState?
        get() {
            for (key in enforcedOptions) {
                if (key["payment_type"]
                    == PaymentType.UPI.name
                ) {
                    // UPI enforcement does not change the state yet
                }
            }
            return null
        }
}
