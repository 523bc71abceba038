/*
 * Turns one saved quick-pay UPI record into a single-element list holding a UPIOption whose VPA,
 * availability flag and bank name come from the record.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object UpiOptionConverter {

    fun convert(upiOption: QuickPaySavedOption): ArrayList<PaymentOption> {
        val upiOptions = UPIOption()
        val options = arrayListOf<PaymentOption>()
        // Only a title with exactly one dash sets the bank name, from the part before it;
        // otherwise bankName stays unset and that unset value goes into the bankCode entry.
        val splitTitle = upiOption.pgTitle?.split("-")
        if (splitTitle?.size == 2) {
            upiOptions.bankName = splitTitle[0]
        }
        val bankName = upiOptions.bankName
        val bankCode = hashMapOf("pg" to "upi", "bankCode" to bankName)
        upiOptions.otherParams = bankCode
        upiOptions.bankDown = !upiOption.isPgUP
        upiOptions.paymentType = PaymentType.UPI
        upiOptions.vpa = upiOption.pgDetails
        options.add(upiOptions)
        return options
    }

}
