/*
 * Builds a BNPL option list from one saved QuickPay option. The list holds one entry when the
 * ibiboCode is a known BNPL option and is empty otherwise, which leads buildPaymentModes to drop
 * the mode.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.BnplOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object QuickPayBnplConverter {

    fun buildBnplOptions(option: QuickPaySavedOption): ArrayList<PaymentOption> {
        val bnplOption = BnplOption()
        val result = arrayListOf<PaymentOption>()
        val value = PaymentModeBuilder.paymentTypeOptions[PaymentType.BNPL]?.get(option.ibiboCode)
        if (value is BnplOption) {
            val pgTitleList = option.pgTitle?.split("-")
            // "Provider-1234" gives "Provider". A title with no hyphen or with more than one
            // hyphen is kept whole, and a null title stays null.
            bnplOption.bankName = if (pgTitleList?.size == 2) pgTitleList[0] else option.pgTitle
            bnplOption.isBankDown = !option.isPgUP
            bnplOption.paymentType = PaymentType.BNPL
            bnplOption.phoneNumber = option.pgDetails
            bnplOption.otherParams = CheckoutUtils2.buildPgBankMap("bankcode", option.ibiboCode)
            // Charges are applied after the other fields are filled in, so the option is added
            // with its charges already set.
            PaymentChargeApplier.applyChargesByType(bnplOption, PaymentType.BNPL)
            result.add(bnplOption)
        }
        return result
    }

}
