/*
 * Orders payment options by EMI tenure in months, ascending, so 3 comes before 12. Any argument
 * that is not an EMIOption makes the cast throw.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption

internal class EmiMonthComparator<T> : Comparator<PaymentOption> {
    override fun compare(o1: PaymentOption, o2: PaymentOption): Int {
        val list1: Int = (o1 as EMIOption).months
        val list2: Int = (o2 as EMIOption).months

        return compareValues(list1, list2)
    }
}
