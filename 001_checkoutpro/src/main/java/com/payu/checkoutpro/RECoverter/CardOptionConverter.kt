/*
 * Turns one saved quick-pay card record into a single-element list holding a SavedCardOption. The
 * bank name and card number come from the title, the card type and scheme from the record's type
 * and code, and the token, credential and availability flags are copied directly.
 */
package com.payu.checkoutpro.RECoverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object CardOptionConverter {

    fun convert(cardOptions: QuickPaySavedOption): ArrayList<PaymentOption> {
        val savedCardOption = SavedCardOption()
        val savedCardOptions = arrayListOf<PaymentOption>()
        // A title like "Bank-1234" gives bank name "Bank" and card number "1234"; any other number
        // of dash-separated parts, including titles with two dashes, leaves both unset.
        val splitTitle = cardOptions.pgTitle?.split("-")
        if (splitTitle?.size == 2) {
            savedCardOption.cardNumber = splitTitle[1]
            savedCardOption.bankName = splitTitle[0]
        }
        savedCardOption.bankDown = !cardOptions.isPgUP
        val cardBinInfo = CardBinInfo().apply {
            // The upper-cased payment type must name a CardType constant, otherwise valueOf
            // throws.
            this.cardType = CardType.valueOf(cardOptions.paymentType.uppercase())
            this.cardScheme = CardBinUtils.cardScheme(cardOptions.ibiboCode)
        }
        savedCardOption.cardBinInfo = cardBinInfo
        savedCardOption.cardToken = cardOptions.pgDetails
        savedCardOption.tokenTxn = cardOptions.isTokenTxn
        savedCardOption.paymentType = PaymentType.CARD
        savedCardOption.otherParams = CardBinUtils.otherParams("cc", savedCardOption.bankName)
        savedCardOption.userCredential = cardOptions.userCredential
        savedCardOptions.add(savedCardOption)
        return savedCardOptions
    }

}
