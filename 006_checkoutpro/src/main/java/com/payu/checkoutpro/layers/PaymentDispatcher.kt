/*
 * Turns the router's selected option into payment params and a Fragment? result, choosing a branch
 * by payment type. Invoking it casts the task to PayUPaymentRouter, copies split payment details,
 * and looks up the hash for the router's payment source. It then copies fields from the option
 * onto the router's paymentParams before handing the option to launchPayment,
 * prepareSavedBankPayment or prepareCardPayment. Several branches return null without launching
 * when no bank code is found. Params are written in place, so any field a branch does not write
 * keeps whatever value paymentParams already held.
 */
package com.payu.checkoutpro.layers

import android.util.Log
import androidx.fragment.app.Fragment
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.models.PayUPaymentRouter
import com.payu.checkoutpro.models.PaymentParamsTask
import com.payu.checkoutpro.utils.CheckoutUtils2

/**
 * The hashes map is keyed by payment source; a source with no entry gives a null hash, which is
 * passed on as is.
 */
internal class PaymentDispatcher(
    private val baseLayer: PaymentParamsTask,
    private val hashes: HashMap<String?, String?>,
) : () -> Fragment? {
    override fun invoke(): Fragment? {
        // Throws ClassCastException unless baseLayer is a PayUPaymentRouter, and every branch
        // below relies on the router's members.
        val router = baseLayer as PayUPaymentRouter
        // Only a non-null, non-empty split list overrides paymentParams; otherwise the existing
        // split details are left untouched.
        if (!router.apiLayer.payUPaymentParams.splitPaymentDetails.isNullOrEmpty())
            router.paymentParams?.splitPaymentDetails =
                router.apiLayer.payUPaymentParams.splitPaymentDetails

        // Shared by most branches below; the bank-style and wallet branches repeat the same
        // lookup.
        val hash = hashes[router.getPaymentSource()]
        Log.d(router.logTag, "PaymentType =" + router.paymentType)
        when (router.paymentType) {
            // Bank-style types go straight to the saved bank call with the hash passed as an
            // argument, and this branch writes nothing to paymentParams itself.
            PaymentType.NB,
            PaymentType.UPI_INTENT,
            PaymentType.NEFTRTGS,
            -> {
                return router.prepareSavedBankPayment(
                    router.selectedOption as PaymentOption,
                    hashes[router.getPaymentSource()]
                )
            }

            PaymentType.WALLET -> {
                val option = router.selectedOption as WalletOption
                val bankHash = hashes[router.getPaymentSource()]
                // A null bank code makes invoke return null before any wallet field is written.
                val bankCode = CheckoutUtils2.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String?, Any>
                ) as String?
                    ?: return null
                router.paymentParams?.bankCode = bankCode
                router.paymentParams?.pgAppVersion = option.pgAppVersion
                router.paymentParams?.hash = bankHash
                // An empty phone number leaves the existing phone value in place.
                if (option.phoneNumber.isNotEmpty()) {
                    router.paymentParams?.phone = option.phoneNumber
                }
                return router.launchPayment(option)
            }

            PaymentType.CARD -> {
                // Saved cards are launched directly with their token fields copied onto
                // paymentParams; any other option must be a CardOption and goes to
                // prepareCardPayment with the hash.
                return router.selectedOption.let {
                    if (it is SavedCardOption) {
                        router.paymentParams?.cardToken = it.cardToken
                        router.paymentParams?.cardName = it.cardAlias
                        router.paymentParams?.expiryYear = it.expiryYear
                        router.paymentParams?.expiryMonth = it.expiryMonth
                        router.paymentParams?.cvv = it.cvv
                        router.paymentParams?.lookupId = it.lookupId
                        router.paymentParams?.hash = hash
                        // SI params are built only when the api layer has payUSIParams, and the
                        // saved card's bin info then fills ccCategory and ccCardType.
                        router.apiLayer.payUPaymentParams.payUSIParams?.also { siParams ->
                            router.paymentParams?.siParams = PayUPaymentRouter.buildSIParams(siParams).apply {
                                ccCategory = it.cardBinInfo?.cardType?.name
                                // ccCardType prefers the bin's card category and falls back to the
                                // scheme name; for example a null category with scheme RUPAY gives
                                // "RUPAY", while a null or unlisted scheme gives an empty string.
                                if (it.cardBinInfo?.cardCategory != null)
                                    ccCardType = it.cardBinInfo?.cardCategory
                                else
                                    ccCardType =
                                        when (it.cardBinInfo?.cardScheme) {
                                            CardScheme.VISA -> "VISA"
                                            CardScheme.MAST -> "MAST"
                                            CardScheme.AMEX -> "AMEX"
                                            CardScheme.RUPAY -> "RUPAY"
                                            CardScheme.DINR -> "DINR"
                                            CardScheme.JCB -> "JCB"
                                            CardScheme.SMAE -> "SMAE"
                                            CardScheme.MAES -> "MAES"
                                            CardScheme.DISCOVER -> "DISCOVER"
                                            CardScheme.RUPAYCC -> "RUPAYCC"
                                            else -> ""
                                        }
                            }
                        }
                        router.paymentParams?.cardBin = null
                        // The network token is only overwritten when the option carries a
                        // non-empty one.
                        if (it.networkToken.isNotEmpty()) {
                            router.paymentParams?.networkToken = it.networkToken
                        }
                        router.launchPayment(it)
                    }
                    else router.prepareCardPayment(it as CardOption, hash)
                }
            }

            PaymentType.UPI -> {
                val option = router.selectedOption as UPIOption
                // As in the wallet branch, a null bank code returns null with no field written.
                val bankCode = CheckoutUtils2.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String?, Any>
                ) as String?
                    ?: return null
                router.paymentParams?.bankCode = bankCode
                router.paymentParams?.hash = hash
                // For TEZOMNI the VPA is cleared, so an earlier collect attempt's VPA does not
                // turn it into a collect payment.
                if (bankCode != "TEZOMNI") {
                    router.paymentParams?.vpa = option.vpa
                } else {
                    router.paymentParams?.vpa = null
                }
                // Unlike the saved card branch, SI params here are built without any card type
                // fields.
                router.apiLayer.payUPaymentParams.payUSIParams?.also { siParams ->
                    router.paymentParams?.siParams = PayUPaymentRouter.buildSIParams(siParams)
                }
                return router.launchPayment(option)
            }

            PaymentType.EMI -> {
                val checkOption = router.selectedOption
                val pgMetaData = checkOption?.otherParams as? HashMap<String?, Any>
                // Proceeds only when otherParams is a HashMap holding a String bankCode; anything
                // else returns null.
                if (pgMetaData != null && pgMetaData.containsKey("bankCode") && pgMetaData["bankCode"] as? String != null) {
                    // LAZYPAY, matched ignoring case so "lazypay" also matches, is launched with
                    // the selected option as is, with no EMIOption cast.
                    if ("LAZYPAY".equals(pgMetaData["bankCode"].toString(), true)) {
                        router.paymentParams?.bankCode = pgMetaData["bankCode"] as? String
                        router.paymentParams?.hash = hash
                        return router.launchPayment(router.selectedOption!!)
                    } else {
                        router.selectedOption.let {
                            // Other EMI options must be an EMIOption or the cast throws; the
                            // option's otherParams are read again and the bank code check is
                            // repeated.
                            it as EMIOption
                            val pgMetaData = it.otherParams as? HashMap<String?, Any>
                            if (pgMetaData != null && pgMetaData.containsKey("bankCode") && pgMetaData["bankCode"] as? String != null) {
                                router.paymentParams?.bankCode = pgMetaData["bankCode"] as? String
                                // Copied onto the option because the card call sets the bank code
                                // from the option.
                                it.bankCode = router.paymentParams?.bankCode
                                return router.prepareCardPayment(it, hash)
                            } else {
                                return null
                            }
                        }
                    }
                } else {
                    return null
                }
            }

            PaymentType.SODEXO -> {
                // SODEXO and CLOSED_LOOP_WALLET both require a SodexoCardOption; unlike the wallet
                // branch, a null bank code is written as is and does not stop the launch.
                val option = router.selectedOption as SodexoCardOption
                val bankCode = CheckoutUtils2.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String?, Any>
                ) as String?
                if (option.isNewCard) {
                    router.paymentParams?.saveSodexoCard = if (option.shouldSaveCard) 1 else 0
                    router.paymentParams?.cardNumber = option.cardNumber
                    router.paymentParams?.expiryMonth = option.expiryMonth
                    router.paymentParams?.expiryYear = option.expiryYear
                    router.paymentParams?.cvv = option.cvv
                    router.paymentParams?.cardName = option.nameOnCard
                    router.paymentParams?.hash = hash
                }
                router.paymentParams?.bankCode = bankCode
                router.paymentParams?.hash = hash
                // Applies only to new cards, so for a saved card the existing sodexoSourceId stays
                // as it was.
                if (option.isNewCard) {
                    router.paymentParams?.sodexoSourceId = ""
                }
                return router.launchPayment(option)
            }

            PaymentType.CLOSED_LOOP_WALLET -> {
                val option = router.selectedOption as SodexoCardOption
                val bankCode = CheckoutUtils2.getMapValue(
                    "bankCode",
                    option.otherParams as? HashMap<String?, Any>
                ) as String?
                router.paymentParams?.bankCode = bankCode
                router.paymentParams?.hash = hash
                // Wallet URN and load amount come from the option; no card fields are written in
                // this branch.
                router.paymentParams?.walletUrn = option.walletUrn
                router.paymentParams?.loadAmount = option.loadAmount
                return router.launchPayment(option)
            }

            PaymentType.BNPL -> {
                // A null selected option skips the let block and returns null.
                router.selectedOption?.let {
                    // The return inside this let exits invoke itself, so a missing bank code
                    // yields null.
                    val bankCode = CheckoutUtils2.getMapValue(
                        "bankCode",
                        it.otherParams as? HashMap<String?, Any>
                    ) as String?
                        ?: return null
                    router.paymentParams?.bankCode = bankCode
                    router.paymentParams?.hash = hash
                    if (it.phoneNumber.isNotEmpty()) {
                        router.paymentParams?.phone = it.phoneNumber
                    }
                    return router.launchPayment(it)
                }
                return null
            }

            PaymentType.OPEN_LOOP_WALLET -> {
                router.selectedOption?.let {
                    // loadAmount becomes null when the option is not an OlwPaymentOption,
                    // replacing any previous value.
                    router.paymentParams?.loadAmount = (it as? OlwPaymentOption)?.loadAmount
                    return router.prepareSavedBankPayment(it, hash)
                }
                return null
            }

            else -> {
                // Every payment type not listed above is handled as a card, so a null or
                // non-CardOption selection makes the cast throw.
                return router.prepareCardPayment(router.selectedOption as CardOption, hash)
            }
        }
    }
}
