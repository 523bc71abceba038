/*
 * Converts one saved QuickPay card into a SavedCardOption carrying the bank, masked number, token,
 * BIN info and charges. The result is returned in a list that stays empty unless the option is a
 * token transaction. Charges come from the credit or debit card lists of
 * PaymentOptionsManager.payuResponse, picked by the option's category.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Model.QuickPay.QuickPaySavedOption

object SavedCardConverter {

    fun buildSavedCardOptions(
        option: QuickPaySavedOption,
    ): ArrayList<PaymentOption> {
        val savedOption = SavedCardOption()
        val result = arrayListOf<PaymentOption>()
        // pgTitle is expected as "<bank name>-<masked card number>"
        val pgTitleList = option.pgTitle?.split("-")
        // Any other split, such as no hyphen or a bank name containing a hyphen, leaves cardNumber
        // and bankName unset. That makes the BIN null and passes a null bank name to
        // buildPgBankMap below.
        if (pgTitleList?.size == 2) {
            savedOption.cardNumber = pgTitleList[1]
            savedOption.bankName = pgTitleList[0]
        }
        savedOption.isBankDown = !option.isPgUP
        savedOption.bankCode = option.ibiboCode
        CardBinInfo().apply {
            // valueOf needs the uppercased paymentType to name a CardType constant exactly, for
            // example "cc" gives CC. Any other value throws IllegalArgumentException.
            this.cardType = CardType.valueOf(option.paymentType.uppercase())
            this.cardScheme = CommonUtils.toCardScheme(option.ibiboCode)
            // The bin is at most the first six characters of the card number, and null when the
            // title split left it unset; "512345XXXXXX1234" gives the bin "512345".
            this.binNumber = savedOption.cardNumber?.take(6)
            savedOption.cardBinInfo = this
        }
        savedOption.cardToken = option.pgDetails
        savedOption.isTokenTxn = option.isTokenTxn
        savedOption.paymentType = PaymentType.CARD
        savedOption.phoneNumber = option.phoneNumber
        // paymentMode keeps the raw paymentType string, while paymentType is always CARD.
        savedOption.paymentMode = option.paymentType
        savedOption.otherParams =
            CommonUtils.buildPgBankMap(
                "cc",
                savedOption.bankName
            )
        savedOption.userCredential = option.userCredential

        // A null category is converted as an empty string. Any CardType other than CC or DC
        // applies no charges.
        val categoryType = option.category ?: ""
        applyCardCharges(savedOption, CommonUtils.toCardType(categoryType))
        // A non-token card is still fully built and charged but is not returned, so
        // buildPaymentModes skips it.
        if (option.isTokenTxn) {
            result.add(savedOption)
        }
        return result
    }

    /**
     * Matches bankCode ignoring case, so "hdfc" matches "HDFC". Every match overwrites the values,
     * so the last one wins, and no match leaves the existing values in place. An unparseable
     * charge or tax value becomes 0.0.
     */
    fun applyCardCharges(
        savedCardOption: SavedCardOption,
        cardType: CardType,
    ) {
        when (cardType) {
            CardType.CC -> {
                val creditCardCharges =
                    PaymentOptionsManager.payuResponse?.creditCard ?: mutableListOf()
                creditCardCharges.forEach { creditCard ->
                    if (creditCard.bankCode.equals(savedCardOption.bankCode, ignoreCase = true)) {
                        savedCardOption.additionalCharge =
                            creditCard.additionalCharge?.toDoubleOrNull() ?: 0.0
                        savedCardOption.gstPercentageValue =
                            PaymentOptionsManager.payuResponse?.taxSpecification?.ccTaxValue?.toDoubleOrNull()
                                ?: 0.0
                    }
                }
            }

            CardType.DC -> {
                val debitCardCharges =
                    PaymentOptionsManager.payuResponse?.debitCard ?: mutableListOf()
                debitCardCharges.forEach { creditCard ->
                    if (creditCard.bankCode.equals(savedCardOption.bankCode, ignoreCase = true)) {
                        savedCardOption.additionalCharge =
                            creditCard.additionalCharge?.toDoubleOrNull() ?: 0.0
                        savedCardOption.gstPercentageValue =
                            PaymentOptionsManager.payuResponse?.taxSpecification?.dcTaxValue?.toDoubleOrNull()
                                ?: 0.0
                    }
                }
            }

            else -> {}
        }
    }

}
