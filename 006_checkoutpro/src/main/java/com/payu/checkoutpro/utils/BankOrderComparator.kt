/*
 * Sorts payment options by where their bank name sits in bankOrder, in descending position, so
 * later entries come first and names not in the list (index -1) go last.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption

class BankOrderComparator(val bankOrder: List<String?>) : Comparator<PaymentOption> {
    override fun compare(p0: PaymentOption?, p1: PaymentOption?): Int {
        val indexOfP0 = bankOrder.indexOf(p1?.bankName)
        val indexOfP1 = bankOrder.indexOf(p0?.bankName)
        return indexOfP0.compareTo(indexOfP1)
    }
}
