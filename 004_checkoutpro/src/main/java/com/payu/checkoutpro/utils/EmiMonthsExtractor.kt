/*
 * Maps a payment option to its EMI months; the cast throws for any option that is not an
 * EMIOption.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentOption

internal object EmiMonthsExtractor : Function1<PaymentOption, String?> {
    override fun invoke(paymentOption: PaymentOption): String? {
        val emiOption: EMIOption = paymentOption as EMIOption
        return emiOption.months
    }
}
