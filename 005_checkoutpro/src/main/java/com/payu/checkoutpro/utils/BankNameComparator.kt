/*
 * Orders payment options alphabetically by bank name, ignoring letter case.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentOption

import java.util.Comparator

internal object BankNameComparator: Comparator<PaymentOption> {
    override fun compare(o1: PaymentOption, o2: PaymentOption): Int {
        return o1.getBankName().compareTo(o2.getBankName(), true)
    }
}
