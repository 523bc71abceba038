/*
 * Same descending order as BankOrderComparator, but bank names are lowercased before lookup, so
 * only lowercase bankOrder entries can match; unlisted names sort last.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption

class CaseInsensitiveBankOrderComparator(val bankOrder: List<String?>) : Comparator<PaymentOption> {
    override fun compare(p0: PaymentOption?, p1: PaymentOption?): Int {
        val firstIndex = bankOrder.indexOf(p1?.bankName?.lowercase())
        val secondIndex = bankOrder.indexOf(p0?.bankName?.lowercase())
        return firstIndex.compareTo(secondIndex)
    }
}
