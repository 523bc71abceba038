/*
 * Turns one quickpay saved entry into a SavedCardOption for token card payments. The pgTitle
 * supplies the bank name and card number, paymentType and ibiboCode supply the card type and
 * scheme, and the charges come from the credit or debit card list in
 * PaymentModeBuilder.payuResponse, matched by bankCode. The returned list holds the option only
 * for token transactions and is empty otherwise.
 */
package com.payu.checkoutpro.reConverter

import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.QuickPay.QuickPaySavedOption

/**
 * Converts quickpay [QuickPaySavedOption] into PayU [SavedCardOption]
 * for saved card payments and token transactions.
 */
internal object SavedCardConverter {

    /**
     * Builds the option fully before checking isTokenTxn, so an entry that is not a token
     * transaction still runs every lookup but yields an empty list.
     */
    fun toSavedCardOptions(savedcardOption: QuickPaySavedOption): ArrayList<SavedCardOption> {
        val option = SavedCardOption()
        val cardOptions = arrayListOf<SavedCardOption>()

        // The title must split into exactly two parts; for example, "HDFC-XXXX1234" gives bankName
        // HDFC and cardNumber XXXX1234, while a title with no dash or with two dashes leaves both
        // unset.
        val titleParts = savedcardOption.pgTitle?.split("-")
        titleParts?.takeIf { it.size == 2 }?.let {
            option.cardNumber = it[1]
            option.bankName = it[0]
        }

        option.bankDown = !savedcardOption.isPgUP
        option.bankCode = savedcardOption.ibiboCode

        option.cardBinInfo = CardBinInfo().apply {
            // The uppercased paymentType must name a CardType constant, so "cc" becomes CC; any
            // other value makes valueOf throw IllegalArgumentException.
            cardType = CardType.valueOf(savedcardOption.paymentType.uppercase())
            cardScheme = CheckoutUtils2.toCardScheme(savedcardOption.ibiboCode)
            // The bin is at most the first six characters of the card number, and null when the
            // title split above left the card number unset.
            binNumber = option.cardNumber?.take(6)
        }
        option.cardToken = savedcardOption.pgDetails
        option.isTokenTxn = savedcardOption.isTokenTxn
        option.paymentType = PaymentType.CARD
        option.phoneNumber = savedcardOption.phoneNumber
        option.paymentMode = savedcardOption.paymentType
        option.otherParams = CheckoutUtils2.buildPgBankMap("cc", option.bankName)
        option.userCredential = savedcardOption.userCredential
        // Any category other than CC is treated as a debit card.
        when (if ((savedcardOption.category ?: "").equals("CC", ignoreCase = true)) CardType.CC else CardType.DC) {
            // The bank code match ignores case, and each match overwrites the charges, so the last
            // one wins; when nothing matches, the charges are not set here.
            CardType.CC -> {
                val cards = PaymentModeBuilder.payuResponse?.creditCard ?: arrayListOf()
                for (paymentdetail in cards) {
                    if (paymentdetail.bankCode.equals(option.bankCode, ignoreCase = true)) {
                        option.additionalCharge = paymentdetail.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.ccTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }

            // Debit cards use the debitCard list and dcTaxValue in the same way.
            CardType.DC -> {
                val cards = PaymentModeBuilder.payuResponse?.debitCard ?: arrayListOf()
                for (paymentdetail in cards) {
                    if (paymentdetail.bankCode.equals(option.bankCode, ignoreCase = true)) {
                        option.additionalCharge = paymentdetail.additionalCharge?.toDoubleOrNull() ?: 0.0
                        option.gstPercentageValue = PaymentModeBuilder.payuResponse?.taxSpecification?.dcTaxValue?.toDoubleOrNull() ?: 0.0
                    }
                }
            }
            else -> { /* no-op */ }
        }
        // Only token transactions are returned.
        if(savedcardOption.isTokenTxn) {
            cardOptions.add(option)
        }
        return cardOptions
    }
}
