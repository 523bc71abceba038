/*
 * Turns merchant input and a PayuResponse into the objects that the checkout screens and the
 * payment library use. preparePayUbizPaymentParams and preparePayUConfig convert a PaymentParams
 * into the library's parameter and config types, and the first missing or malformed field throws a
 * RuntimeException. getMoreOptions drives list building: getFinalCheckoutOrder merges the
 * merchant's order with the default one, and each resulting type is expanded by an add*Option
 * helper. That helper appends a PaymentMode, built through preparePaymentOption or prepareMode, to
 * a shared output list and sets its sub text through getL1OptionText. The remaining functions
 * handle stored cards, hash lookup, the next flow state, class presence checks, installed UPI apps
 * and VPA response parsing.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.HashGenerationListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentParams
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.factory.HashGenerationHelper
import com.payu.checkoutpro.models.BaseApiObject
import com.payu.checkoutpro.models.PayuSdk
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams as PayuBizParam
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Random

/**
 * Holds no state, so results depend only on the arguments, the package manager and which classes
 * can be loaded.
 */
object Utils {

    fun preparePayUbizPaymentParams(paymentParams: PaymentParams): PayuBizParam{
        val payuBizparams = PayuBizParam()
        if (paymentParams.key.isValid()) payuBizparams.key = paymentParams.key
        else throw RuntimeException("Mandatory param key is missing")
        if (paymentParams.amount.isValidAmount()) payuBizparams.amount = paymentParams.amount
        else throw RuntimeException(" Amount should be a Double value example 5.00")
        if (paymentParams.productInfo.isValid()) payuBizparams.productInfo = paymentParams.productInfo
        else throw RuntimeException("Mandatory param product info is missing")
        // additionalParams may be null; the safe calls below then yield null, and the first lookup
        // throws.
        val additionalParams = paymentParams.additionalParams
        (additionalParams?.get("first_name") as? String)?.let {
            payuBizparams.firstName = it
        } ?: throw RuntimeException("Mandatory param firstname is missing")
        (additionalParams?.get("email") as? String)?.let {
            payuBizparams.email = it
        } ?: throw RuntimeException("Mandatory param email is missing")
        (additionalParams?.get("surl") as? String).apply {
            if (isValid()) {
                // isValidUrl only checks that the value can be URL-encoded as UTF-8; it does not
                // parse the URL.
                if (isValidUrl()) {
                    payuBizparams.surl = this
                } else {
                    throw RuntimeException("surl should be something like https://www.checkout.example/txnstatus")
                }
            } else {
                throw RuntimeException("Mandatory param surl is missing")
            }
        }
        (additionalParams?.get("furl") as? String).apply {
            if (isValid()) {
                if (isValidUrl()) {
                    payuBizparams.furl = this
                } else {
                    throw RuntimeException("furl should be something like https://www.checkout.example/txnstatus")
                }
            } else {
                throw RuntimeException("Mandatory param furl is missing")
            }
        }

        (additionalParams?.get("udf1") as? String)?.let {
            payuBizparams.udf1 = it
        } ?: throw RuntimeException("UDF1 should not be null, it can be empty or string")

        (additionalParams?.get("udf2") as? String)?.let {
            payuBizparams.udf2 = it
        } ?: throw RuntimeException("UDF2 should not be null, it can be empty or string")

        (additionalParams?.get("udf3") as? String)?.let {
            payuBizparams.udf3 = it
        } ?: throw RuntimeException("UDF3 should not be null, it can be empty or string")

        (additionalParams?.get("udf4") as? String)?.let {
            payuBizparams.udf4 = it
        } ?: throw RuntimeException("UDF4 should not be null, it can be empty or string")

        (additionalParams?.get("udf5") as? String)?.let {
            payuBizparams.udf5 = it
        } ?: throw RuntimeException("UDF5 should not be null, it can be empty or string")

        // Phone is optional; when it is null the library field keeps its default.
        paymentParams.phone?.let{payuBizparams.phone = paymentParams.phone}
        if (paymentParams.transactionId.isValid()){
            payuBizparams.txnId = paymentParams.transactionId
        }else{
            throw RuntimeException("Mandatory param txnid is missing")
        }

        // Reads back the surl set above, so this line must stay after the surl block.
        payuBizparams.notifyURL = payuBizparams.surl
        // Unlike the fields above, a missing or non-String user_credential does not throw; it
        // leaves null.
        payuBizparams.userCredentials = additionalParams?.get("user_credential") as? String

        // Attaches the JSON array string built by getAnalyticsString.
        payuBizparams.sdkPlatformData = getAnalyticsString()

        return payuBizparams
    }

    /**
     * Only isProduction is read; every other config field keeps its default.
     */
    fun preparePayUConfig(paymentParams: PaymentParams): PayuConfig {
        val payuConfig = PayuConfig()
        val env = paymentParams.isProduction
        // 0 selects the production environment, 2 the test environment
        if (env) {
            payuConfig.environment = 0
        } else {
            payuConfig.environment = 2
        }
        return payuConfig
    }

    /**
     * Returns null when the response is null, when its stored cards are null, and when that list
     * is empty, so callers must handle null rather than an empty list. Each stored card becomes
     * its own CARD mode holding a single SavedCardOption.
     */
    fun getQuickOptions(payuResponse: PayuResponse?): ArrayList<PaymentMode>? {
        val paymentModesList = ArrayList<PaymentMode>()
        val storeCardList = payuResponse?.storedCards
        storeCardList?.let {
            if (it.size != 0) {
                for (storeCards in it) {
                    val paymentMode = PaymentMode()
                    paymentMode.name = storeCards.issuingBank
                    paymentMode.type = PaymentType.CARD
                    val paymentOptionsList = ArrayList<PaymentOption>()
                    val saveCardOption = SavedCardOption()
                    saveCardOption.paymentType = PaymentType.CARD
                    saveCardOption.cardToken = storeCards.cardToken
                    saveCardOption.cardNumber = storeCards.maskedCardNumber
                    saveCardOption.bankName = storeCards.issuingBank
                    saveCardOption.nameOnCard = storeCards.nameOnCard
                    // The expiry fields are parsed with toInt, so they must be numeric strings;
                    // for example, "07" becomes 7.
                    saveCardOption.expiryMonth = storeCards.expiryMonth.toInt()
                    saveCardOption.expiryYear = storeCards.expiryYear.toInt()
                    val cardBinInfo = CardBinInfo()
                    // cardMode and isDomestic are forced non-null, so a stored card lacking either
                    // one throws here.
                    cardBinInfo.cardType = getCardType(storeCards.cardMode!!)
                    // Debit cards take their scheme from cardType and all others from cardBrand;
                    // for example, a DC card with cardType "VISA" maps to VISA.
                    if (cardBinInfo.cardType == CardType.DC) {
                        cardBinInfo.cardScheme = getCardScheme(storeCards.cardType)
                    } else {
                        cardBinInfo.cardScheme = getCardScheme(storeCards.cardBrand)
                    }
                    // toBoolean gives true only for "true", ignoring case; any other text gives
                    // false.
                    cardBinInfo.isDomestic = storeCards.isDomestic!!.toBoolean()
                    saveCardOption.cardBinInfo = cardBinInfo
                    paymentOptionsList.add(saveCardOption)
                    paymentMode.optionDetail = paymentOptionsList
                    paymentModesList.add(paymentMode)
                }
                return paymentModesList
            }
        }
        return null
    }

    /**
     * Matches the listed codes ignoring case, and several codes share one scheme. For example,
     * "mast" and "MASTERCARD" both give MASTER_CARD, while "MAES" gives MAESTRO and "SMAE" gives
     * SBI_MAESTRO. A null or unlisted code gives UNKNOWN.
     */
    fun getCardScheme(cardBin: String?) = when {
        cardBin.equals("MASTERCARD", true) -> CardScheme.MASTER_CARD
        cardBin.equals("MAST", true) -> CardScheme.MASTER_CARD
        cardBin.equals("MAESTRO", true) -> CardScheme.MAESTRO
        cardBin.equals("SMAE", true) -> CardScheme.SBI_MAESTRO
        cardBin.equals("VISA", true) -> CardScheme.VISA
        cardBin.equals("AMEX", true) -> CardScheme.AMEX
        cardBin.equals("MAES", true) -> CardScheme.MAESTRO
        cardBin.equals("JCB", true) -> CardScheme.JCB
        cardBin.equals("RUPAY", true) -> CardScheme.RUPAY
        cardBin.equals("RUPAYCC", true) -> CardScheme.RUPAY
        cardBin.equals("DINR", true) -> CardScheme.DINERS_CLUB
        cardBin.equals("DINERS", true) -> CardScheme.DINERS_CLUB
        cardBin.equals("DISCOVER", true) -> CardScheme.DISCOVER
        else -> CardScheme.UNKNOWN
    }

    /**
     * Only "CC", in any case, yields CC; every other value, including an empty string, is treated
     * as DC.
     */
    fun getCardType(cardType: String): CardType {
        return if (cardType.equals("CC", true)) CardType.CC else CardType.DC
    }

    /**
     * Builds the option list in the order that getFinalCheckoutOrder returns. CARD, NB, WALLET and
     * UPI entries are rebuilt from payuResponse by their add helpers, and each helper appends
     * nothing when the response reports that type unavailable. L1_OPTION entries are the ready
     * modes built by addL1Option, and this function only sets their sub text. Types without a
     * branch here, such as EMI from the default order, add nothing.
     */
    fun getMoreOptions(
        context: Context?,
        payuResponse: PayuResponse,
        netBankingStatusMapping: HashMap<String, Int>?,
        checkoutOptionsList: ArrayList<PaymentMode>?
    ): ArrayList<PaymentMode>? {
        val paymentModesList = ArrayList<PaymentMode>()
        // The context is passed through so that the L1 helpers can check which apps are installed.
        val orderedList = getFinalCheckoutOrder(context, payuResponse, checkoutOptionsList, netBankingStatusMapping)
        for (item in orderedList) {
            item.type?.let {
                when (it) {
                    PaymentType.CARD -> {
                        addCardOption(context, payuResponse, paymentModesList)
                    }

                    PaymentType.NB -> {
                        addNBOption(context, payuResponse, netBankingStatusMapping, paymentModesList)
                    }

                    PaymentType.WALLET -> {
                        addWalletOption(context, payuResponse, paymentModesList)
                    }

                    PaymentType.UPI -> {
                        addUPIOption(payuResponse, context, paymentModesList)
                    }
                    PaymentType.L1_OPTION -> {
                        // For L1 modes, getL1OptionText picks the sub text by the name that
                        // prepareMode stored on the mode.
                        item.setL1OptionSubText(getL1OptionText(context, item, payuResponse, false))
                        paymentModesList.add(item)
                    }
                    else -> {}
                }
            }
        }
        return paymentModesList
    }

    /**
     * Adds the wallet L1 shortcut only when the quoted bank code appears in payuResponse.cashCard,
     * matched ignoring case. prepareMode sets paymentId to that code, and getFinalCheckoutOrder
     * later uses it to remove duplicates.
     */
    fun addPaytmOption(payuResponse: PayuResponse, paymentModesList: ArrayList<PaymentMode>) {
        if (!isBankCodeAvailable("PAYTM", payuResponse.cashCard))
            return
        val paytmMode = prepareMode(
            "Paytm",
            PaymentType.L1_OPTION,
            PaymentType.WALLET,
            WalletOption(),
            "CASH",
            "PAYTM",
            false
        )
        paymentModesList.add(paytmMode)
    }

    fun addPhonePeOption(
        payuResponse: PayuResponse,
        context: Context?,
        paymentModesList: ArrayList<PaymentMode>
    ) {
        // Nothing is added unless the response flags this intent as available.
        if (!payuResponse.isPhonePeIntentAvailable)
            return
        // The bank code depends on whether the named wrapper class can be loaded. PPINTENT is in
        // getUnSupportedBankCodesList, so the regular wallet list skips it and it can appear only
        // through this mode.
        val bankCode = if (isSdkAvailable("com.payu.phonepe.PhonePeWrapper")) {
            "PPINTENT"
        } else {
            "PHONEPE"
        }
        val phonePeMode = prepareMode(
            name = "PhonePe",
            paymentModeType = PaymentType.L1_OPTION,
            paymentOptionType = PaymentType.WALLET,
            paymentOption = WalletOption(),
            pg = "CASH",
            bankCode = bankCode,
            isBankDown = false
        )
        paymentModesList.add(phonePeMode)
    }

    /**
     * Picks one of two modes. When the wrapper class loads, it builds a UPI mode with bank code
     * TEZ. Otherwise it builds an intent mode, but only when generic intent is enabled and the app
     * package is installed. When neither case holds, nothing is added.
     */
    fun addGooglePayOption(
        payuResponse: PayuResponse,
        context: Context?,
        paymentModesList: ArrayList<PaymentMode>
    ) {
        if (!payuResponse.isGoogleTezAvailable)
            return
        val googlePayMode = if (isSdkAvailable("com.payu.gpay.GPayWrapper")) {
            prepareMode(
                name = "Google Pay",
                paymentModeType = PaymentType.L1_OPTION,
                paymentOptionType = PaymentType.UPI,
                paymentOption = UPIOption(),
                pg = "upi",
                bankCode = "TEZ",
                isBankDown = false
            )

        } else if (payuResponse.isGenericIntentAvailable && isUPIAppInstalled(
                context,
                "com.google.android.apps.nbu.paisa.user"
            )
        ) {
            // These extra keys survive because prepareMode merges pg and bankCode into an existing
            // otherParams map instead of replacing it.
            val googlePayOption = UPIOption()
            googlePayOption.packageName = "com.google.android.apps.nbu.paisa.user"
            googlePayOption.otherParams = HashMap<String, Any>().apply {
                this["isL1Option"] = true
                this["upiAppName"] = "google_pay"
            }
            prepareMode(
                name = "Google Pay",
                paymentModeType = PaymentType.L1_OPTION,
                paymentOptionType = PaymentType.UPI_INTENT,
                paymentOption = googlePayOption,
                pg = "upi",
                bankCode = "INTENT",
                isBankDown = false
            )
        } else {
            return
        }
        paymentModesList.add(googlePayMode)
    }

    /**
     * Returns false when the code or the list is empty; otherwise it returns true if any entry's
     * bankCode matches, ignoring case.
     */
    fun isBankCodeAvailable(bankCode: String, list: ArrayList<PaymentDetails>): Boolean{
        var isBankCodeAvailable = false
        if (bankCode.isNotEmpty() && list.isNotEmpty()){
           for (item in list){
               if (item.bankCode.equals(bankCode,true)){
                   isBankCodeAvailable = true
               }
           }
        }
        return  isBankCodeAvailable
    }

    /**
     * A null context, or no resolvable UPI apps, gives false. Package names are compared ignoring
     * case against the list from getInstalledUpiAppsList, which queries the package manager on
     * every call.
     */
    fun isUPIAppInstalled(context: Context?, packageName: String): Boolean {
        context?.let {
            val installedApps = getInstalledUpiAppsList(it)
            if (installedApps.isNullOrEmpty()) return false
            for (upiApp in installedApps) {
                val upiOption = upiApp as? UPIOption
                if (upiOption?.packageName.equals(packageName, true)) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * With no merchant list, the default order is returned unchanged. Otherwise the merchant
     * entries come first, in their order. An entry with a paymentId is expanded by addL1Option
     * into zero or one ready L1 mode, and an entry without one is kept as it is. The default types
     * are then appended, and distinctBy on (type, paymentId) keeps only the first entry for each
     * pair. For example, a merchant list of [NB, WALLET with paymentId PAYTM], with that wallet
     * available, gives the merchant NB entry, then the L1 wallet mode, then the default entries
     * whose pair is not already present.
     */
    fun getFinalCheckoutOrder(
        context: Context?,
        payuResponse: PayuResponse,
        checkoutOptionsList: ArrayList<PaymentMode>?,
        netBankingStatusMapping: HashMap<String, Int>?
    ): ArrayList<PaymentMode> {
        val defaultOrderedList = getDefaultCheckoutOrder()
        if (checkoutOptionsList.isNullOrEmpty()) {
            return defaultOrderedList
        }
        val orderedList = arrayListOf<PaymentMode>()
        for (item in checkoutOptionsList) {
            item.type?.let {
                val paymentId = item.paymentId
                if(!paymentId.isNullOrEmpty()) {
                    // The item's own type is passed, so a paymentId expands only when it is paired
                    // with WALLET or UPI in addL1Option.
                    addL1Option(context, paymentId, it, payuResponse, orderedList, netBankingStatusMapping)
                } else {
                    orderedList.add(item)
                }
            }
        }
        for (item in defaultOrderedList) {
            // Whatever contains decides through PaymentMode equality, the distinctBy below settles
            // final uniqueness by the (type, paymentId) pair.
            if (!orderedList.contains(item)) orderedList.add(item)
        }
        val uniqueList = ArrayList<PaymentMode>()
        uniqueList.addAll(orderedList.distinctBy { Pair(it.type, it.paymentId) })
        return uniqueList
    }

    /**
     * Creates a new list on each call, so callers may add to it or reorder it freely. The order
     * CARD, NB, UPI, WALLET, EMI is the fallback order shown to the user.
     */
    fun getDefaultCheckoutOrder(): ArrayList<PaymentMode> {
        val checkoutOrderList = arrayListOf<PaymentMode>()
        checkoutOrderList.add(PaymentMode(PaymentType.CARD))
        checkoutOrderList.add(PaymentMode(PaymentType.NB))
        checkoutOrderList.add(PaymentMode(PaymentType.UPI))
        checkoutOrderList.add(PaymentMode(PaymentType.WALLET))
        checkoutOrderList.add(PaymentMode(PaymentType.EMI))
        return checkoutOrderList
    }

    /**
     * Lists the wallet bank codes that addWalletOption leaves out of the regular wallet list; a
     * new list is returned on each call.
     */
    fun getUnSupportedBankCodesList(): ArrayList<String> {
        val unSupportedBankCodesList = arrayListOf<String>()
        unSupportedBankCodesList.add("PPINTENT")
        unSupportedBankCodesList.add("PPINAPP")
        unSupportedBankCodesList.add("PPSDKLES")
        return unSupportedBankCodesList
    }

    /**
     * Adds one EMI mode with one option per entry in payuResponse.emi; each option is tagged with
     * pg "EMI" and is never marked down.
     */
    fun addEMIOption(payuResponse: PayuResponse, paymentModesList: ArrayList<PaymentMode>) {
        if (payuResponse.isEmiAvailable) {
            val emiMode = PaymentMode()
            emiMode.name = "EMI"
            emiMode.type = PaymentType.EMI
            val paymentOptionsList = arrayListOf<PaymentOption>()
            for (emi in payuResponse.emi) {
                val emiOption = preparePaymentOption(EMIOption(), PaymentType.EMI, emi.bankName, emi.bankCode, "EMI", false)
                paymentOptionsList.add(emiOption)
            }
            emiMode.optionDetail = paymentOptionsList
            paymentModesList.add(emiMode)
        }
    }

    /**
     * Skips codes from getUnSupportedBankCodesList using an exact, case-sensitive match. The sub
     * text is built after filtering, so it names only the wallets that were kept. If every wallet
     * is filtered out, the mode is still added, with an empty list and an empty sub text.
     */
    fun addWalletOption(context: Context?, payuResponse: PayuResponse, paymentModesList: ArrayList<PaymentMode>) {
        if (payuResponse.isCashCardAvailable) {
            val cashCardMode = PaymentMode()
            cashCardMode.name = "Wallet"
            cashCardMode.type = PaymentType.WALLET
            val paymentOptionsList = arrayListOf<PaymentOption>()
            val unSupportedBankCodesList = getUnSupportedBankCodesList()
            for (wallet in payuResponse.cashCard) {
                if (unSupportedBankCodesList.contains(wallet.bankCode)) continue
                val walletOption = preparePaymentOption(WalletOption(), PaymentType.WALLET, wallet.bankName, wallet.bankCode, "CASH", false)
                paymentOptionsList.add(walletOption)
            }
            cashCardMode.optionDetail = paymentOptionsList
            cashCardMode.setL1OptionSubText(getL1OptionText(context, cashCardMode, payuResponse, false))
            paymentModesList.add(cashCardMode)
        }
    }

    /**
     * Builds the short line shown under a mode, using strings from the context. The L1, CARD and
     * collect-only UPI texts need a non-null context because of the !! on their lookups. Types
     * that are not handled, and handled types whose conditions all fail, return an empty string.
     */
    fun getL1OptionText(
        context: Context?,
        paymentMode: PaymentMode,
        paymentResponse: PayuResponse,
        isGenericIntentSupported: Boolean
    ): String {
        var l1String = ""
        when (paymentMode.type) {
            PaymentType.WALLET -> {
                val optionDetail = paymentMode.optionDetail!!
                // With more than three wallets, the text is three distinct random names plus the
                // and_more string. For example, five wallets A to E might give "C, A, E" followed
                // by that string.
                if (optionDetail.size > 3) {
                    val randomThreeWallets = getRandomElement(optionDetail)
                    return "${randomThreeWallets[0].bankName}, ${randomThreeWallets[1].bankName}, ${randomThreeWallets[2].bankName}" +
                            context?.getString(R.string.and_more)
                }
                // With up to three wallets, the names are joined in order. For A, B, C the text
                // builds as "A, ", then "A, B", then "A, B" plus the and string plus "C". Two
                // wallets give "A" plus the and string plus "B", one gives just "A", and zero
                // leave the empty string.
                for ((i, item) in optionDetail.withIndex()) {
                    when (i) {
                        optionDetail.size - 1 -> {
                            l1String = if (optionDetail.size == 1) {
                                optionDetail[i].bankName!!
                            } else {
                                l1String +
                                        context?.getString(R.string.and) +
                                        optionDetail[i].bankName
                            }
                        }
                        optionDetail.size - 2 -> {
                            l1String += optionDetail[i].bankName
                        }
                        else -> {
                            l1String += optionDetail[i].bankName + ", "
                        }
                    }
                }
                return l1String
            }
            PaymentType.NB -> {
                // Counts only the banks not marked down. Counts above 10 are rounded down to a
                // multiple of ten with a plus sign: 23 gives "20+", 11 gives "10+", 10 gives "10"
                // and 7 gives "7".
                var upBankCounts = 0
                for (option in paymentMode.optionDetail!!) {
                    if (!option.isBankDown) upBankCounts++
                }
                val bankCountString =
                    if (upBankCounts > 10) "${upBankCounts - upBankCounts % 10}+"
                    else "$upBankCounts"
                return context?.getString(R.string.pay_using_any_of) + bankCountString +
                        context?.getString(R.string.banks_supported)
            }

            PaymentType.L1_OPTION -> {
                // Selected by the exact name that prepareMode stored; any other name falls through
                // to the empty return at the end.
                when (paymentMode.name) {
                    "PhonePe" -> {
                        return context?.getString(R.string.pay_directly_from_your_phonepe_account)!!
                    }

                    "Paytm" -> {
                        return context?.getString(R.string.pay_using_paytm_wallet_or_upi)!!
                    }

                    "Google Pay" -> {
                        return context?.getString(R.string.pay_directly_from_google_pay)!!
                    }
                }
            }

            PaymentType.CARD -> {
                // Depends only on the response flags, not on optionDetail, so this text can be
                // computed before the card options are attached.
                if (paymentResponse.isDebitCardAvailable && paymentResponse.isCreditCardAvailable) {
                    return context?.getString(R.string.pay_using_debit_card_or_credit_card)!!
                } else if (paymentResponse.isDebitCardAvailable) {
                    return context?.getString(R.string.pay_using_debit_card)!!
                } else if (paymentResponse.isCreditCardAvailable) {
                    return context?.getString(R.string.pay_using_credit_card)!!
                }
            }

            PaymentType.UPI -> {
                // isGenericIntentSupported is true only when addUPIOption added the intent entry.
                // When collect is also available, that entry sits at index 1 after the collect
                // entry, which is why index 1 is read. Its names come from the installed apps,
                // sorted by name.
                if (isGenericIntentSupported && paymentResponse.isUpiAvailable) {
                    val optionList = paymentMode.optionDetail!![1].optionList!!
                    if (optionList.size > 3) {
                        val randomThreeUpiApps = getRandomElement(optionList)
                        return "${randomThreeUpiApps[0].bankName}, ${randomThreeUpiApps[1].bankName}, ${randomThreeUpiApps[2].bankName}" +
                                context?.getString(R.string.or_any_other_upi_app)
                    }
                    // Two apps A and B give "A, ", then that plus the or string plus "B" plus the
                    // upi_app string. One app gives "A" plus the upi_app string.
                    for ((j, item) in optionList.withIndex()) {
                        if (j == optionList.size - 1) {
                            if (optionList.size == 1) {
                                l1String += optionList[j].bankName + context?.getString(R.string.upi_app)
                            } else {
                                l1String += context?.getString(R.string.or) +
                                        optionList[j].bankName +
                                        context?.getString(R.string.upi_app)
                            }
                        } else {
                            l1String += optionList[j].bankName + ", "
                        }
                    }
                    return l1String
                } else if (isGenericIntentSupported && !paymentResponse.isUpiAvailable) {
                    // Without UPI collect the intent option is the only entry
                    val firstList = paymentMode.optionDetail!![0].optionList!!
                    // Here the intent entry is at index 0. Unlike the branch above, this names the
                    // first three apps in sorted order rather than three random ones.
                    if (firstList.size > 3) {
                        return "${firstList[0].bankName}, ${firstList[1].bankName}, ${firstList[2].bankName}" +
                                context?.getString(R.string.or_any_other_upi_app)
                    }
                    val optionList = paymentMode.optionDetail!![0].optionList!!
                    for ((j, item) in optionList.withIndex()) {
                        if (j == optionList.size - 1) {
                            if (optionList.size == 1) {
                                l1String += optionList[j].bankName + context?.getString(R.string.upi_app)
                            } else {
                                l1String += context?.getString(R.string.or) +
                                        optionList[j].bankName +
                                        context?.getString(R.string.upi_app)
                            }
                        } else {
                            l1String += optionList[j].bankName + ", "
                        }
                    }
                    return l1String
                } else if (!isGenericIntentSupported && paymentResponse.isUpiAvailable) {
                    return context?.getString(R.string.payu_using_your_upi_id_or_vpa)!!
                }
            }

            else -> {
                return ""
            }
        }
        return ""
    }

    /**
     * Picks three distinct elements by removing each chosen one from a copy, so the input list is
     * left untouched. The list must hold at least three items or nextInt fails; callers use this
     * only when the size is above three.
     */
    fun getRandomElement(list: ArrayList<PaymentOption>): List<PaymentOption> {
        val rand = Random()
        val paymentOptionList: MutableList<PaymentOption> = ArrayList(list)
        val newList = ArrayList<PaymentOption>()
        for (i in 0..2) {
            val randomIndex = rand.nextInt(paymentOptionList.size)
            newList.add(paymentOptionList[randomIndex])
            paymentOptionList.removeAt(randomIndex)
        }
        return newList
    }

    /**
     * Net banking options carry pg "NB" and take their down flag from netBankingStatusMapping, so
     * the sub text counts only the banks that are up.
     */
    fun addNBOption(context: Context?, payuResponse: PayuResponse, netBankingStatusMapping: HashMap<String, Int>?, paymentModesList: ArrayList<PaymentMode>) {
        if (payuResponse.isNetBanksAvailable) {
            val nbMode = preparePaymentMode("Net Banking", PaymentType.NB, "NB", payuResponse.netBanks, netBankingStatusMapping)
            nbMode.setL1OptionSubText(getL1OptionText(context, nbMode, payuResponse, false))
            paymentModesList.add(nbMode)
        }
    }

    /**
     * Dispatches a merchant L1 request by its paymentId. The wallet names are matched exactly and
     * case-sensitively, and the UPI name ignoring case. Unknown names and other types add nothing.
     * Each add helper may still add nothing when the response or the device does not support that
     * option.
     */
    private fun addL1Option(
        context: Context?,
        bankCode: String,
        paymentType: PaymentType,
        payuResponse: PayuResponse,
        paymentModesList: ArrayList<PaymentMode>,
        netBankingStatusMapping: HashMap<String, Int>?
    ) {
        when (paymentType) {
            PaymentType.WALLET -> {
                when (bankCode) {
                    "PAYTM" -> {
                        addPaytmOption(payuResponse, paymentModesList)
                    }
                    "PhonePe" -> {
                        addPhonePeOption(payuResponse, context, paymentModesList)
                    }
                }
            }

            PaymentType.UPI -> {
                if (bankCode.equals("Google Pay", true)) {
                    addGooglePayOption(payuResponse, context, paymentModesList)
                }
            }
            else -> {}
        }
    }

    /**
     * Returns a new option of the subclass that matches the type, and a plain PaymentOption for
     * every other type.
     */
    fun getPaymentOption(paymentType: PaymentType): PaymentOption {
        return when (paymentType) {
            PaymentType.UPI -> UPIOption()
            PaymentType.WALLET -> WalletOption()
            else -> PaymentOption()
        }
    }

    /**
     * Adds a UPI mode when collect or generic intent is available. When collect is present it is
     * the first option, followed by the intent entry with its sorted app list; getL1OptionText
     * relies on this order. When only intent is enabled and no UPI app is installed, the mode is
     * still added, with no options, marked down and carrying the no-apps message.
     */
    fun addUPIOption(payuResponse: PayuResponse, context: Context?, paymentModesList: ArrayList<PaymentMode>) {
        if (payuResponse.isUpiAvailable || payuResponse.isGenericIntentAvailable) {
            val upiMode = PaymentMode()
            upiMode.name = "UPI"
            upiMode.type = PaymentType.UPI
            val paymentOptionsList = arrayListOf<PaymentOption>()
            if (payuResponse.isUpiAvailable) {
                val upiCollectOption = preparePaymentOption(UPIOption(), PaymentType.UPI, "upi", "upi","upi", false)
                paymentOptionsList.add(upiCollectOption)
            }
            // Null when the context is null, which isNullOrEmpty treats the same as having no
            // apps.
            val upiAppsList = getInstalledUpiAppsList(context)
            if (payuResponse.isGenericIntentAvailable && !upiAppsList.isNullOrEmpty()) {
                val upiIntentOption = preparePaymentOption(UPIOption(),PaymentType.UPI_INTENT,"upi","INTENT","upi",false)
                val upiIntentAppsList = arrayListOf<PaymentOption>()
                for (upiOption in upiAppsList) {
                    val upiApp = preparePaymentOption(
                        upiOption as UPIOption,
                        PaymentType.UPI_INTENT,
                        upiOption.bankName,
                        "INTENT",
                        "upi",
                        false,
                    )
                    upiIntentAppsList.add(upiApp)
                }
                // Sorts case-insensitively by app label, so "alpha" comes before "Beta"; every
                // label must be non-null because of the !!.
                upiIntentAppsList.sortWith { p1, p2 -> p1!!.bankName!!.compareTo(p2!!.bankName!!, true) }
                upiIntentOption.optionList = upiIntentAppsList
                paymentOptionsList.add(upiIntentOption)
            }
            if (!payuResponse.isUpiAvailable && payuResponse.isGenericIntentAvailable && upiAppsList.isNullOrEmpty()) {
                upiMode.setPaymentModeDown(true)
                upiMode.setOfferDetail(context!!.getString(R.string.payu_no_upi_apps_installed))
            }
            upiMode.optionDetail = paymentOptionsList
            upiMode.setL1OptionSubText(
                getL1OptionText(
                    context,
                    upiMode,
                    payuResponse,
                    payuResponse.isGenericIntentAvailable && !upiAppsList.isNullOrEmpty()
                )
            )
            paymentModesList.add(upiMode)
        }
    }

    /**
     * The sub text is set before the options, which works because the CARD text reads only the
     * response flags. Credit options come first, then debit, and each one records its CardType in
     * a CardBinInfo.
     */
    fun addCardOption(context: Context?, payuResponse: PayuResponse, paymentModesList: ArrayList<PaymentMode>) {
        if (payuResponse.isCreditCardAvailable || payuResponse.isDebitCardAvailable) {
            val cardMode = PaymentMode()
            cardMode.name = "Cards (credit/debit)"
            cardMode.type = PaymentType.CARD
            cardMode.setL1OptionSubText(getL1OptionText(context, cardMode, payuResponse, false))
            val paymentOptionsList = ArrayList<PaymentOption>()
            if (payuResponse.isCreditCardAvailable) {
                for (card in payuResponse.creditCard) {
                    val cardOption = prepareCardOption(card, CardType.CC)
                    paymentOptionsList.add(cardOption)
                }
            }
            if (payuResponse.isDebitCardAvailable) {
                for (card in payuResponse.debitCard) {
                    val cardOption = prepareCardOption(card, CardType.DC)
                    paymentOptionsList.add(cardOption)
                }
            }
            cardMode.optionDetail = paymentOptionsList
            paymentModesList.add(cardMode)
        }
    }

    /**
     * Only NB options look up the status map; every other type is built with isBankDown set to
     * false.
     */
    private fun preparePaymentMode(
        paymentModeName: String,
        paymentType: PaymentType,
        pg: String,
        optionsList: ArrayList<PaymentDetails>,
        netBankingStatusMapping: HashMap<String, Int>?
    ): PaymentMode {
        val paymentMode = PaymentMode()
        paymentMode.name = paymentModeName
        paymentMode.type = paymentType
        val paymentOptionsList = ArrayList<PaymentOption>()
        for (option in optionsList) {
            var isBankDown = false
            if (paymentType == PaymentType.NB) isBankDown = netBankingStatusMapping.isBankDown(option.bankCode)
            val paymentOption = preparePaymentOption( PaymentOption(), paymentType, option.bankName, option.bankCode, pg, isBankDown)
            paymentOptionsList.add(paymentOption)
        }
        paymentMode.optionDetail = paymentOptionsList
        return paymentMode
    }

    /**
     * Mutates and returns the same instance. T must be a PaymentOption subtype, or the cast throws
     * ClassCastException. Any existing otherParams is replaced by a new map holding only pg and
     * bankCode.
     */
    fun <T> preparePaymentOption(
        paymentOption: T,
        paymentType: PaymentType,
        bankName: String,
        bankCode: String,
        pg: String,
        isBankDown: Boolean
    ): T {
        val option = paymentOption as PaymentOption
        option.paymentType = paymentType
        option.bankName = bankName
        option.isBankDown = isBankDown
        option.otherParams = getOtherParamsMap(pg, bankCode)
        return paymentOption
    }

    private fun getOtherParamsMap(pg: String, bankCode: String) = HashMap<String, Any>().apply {
        this["pg"] = pg
        this["bankCode"] = bankCode
    }

    /**
     * Wraps a single option in a mode whose paymentId is the bank code, which
     * getFinalCheckoutOrder uses to tell L1 modes apart. The option's bankName is overwritten with
     * the mode name. Existing otherParams are kept and extended, so extra keys, such as those set
     * for the intent mode, survive.
     */
    fun prepareMode(
        name: String,
        paymentModeType: PaymentType,
        paymentOptionType: PaymentType,
        paymentOption: PaymentOption,
        pg: String,
        bankCode: String,
        isBankDown: Boolean
    ): PaymentMode {
        val paymentMode = PaymentMode()
        paymentMode.name = name
        paymentMode.type = paymentModeType
        paymentMode.paymentId = bankCode
        val paymentOptionsList = ArrayList<PaymentOption>()
        paymentOption.apply {
            this.bankName = name
            this.paymentType = paymentOptionType
            this.isBankDown = isBankDown
            if (this.otherParams != null) {
                (this.otherParams as? HashMap<String, Any>)!!.apply {
                    this["pg"] = pg
                    this["bankCode"] = bankCode
                }
            } else {
                this.otherParams = getOtherParamsMap(pg, bankCode)
            }
        }
        paymentOptionsList.add(paymentOption)
        paymentMode.optionDetail = paymentOptionsList
        return paymentMode
    }

    /**
     * A null map or an absent code counts as up. A stored value of exactly 1 counts as up, and any
     * other value, such as 0 or 2, marks the bank down.
     */
    fun HashMap<String, Int>?.isBankDown(bankCode: String): Boolean {
        val status = this?.get(bankCode) ?: return false
        return status != 1
    }

    /**
     * Credit and debit options both use pg "CC"; only the CardType in CardBinInfo tells them
     * apart.
     */
    private fun prepareCardOption(card: PaymentDetails, cardType: CardType): CardOption {
        val cardOption = preparePaymentOption(CardOption(), PaymentType.CARD, card.bankName, card.bankCode, "CC", false)
        val cardBinInfo = CardBinInfo()
        cardBinInfo.cardType = cardType
        cardOption.cardBinInfo = cardBinInfo
        return cardOption
    }

    /**
     * Builds hash data from paymentParams for the object's hashName and passes it to the listener,
     * with the object itself as the callback. baseApiObject must therefore implement
     * HashGenerationListener, or the cast throws. A null listener means no call is made.
     */
    fun generateHash(
        paymentParams: PaymentParams,
        baseTransactionListener: BaseTransactionListener?,
        baseApiObject: BaseApiObject
    ) {
        val hashGenerationParamsFactory = HashGenerationHelper(paymentParams)
        baseTransactionListener?.generateHash(hashGenerationParamsFactory.getHashData(baseApiObject.hashName), baseApiObject as HashGenerationListener)
    }


    /**
     * True for any non-empty string, including one made only of whitespace.
     */
    fun String?.isValid(): Boolean {
        return !this.isNullOrEmpty()
    }

    fun String?.isValidAmount(): Boolean {
        return !this.isNullOrEmpty() && (this.toDoubleOrNull() != null)
    }

    /**
     * Runs isValid first; beyond that, it only requires that UTF-8 URL encoding succeeds.
     */
    fun String?.isValidUrl(): Boolean {
        return if (this.isValid()) {
            try {
                URLEncoder.encode(this, "UTF-8")
                true
            } catch (e: UnsupportedEncodingException) {
                false
            }
        } else {
            false
        }
    }

    /**
     * Returns the value under hashName only when it is a String; a null map, an absent key or a
     * non-String value gives null.
     */
    fun getHash(hashName: String, paymentParams: PaymentParams): String? {
        var hash: String? = null
        paymentParams.additionalParams?.let {
            if (it.containsKey(hashName))
                hash = it[hashName] as? String
            return hash
        } ?: return hash
    }

    /**
     * Reads bankCode from the option's otherParams, where preparePaymentOption or prepareMode put
     * it. For the OLAM code it moves to the PHONE step, and for the upi code to the VPA step,
     * matched ignoring case and only when the matching wrapper class loads. If the flow is already
     * on that step, or no case matches, it returns null.
     */
    fun getNextState(paymentModel: PaymentModel): PaymentFlowState? {
        var nextState: PaymentFlowState? = null
        val o = paymentModel.paymentOption?.otherParams as? HashMap<String, Any>
        val bankCode = getValueFromPaymentOption<String>("bankCode", o)
        if (bankCode != null && bankCode.equals("OLAM", true) && isSdkAvailable(PayuSdk.OLAMONEY.className)) {
            when(paymentModel.paymentFlowState?.paymentState){
                PaymentState.PHONE -> {
                    // already on the phone step, no next state
                }
                else -> {
                    nextState = PaymentFlowState().apply {
                        this.paymentState = PaymentState.PHONE
                    }
                }
            }
        }else if (bankCode != null && bankCode.equals("upi", true) && isSdkAvailable(PayuSdk.UPI.className)) {
            when(paymentModel.paymentFlowState?.paymentState){
                PaymentState.VPA -> {
                    // already on the VPA step, no next state
                }
                else -> {
                    nextState = PaymentFlowState().apply {
                        this.paymentState = PaymentState.VPA
                    }
                }
            }
        }
        return nextState
    }

    /**
     * Tests presence by loading the class through this object's class loader, without creating an
     * instance. A null or empty name, or any Exception while loading, gives false.
     */
    fun isSdkAvailable(className: String?): Boolean {
        try {
            if (!className.isNullOrEmpty()) {
                val wrapperClassLoader = Utils::class.java.classLoader
                val wrapperClass = wrapperClassLoader?.loadClass(className)
                return true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Builds a JSON string from the library params, with bankCode fixed to OLAM and email and
     * last_name left empty. A null argument yields an empty string.
     */
    fun generateVasForOlaMoney(paymentParams: PayuBizParam?): String {
        paymentParams?.let {
            val jsonObject = JSONObject()
            jsonObject.put("amount", paymentParams.amount)
            jsonObject.put("txnid", paymentParams.txnId)
            jsonObject.put("mobile_number", paymentParams.phone.toString().trim())
            jsonObject.put("first_name", paymentParams.firstName)
            jsonObject.put("bankCode", "OLAM")
            jsonObject.put("email", "")
            jsonObject.put("last_name", "")
            return jsonObject.toString()
        }
        return ""
    }

    /**
     * The cast to T is unchecked, so a wrong type argument fails only where the caller uses the
     * value. A null map, a missing key or a null value gives null.
     */
    fun <T> getValueFromPaymentOption(key: String, map: HashMap<String, Any>?): T? {
        var value: Any? = null
        map?.apply {
            if (this.containsKey(key)) {
                this[key]?.let {
                    value = this[key]
                }
            }
        }
        return value as T?
    }

    fun getInstalledUpiAppsList(context: Context?): ArrayList<PaymentOption>? {
        if (context == null) return null
        val paymentOptionList = arrayListOf<PaymentOption>()
        val intent = Intent()
        intent.data = Uri.parse("upi://pay?")
        val resolveInfos = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
        for (resolveInfo in resolveInfos) {
            try {
                val packageInfo = context.packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                val packageDrawable = context.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                val name = context.packageManager.getApplicationLabel(packageInfo.applicationInfo!!) as String
                val paymentOption = UPIOption()
                paymentOption.bankName = name
                paymentOption.packageName = packageInfo.packageName
                paymentOption.setDrawable(packageDrawable.toBitmap())
                paymentOptionList.add(paymentOption)
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
        }
        return paymentOptionList
    }

    /**
     * Returns null for a null context. Otherwise the package must be installed, because the
     * NameNotFoundException from the icon lookup is not caught here.
     */
    fun getUpiAppBitmap(context: Context?, packageName: String): Bitmap? {
        var upiAppBitmap: Bitmap? = null
        context?.let {
            val applicationIcon = context.packageManager.getApplicationIcon(packageName)
            upiAppBitmap = applicationIcon.toBitmap()
        }
        return upiAppBitmap
    }

    /**
     * Success requires status "success", ignoring case, and an integer isVPAValid equal to 1. The
     * account name becomes the message unless it is absent or the literal text "null", in which
     * case the message is empty. Every other case, including empty or malformed JSON, yields
     * status false and "Invalid VPA". For example,
     * {"status":"success","isVPAValid":1,"payerAccountName":"A"} gives true with the message "A".
     */
    fun parseVpaValidation(payuCommandResponse: String): ApiResponse {
        val apiResponse = ApiResponse()
        if (payuCommandResponse.isNotEmpty()) {
            try {
                val result = JSONObject(payuCommandResponse)
                if (result.has("status") && result.getString("status").equals("success",true)) {
                    if (result.has("isVPAValid")) {
                        if (result.getInt("isVPAValid") == 1) {
                            apiResponse.setStatus(true)
                            if (result.has("payerAccountName") && !result.getString("payerAccountName").equals("null",true)) {
                                apiResponse.setSuccessMessage(result.optString("payerAccountName"))
                            }else{
                                apiResponse.setSuccessMessage("")
                            }
                        } else {
                            apiResponse.setStatus(false)
                            apiResponse.setErrorMessage("Invalid VPA")
                        }
                    } else {
                        apiResponse.setStatus(false)
                        apiResponse.setErrorMessage("Invalid VPA")
                    }
                } else {
                    apiResponse.setStatus(false)
                    apiResponse.setErrorMessage("Invalid VPA")
                }
            } catch (e: JSONException) {
                apiResponse.setStatus(false)
                apiResponse.setErrorMessage("Invalid VPA")
            }
        } else {
            apiResponse.setStatus(false)
            apiResponse.setErrorMessage("Invalid VPA")
        }
        return apiResponse
    }

    /**
     * Returns a one-element JSON array with name, platform and version entries, which
     * preparePayUbizPaymentParams passes to the library as sdkPlatformData.
     */
    private fun getAnalyticsString(): String {
        return JSONArray().apply {
            put(JSONObject().apply {
                put("name","PayUCheckoutPro")
                put("platform","android")
                put("version","1.0")
            })
        }.toString()
    }
}
