/*
 * Orders payment options by bank name, ignoring case, so "abc" sorts before "ABD".
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption

internal object BankNameComparator : Comparator<PaymentOption> {
    override fun compare(paymentOption1: PaymentOption, paymentOption2: PaymentOption): Int {
        return compareByBankName(paymentOption1, paymentOption2)
    }

    private fun compareByBankName(paymentOption1: PaymentOption, paymentOption2: PaymentOption): Int {

        return paymentOption1.bankName.compareTo(
            paymentOption2.bankName, ignoreCase = true
        )
    }
}
