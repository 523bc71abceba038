/*
 * Turns a PayuResponse into the checkout's payment-mode lists: top-level modes with nested option
 * lists for cards, net banking, UPI, wallets, EMI and NEFT/RTGS, plus single-option "L1" shortcut
 * modes and a separate list of saved cards. The object is a singleton whose mutable fields hold
 * shared settings (amount, enforced bank codes, standing-instruction mode, skip flag) and cache
 * the latest results. buildPaymentModes picks the top-level modes, which come from a fixed default
 * order or the merchant's order, then expands each one through filterByIbiboCode,
 * fillOptionDetails, addUpiModes and addEmiOptions. getCardModes dereferences payuResponse with
 * !!, so buildPaymentModes must have run first. Failures go to the transaction listener through
 * notifyError rather than being thrown.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.payu.base.models.BaseConfig
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Model.Emi
import com.payu.india.Model.LookupDetails
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import java.util.Locale

/**
 * Every field lives once per process, so a later build or card query overwrites what an earlier
 * one cached, and the settings fields must be set before buildPaymentModes or getCardModes runs.
 */
object PaymentModeProvider {

    var paymentParams: PaymentParams? = null
    /**
     * Set at the start of buildPaymentModes; getCardModes writes stored cards into it and reads
     * card charges from it, and createSodexoMode reads meal-card charges and tax from it rather
     * than from its own argument.
     */
    var payuResponse: PayuResponse? = null
    /**
     * Assigned by buildPaymentModes only when skipFilters is false, so with filters skipped it
     * keeps whatever layer an earlier build stored.
     */
    var apiLayer: PayUbizApiLayer? = null

    /**
     * getCardModes adds a meal-card mode only when this string is non-empty.
     */
    var paymentFilter: String? = null
    /**
     * Each map holds "payment_type" (a PaymentType name) and "enforce_ibiboCode" (bank codes
     * separated by "|"), for example payment_type "NB" with codes "AAA|BBB". When the list is
     * non-empty the merchant mode order is ignored, and the NB, wallet, NEFT/RTGS, EMI, LazyPay
     * and meal-card entries are limited to the listed codes.
     */
    var enforceIbiboParams: ArrayList<HashMap<String, String>>? = null
    /**
     * Result of the most recent buildPaymentModes call, the same list instance that call returned.
     */
    var paymentModes: ArrayList<PaymentMode>? = null
    /**
     * EMI type groups (credit, debit, cardless) from the most recent build; each group holds bank
     * options, and each bank option holds its tenures.
     */
    var emiOptions: ArrayList<PaymentOption>? = null
    /**
     * Result of the most recent getCardModes call; getCardModes also reads it to avoid adding the
     * meal-card mode a second time.
     */
    var savedCardModes: ArrayList<PaymentMode>? = null

    // When set, the payment filters and enforced ibibo codes are not applied
    var skipFilters: Boolean = false

    /**
     * When true, the build uses the response's ...FoSI flags and SI bank lists, drops L1
     * shortcuts, wallets, EMI, NEFT/RTGS and meal cards, and rejects amounts below 1.0.
     */
    var standingInstructionsMode: Boolean = false
    var defaultAvailable: Boolean = true
    var allowedCodes: ArrayList<String>? = null
    var selectedIndex: Int = -1
    var paymentEnabled: Boolean = false

    var lookupDetails: LookupDetails? = null

    /**
     * Builds the list of payment modes available for the given response
     */
    fun buildPaymentModes(paymentLayer: PayUbizApiLayer, response: PayuResponse): ArrayList<PaymentMode> {

        // May be null; when it is, installed UPI apps are not queried and display texts from
        // resources come out null. The error paths read strings from it with !!.
        val context: Context? = paymentLayer.context.applicationContext

        // Holds the option list of the first finished mode, and is used only for the final check
        // that something payable was produced.
        var paymentOrder: ArrayList<PaymentOption>?
        val paymentModeOrder = if (standingInstructionsMode) {
            null
        } else {
            (paymentLayer.payUCheckoutProConfig as BaseConfig).paymentModesOrder
        }

        // Final result: one entry per usable top-level mode, in the order of
        // defaultPaymentModeList.
        val paymentModeList = ArrayList<PaymentMode>()


        // Cached first so the meal-card and saved-card helpers, which read the field, see this
        // response.
        payuResponse = response

        // Left unchanged when filters are skipped.
        if (!skipFilters) {
            apiLayer = paymentLayer
        }

        // Starts as the fixed default order CARD, NB, UPI, WALLET, EMI, NEFTRTGS, SODEXO, reduced
        // by the payment filter. The merchant order may replace it, LazyPay and meal-card L1
        // entries are appended, and the loop further down expands every entry into a finished
        // mode.
        var defaultPaymentModeList = ArrayList<PaymentMode>()
        val list = ArrayList<PaymentMode>()
        list.add(PaymentMode(PaymentType.CARD))
        list.add(PaymentMode(PaymentType.NB))
        list.add(PaymentMode(PaymentType.UPI))
        list.add(PaymentMode(PaymentType.WALLET))
        list.add(PaymentMode(PaymentType.EMI))
        list.add(PaymentMode(PaymentType.NEFTRTGS))
        list.add(PaymentMode(PaymentType.SODEXO))
        // A type is kept only if PaymentUtils.matchesPaymentFilter accepts a map holding just its
        // name, or filters are skipped. For example, a filter that allows only CARD and UPI leaves
        // [CARD, UPI]. The expansion loop has no SODEXO branch, so the meal card reaches the
        // result only as the L1 entry built later.
        list.forEach { mode ->

            val paymentFilter: HashMap<String, Any> = HashMap<String, Any>()
            paymentFilter["payment_type"] = mode.type.name
            if (mode.type == null || (PaymentUtils.matchesPaymentFilter(paymentFilter) || skipFilters)) {
                defaultPaymentModeList.add(mode)
            }
        }
        val ibiList = enforceIbiboParams
        // The merchant order is applied only when it is non-empty and no bank codes are enforced.
        // Its entries come first, then any default modes it did not name.
        if (paymentModeOrder != null && paymentModeOrder.size != 0 && (ibiList == null || ibiList.isEmpty())) {
            val availablePayments = ArrayList<PaymentMode>()
            for (mode in paymentModeOrder) {
                // Entries without a paymentId are kept as plain top-level modes. An entry with a
                // paymentId survives only if it is a wallet or UPI id recognised below; any other
                // id adds nothing.
                if (mode.type == null) continue
                if (mode.paymentId == null || mode.paymentId.isEmpty()) {
                    availablePayments.add(mode)
                    continue
                }
                val paymentId = mode.paymentId
                val paymentType = mode.type
                // Recognised wallet ids become L1 shortcut modes whose down flag, extra charge and
                // tax come from the response's cash-card list and cash tax value.
                if (paymentType == PaymentType.WALLET) {
                    when (paymentId) {
                        "PhonePe" -> {
                            // The first wallet id needs the response's intent flag. Its bank code
                            // depends on whether the optional wrapper class can be loaded, and
                            // that code is also used for the down lookup and as the mode's
                            // paymentId.
                            if (!response.isPhonePeIntentAvailable) {
                                continue
                            }
                            val componentName = if (PaymentUtils.isClassAvailable("com.payu.phonepe.PhonePeWrapper")) {
                                "PPINTENT"
                            } else {
                                "PHONEPE"
                            }
                            val mode = createL1Mode("PhonePe", WalletOption().apply { setPaymentType(PaymentType.WALLET) }, "CASH", componentName, PaymentUtils.isBankDown(componentName, response.cashCard), PaymentUtils.getAdditionalChargeForBank("PhonePe", response.cashCard), response.taxSpecification.cashTaxValue.toDoubleOrNull())
                            availablePayments.add(mode)
                            continue
                        }
                        "PAYTM" -> if (response.isCashCardAvailable && PaymentUtils.containsBankCode("PAYTM", response.cashCard)) {
                            // Added only when cash cards are available and the response lists this
                            // bank code. An unrecognised wallet id falls through the when and adds
                            // nothing.
                            val mode = createL1Mode("Paytm", WalletOption().apply { setPaymentType(PaymentType.WALLET) }, "CASH", "PAYTM", PaymentUtils.isBankDown("PAYTM", response.cashCard), PaymentUtils.getAdditionalChargeForBank("PAYTM", response.cashCard), response.taxSpecification.cashTaxValue.toDoubleOrNull())
                            availablePayments.add(mode)
                        }
                    }
                } else if (paymentType != PaymentType.UPI) {
                    //Do nothing
                } else {
                    // The only UPI id recognised is matched case-insensitively, and it also needs
                    // the response's matching availability flag.
                    if (!paymentId.equals("Google Pay", ignoreCase = true) || !response.isGoogleTezAvailable) {
                        continue
                    }
                    val mode: PaymentMode
                    // Checks for the optional wrapper class by loading it; any exception counts as
                    // absent and only prints a stack trace.
                    val isGPayWrapperAvailable = try {
                        PaymentUtils::class.java.classLoader?.loadClass("com.payu.gpay.GPayWrapper")
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                    // With the wrapper present the shortcut uses the TEZ code directly. Otherwise
                    // it needs generic intent support and the app's package among the installed
                    // UPI handlers, and then uses the INTENT code.
                    if (isGPayWrapperAvailable) {
                        val gPayOption = UPIOption().apply { setPaymentType(PaymentType.UPI) }
                        mode = createL1Mode("Google Pay", gPayOption, "upi", "TEZ", false, response.googleTez.additionalCharge.toDoubleOrNull(), response.taxSpecification.upiTaxValue.toDoubleOrNull())
                    } else {
                        if (!response.isGenericIntentAvailable) continue
                        val googlePayPackageName = "com.google.android.apps.nbu.paisa.user"
                        val upiOptionList = ArrayList<UPIOption>()
                        if (context != null) {
                            val intent = Intent()
                            intent.data = Uri.parse("upi://pay?")
                            val resolvedApps = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            for (resolveInfo in resolvedApps) {
                                try {
                                    val packageInfo = context.packageManager.getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                                    context.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                                    val label = context.packageManager.getApplicationLabel(packageInfo.applicationInfo) as String
                                    val upiOption = UPIOption()
                                    upiOption.setBankName(label)
                                    upiOption.setPackageName(packageInfo.packageName)
                                    upiOptionList.add(upiOption)
                                } catch (e: PackageManager.NameNotFoundException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                        // The package name is compared case-insensitively; if it is not installed,
                        // no shortcut is added for this entry.
                        if (upiOptionList.any { it.packageName.equals(googlePayPackageName, ignoreCase = true) }) {
                            val upiIntentOption = UPIOption()
                            upiIntentOption.setPaymentType(PaymentType.UPI_INTENT)
                            upiIntentOption.setPackageName(googlePayPackageName)

                            // These entries stay in place because createL1Mode adds pg and
                            // bankCode to an existing params map instead of replacing it.
                            val otherParams = HashMap<String, Any>()
                            otherParams["isL1Option"] = true
                            otherParams["upiAppName"] = "google_pay"

                            upiIntentOption.setOtherParams(otherParams)

                            mode = createL1Mode("Google Pay", upiIntentOption, "upi", "INTENT", false, response.googleTez.additionalCharge.toDoubleOrNull(), response.taxSpecification.upiTaxValue.toDoubleOrNull())
                        } else {
                            continue
                        }
                    }
                    availablePayments.add(mode)
                }
            }
            // Appends default modes the merchant order did not name. The pass that follows keeps
            // only the first mode for each (type, paymentId) pair, so a merchant-listed mode keeps
            // its position. Example: order [UPI, CARD] with defaults [CARD, NB, UPI] gives [UPI,
            // CARD, NB].
            for (paymentMode in defaultPaymentModeList) {
                if (!availablePayments.contains(paymentMode)) {
                    availablePayments.add(paymentMode)
                }
            }
            // Replaced by a fresh list so the expansion loop sees only the deduplicated
            // merchant-first order.
            defaultPaymentModeList = ArrayList()
            val seen = HashSet<Pair<PaymentType?, String?>>()
            val filteredPaymentOptions = ArrayList<PaymentMode>()
            for (option in availablePayments) {
                val key = Pair(option.type, option.paymentId)
                if (seen.add(key)) {
                    filteredPaymentOptions.add(option)
                }
            }
            defaultPaymentModeList.addAll(filteredPaymentOptions)
        }

        // The LazyPay shortcut (code LAZYPAY) is added after the ordered modes; under enforcement
        // it must also pass the filter for EMI with that code.
        if (!standingInstructionsMode) {
            if (response.isLazyPayAvailable) {
                val emiOption = EMIOption().apply {
                    setBankShortName("LAZYPAY")
                    setPaymentType(PaymentType.EMI)
                }
                val mode = createL1Mode("LazyPay", emiOption, "EMI", "LAZYPAY",
                    false,
                    PaymentUtils.getAdditionalChargeForBank("LAZYPAY", response.lazyPay),
                    response.taxSpecification.lazypayTaxValue.toDoubleOrNull()
                )

                if (enforceIbiboParams != null && enforceIbiboParams?.isNotEmpty() == true) {
                    val paymentFilter = HashMap<String, Any>()
                    paymentFilter["payment_type"] = PaymentType.EMI.name
                    paymentFilter["enforce_ibiboCode"] = "LAZYPAY"
                    if (PaymentUtils.matchesPaymentFilter(paymentFilter)) {
                        defaultPaymentModeList.add(mode)
                    }
                } else {
                    defaultPaymentModeList.add(mode)
                }
            }
        } else {
            // A standing-instruction build with no parsable amount, or one below 1.0 when NB
            // mandates are unsupported, reports an error but still goes on building.
            val amount = paymentParams?.amount?.toDoubleOrNull()
            if (amount == null || (amount < 1.0 && !response.isNBAvailableFoSI)) {
                notifyError(paymentLayer, context!!.getString(R.string.payu_please_check_the_transaction_amount))
            }
        }

        // The meal-card shortcut follows the same enforcement rule as LazyPay, using type SODEXO
        // and code SODEXO; its down flag comes from hasMealCardBankDown.
        if (response.isSodexoAvailable && !standingInstructionsMode) {
            val paymentId = "Sodexo"
            val mode = createL1Mode(paymentId, SodexoCardOption().apply {
                setBankName("Sodexo")
                setPaymentType(PaymentType.SODEXO)
            }, "SODEXO", "SODEXO", hasMealCardBankDown(response),
                PaymentUtils.getAdditionalChargeForBank("SODEXO", response.mealCard),
                response.taxSpecification?.mealCardTaxValue?.toDoubleOrNull())

            if (enforceIbiboParams != null && enforceIbiboParams?.isNotEmpty() == true) {
                val paymentFilter = HashMap<String, Any>()
                paymentFilter["payment_type"] = PaymentType.SODEXO.name
                paymentFilter["enforce_ibiboCode"] = "SODEXO"
                if (PaymentUtils.matchesPaymentFilter(paymentFilter)) {
                    defaultPaymentModeList.add(mode)
                }
            } else {
                defaultPaymentModeList.add(mode)
            }
        }

        // Expands each candidate: L1 shortcuts pass through with a subtext, and each base type is
        // rebuilt as a new mode with its options. A type whose checks fail is skipped with
        // continue, so it is left out rather than shown empty.
        for (obj in defaultPaymentModeList) {
            when (obj.type) {
                PaymentType.L1_OPTION -> {
                    obj.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, obj, response, false))
                    paymentModeList.add(obj)
                }
                PaymentType.CARD -> {
                    // SI mode needs a standingInstructions list and CC or DC mandate support;
                    // normal mode needs credit or debit cards enabled.
                    if (standingInstructionsMode && (response.standingInstructions == null
                                || !response.isCreditCardAvailableFoSI && !response.isDebitCardAvailableFoSI)
                        || !standingInstructionsMode && !response.isCreditCardAvailable && !response.isDebitCardAvailable
                    ) {
                        // Add only when card types are available
                        continue
                    }

                    // A standing-instruction card payment under 1.0 drops the card mode without
                    // any error.
                    val amount = paymentParams?.amount?.toDoubleOrNull()
                    if (amount != null && standingInstructionsMode && amount < 1.0) {
                        continue
                    }

                    val cardMode = PaymentMode()
                    cardMode.setType(PaymentType.CARD)
                    cardMode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, cardMode, response, false))
                    // The title is picked from the normal credit/debit flags even in SI mode. Both
                    // flags give the combined credit/debit text, and neither keeps the default
                    // name.
                    cardMode.setName(
                        if (cardMode.getType() == PaymentType.CARD) {
                                if (response.isDebitCardAvailable && response.isCreditCardAvailable) {
                                    context?.getString(R.string.payu_cards_pay_using_credit_debit_text)
                                } else if (response.isDebitCardAvailable) {
                                    context?.getString(R.string.payu_cards_pay_using_debit_text)
                                } else if (response.isCreditCardAvailable) {
                                    context?.getString(R.string.payu_cards_pay_using_credit_text)
                                } else {
                                    cardMode.getName()
                                }
                        } else {
                            cardMode.getName()
                        })

                    val paymentOptions = ArrayList<PaymentOption>()

                    // In SI mode the same standingInstructions list is walked once per enabled
                    // flag, so with both flags on each detail gives one CC and one DC option.
                    if (standingInstructionsMode) {
                        // Checking the SI card types
                        if (response.isCreditCardAvailableFoSI) {
                            for (detail in response.standingInstructions!!) {
                                paymentOptions.add(createCardOption(detail, CardType.CC, "CC"))
                            }
                        }
                        if (response.isDebitCardAvailableFoSI) {
                            for (detail in response.standingInstructions!!) {
                                paymentOptions.add(createCardOption(detail, CardType.DC, CardType.DC.name))
                            }
                        }
                    } else {
                        // Normal card checkout flow
                        if (response.isCreditCardAvailable) {
                            for (detail in response.creditCard!!) {
                                paymentOptions.add(createCardOption(detail, CardType.CC, "CC"))
                            }
                        }
                        if (response.isDebitCardAvailable) {
                            for (detail in response.debitCard!!) {
                                paymentOptions.add(createCardOption(detail, CardType.DC, "CC"))
                            }
                        }
                    }

                    cardMode.setOptionDetail(paymentOptions)
                    paymentModeList.add(cardMode)
                }
                PaymentType.UPI -> {
                    addUpiModes(response, context, paymentModeList)
                }
                PaymentType.NB -> {
                    // Net banking is skipped when the flag for the current mode is off.
                    if (!standingInstructionsMode && !response.isNetBanksAvailable || standingInstructionsMode && !response.isNBAvailableFoSI) {
                        continue
                    }

                    val mode = PaymentMode()
                    mode.setName("Net Banking")
                    mode.setType(PaymentType.NB)

                    // Uses the SI bank list in mandate mode and the net-bank list otherwise,
                    // limited to enforced NB codes when there are any.
                    val paymentDetailArrayList = filterByIbiboCode(if (standingInstructionsMode) response.siBankList else response.netBanks, PaymentType.NB)
                    val optionList = ArrayList<PaymentOption>()

                    // The tax is the eNACH value for mandates and the NB value otherwise. Each
                    // bank's extra charge is parsed leniently, so a missing value gives null.
                    paymentDetailArrayList.forEach { detail ->
                        val gst: Double? = if (standingInstructionsMode) {
                            response.taxSpecification?.enachTaxValue?.toDoubleOrNull()
                        } else {
                            response.taxSpecification?.nbTaxValue?.toDoubleOrNull()
                        }
                        val paymentOption = PaymentOption().apply {
                            setPaymentType(PaymentType.NB)
                        }
                        fillOptionDetails(paymentOption, detail.bankName, detail.bankCode, "NB",
                            detail.isBankDown, detail.additionalCharge?.toDoubleOrNull(), gst)
                        // Copies the bank's verification modes so that later screens can offer
                        // them.
                        paymentOption.setVerificationModeList(detail.verificationModeList)
                        optionList.add(paymentOption)
                    }

                    // sort the bank options using comparator
                    val sortedList: List<PaymentOption> =
                        optionList.sortedWith(NetBankOrder(String.CASE_INSENSITIVE_ORDER))
                    // The options are sorted by bank name ignoring case, then copied into a new
                    // ArrayList for setOptionDetail.
                    val sortedLinkedList =
                        ArrayList(listOf<PaymentOption>(*sortedList.toTypedArray()))

                    mode.setOptionDetail(sortedLinkedList)

                    mode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, mode, response, false))

                    // Enforcement can leave no banks; the mode is then left out.
                    if(mode.getOptionDetail().isNullOrEmpty()) {
                        continue
                    }
                    paymentModeList.add(mode)
                }
                PaymentType.WALLET -> {
                    // Wallets are never offered for mandates and need cash cards enabled.
                    if (standingInstructionsMode || !response.isCashCardAvailable) {
                        continue
                    }

                    val mode = PaymentMode()
                    mode.setName("Wallets")
                    mode.setType(PaymentType.WALLET)

                    val optionList = ArrayList<PaymentOption>()

                    // These bank codes are not listed as wallets
                    val removeOptions = ArrayList<String>()
                    // These intent-style codes are excluded from the wallet list; intents reach
                    // the user through the L1 shortcuts built earlier.
                    removeOptions.add("PPINTENT")
                    removeOptions.add("PPINAPP")
                    removeOptions.add("PPSDKLES")

                    // Each wallet's down flag and charge are looked up again by code in the full
                    // cash-card list, not taken from the filtered detail.
                    val bankDetailList = filterByIbiboCode(response.cashCard, PaymentType.WALLET)
                    bankDetailList.forEach { detail ->
                        if (removeOptions.contains(detail.bankCode)) {
                            return@forEach
                        }
                        val paymentOption = WalletOption().apply {
                            setPaymentType(PaymentType.WALLET)
                        }
                        fillOptionDetails(paymentOption, detail.bankName, detail.bankCode, "CASH", PaymentUtils.isBankDown(detail.bankCode, response.cashCard), PaymentUtils.getAdditionalChargeForBank(detail.bankCode, response.cashCard), response.taxSpecification?.cashTaxValue?.toDoubleOrNull())
                        optionList.add(paymentOption)
                    }
                    // sort the bank options using comparator
                    val sortedList: List<PaymentOption> =
                        optionList.sortedWith(WalletOrder(String.CASE_INSENSITIVE_ORDER))
                    val sortedLinkedList =
                        ArrayList(listOf<PaymentOption>(*sortedList.toTypedArray()))

                    mode.setOptionDetail(sortedLinkedList)

                    mode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, mode, response, false))
                    // The check is on the filtered detail list.
                    if (bankDetailList.isNotEmpty()) {
                        paymentModeList.add(mode)
                    }
                }
                PaymentType.EMI -> {
                    if (standingInstructionsMode) {
                        continue
                    }

                    // Only the "other" title is read below. It is a constant non-empty string, so
                    // in practice cardless EMI depends on the response flag alone.
                    val levelList = java.util.HashMap<String, String>()
                    levelList["cc"] = "Credit Card"
                    levelList["dc"] = "Debit Card"
                    levelList["other"] = "Cardless EMI"
                    val otherTitle = levelList["other"]

                    // Skipped when none of the three EMI kinds is enabled.
                    if (!response.isCCEmiAvailable && !response.isDCEmiAvailable && (!response.isCardLessEmiAvailable || otherTitle.isNullOrEmpty())) {
                        continue
                    }
                    val emiMode = PaymentMode().apply {
                        setName("EMI")
                        setType(PaymentType.EMI)
                    }

                    val emiOptionList = ArrayList<PaymentOption>()

                    // Groups are added in the order credit, debit, cardless, and each one only if
                    // it ends up with at least one bank. All three use the same EMI tax value.
                    if (response.isCCEmiAvailable) {
                        addEmiOptions(context, response.ccemi, EmiType.CC, response.taxSpecification.emiTaxValue.toDoubleOrNull(), emiOptionList)
                    }
                    if (response.isDCEmiAvailable) {
                        addEmiOptions(context, response.dcemi, EmiType.DC, response.taxSpecification.emiTaxValue.toDoubleOrNull(), emiOptionList)
                    }
                    if (response.isCardLessEmiAvailable && !otherTitle.isNullOrEmpty()) {
                        addEmiOptions(context, response.cardlessemi, EmiType.CARD_LESS, response.taxSpecification.emiTaxValue.toDoubleOrNull(), emiOptionList)
                    }
                    // Cached for other callers even when empty.
                    emiOptions = emiOptionList
                    emiMode.setOptionDetail(emiOptionList)
                    emiMode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, emiMode, response, false))
                    if (emiMode.getOptionDetail() != null && emiMode.getOptionDetail()?.isNotEmpty() == true) {
                        paymentModeList.add(emiMode)
                    }
                }
                PaymentType.NEFTRTGS -> {
                    // NEFT/RTGS is unavailable for mandates and needs its response flag.
                    if (standingInstructionsMode || !response.isNEFTRTGSAvailable) {
                        continue
                    }

                    val mode = PaymentMode().apply {
                        setName("NEFT/RTGS")
                        setType(PaymentType.NEFTRTGS)
                    }

                    val optionList = ArrayList<PaymentOption>()
                    val detailList = filterByIbiboCode(response.neftRtgs, PaymentType.NEFTRTGS)
                    detailList.forEach { detail ->
                        val paymentOption = PaymentOption().apply {
                            setPaymentType(PaymentType.NEFTRTGS)
                        }
                        // The options keep the response order, are never marked down, and use the
                        // NEFT/RTGS tax value.
                        fillOptionDetails(paymentOption, detail.bankName, detail.bankCode,"NEFTRTGS",false,detail.additionalCharge.toDoubleOrNull(),response.taxSpecification.neftRtgsTaxValue.toDoubleOrNull())
                        optionList.add(paymentOption)
                    }
                    mode.setOptionDetail(optionList)
                    mode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, mode, response, false))
                    if(!mode.getOptionDetail().isNullOrEmpty())
                        paymentModeList.add(mode)
                }
            }
        }
        // Cached even when empty, before the error check.
        paymentModes = paymentModeList

        // An error is reported when nothing was built or the first mode has no options, but the
        // list is still returned. A first mode that is an L1 shortcut always has exactly one
        // option, so it passes.
        paymentOrder = if (paymentModeList.isEmpty()) null else paymentModeList[0].getOptionDetail()
        if (paymentModeList.isEmpty() || paymentOrder == null || paymentOrder.isEmpty()) {
            notifyError(paymentLayer, context!!.getString(R.string.payu_payment_mode_not_enabled_on_merchant_key))
        }

        return paymentModeList
    }

    /**
     * Appends at most one UPI mode to the given list. In SI mode without UPI mandate support,
     * neither branch adds anything.
     */
    fun addUpiModes(it: PayuResponse, context: Context?, upiPaymentModeList: ArrayList<PaymentMode>) {
        // Mandate branch: a single collect option with code "upi", skipped when the amount parses
        // to below 1.0.
        if (standingInstructionsMode && it.isUPIAvailableFoSI) {
            val amount = paymentParams?.amount?.toDoubleOrNull()
            if (amount != null && amount < 1.0) {
                return
            }
            val mode = PaymentMode().apply {
                setName("UPI")
                setType(PaymentType.UPI)
            }
            val upiOptionList: ArrayList<PaymentOption> = ArrayList<PaymentOption>().apply {
                add(fillOptionDetails(UPIOption().apply {
                    setPaymentType(PaymentType.UPI)
                }, "upi", "upi", "upi", false, it.upi.additionalCharge.toDoubleOrNull(), it.taxSpecification.upiTaxValue.toDoubleOrNull()))
            }
            mode.setOptionDetail(upiOptionList)
            mode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, mode, it, false))
            upiPaymentModeList.add(mode)
        } else {
            // Regular branch: options are added in the order omni (TEZOMNI), collect ("upi"), then
            // one INTENT parent whose children are the installed UPI apps.
            if (!standingInstructionsMode && (it.isUpiAvailable || it.isGenericIntentAvailable)) {
                var intentPackageList: ArrayList<UPIOption>? = null
                val mode = PaymentMode().apply {
                    setName("UPI")
                    setType(PaymentType.UPI)
                }
                val upiOptionList = ArrayList<PaymentOption>()
                if (it.isGoogleTezOmniAvailable) {
                    upiOptionList.add(fillOptionDetails(UPIOption().apply {
                        setPaymentType(PaymentType.UPI)
                    } as PaymentOption,
                        "upi", "TEZOMNI", "upi", it.googleTezOmni.isBankDown, it.googleTezOmni.additionalCharge.toDoubleOrNull(), it.taxSpecification.upiTaxValue.toDoubleOrNull()))
                }
                if (it.isUpiAvailable) {
                    upiOptionList.add(fillOptionDetails(UPIOption().apply {
                        setPaymentType(PaymentType.UPI)
                    } as PaymentOption,
                        "upi", "upi", "upi", it.upi.isBankDown, it.upi.additionalCharge.toDoubleOrNull(), it.taxSpecification.upiTaxValue.toDoubleOrNull()))
                }
                // intentPackageList stays null when there is no context, which later counts as
                // having no apps.
                if (it.isGenericIntentAvailable) {
                    if (context != null) {
                        intentPackageList = ArrayList<UPIOption>()
                        val intent = Intent()
                        intent.data = Uri.parse("upi://pay?")
                        val list = context.packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
                        for (resolveInfo in list) {
                            try {
                                val packageInfo = context.packageManager
                                    .getPackageInfo(resolveInfo.activityInfo.packageName, 0)
                                context.packageManager
                                    .getApplicationIcon(packageInfo.applicationInfo)
                                val label = context.packageManager
                                    .getApplicationLabel(packageInfo.applicationInfo) as String
                                val upiOption = UPIOption()
                                upiOption.setBankName(label)
                                upiOption.setPackageName(packageInfo.packageName)
                                intentPackageList.add(upiOption)
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                    }
                    // The parent INTENT option carries no charge or tax itself. Each child app
                    // takes its label as bank name, the generic intent charge and the UPI tax, and
                    // the children are sorted by name ignoring case.
                    if (intentPackageList != null && intentPackageList.size > 0) {
                        val upiIntentOption = UPIOption().apply {
                            setPaymentType(PaymentType.UPI_INTENT)
                        }
                        val upiOption =
                            fillOptionDetails(upiIntentOption, "upi", "INTENT", "upi", false, 0.0, 0.0)
                        val intentList = ArrayList<PaymentOption>()
                        for (intent in intentPackageList) {
                            (intent as UPIOption).paymentType = PaymentType.UPI_INTENT
                            intentList.add(fillOptionDetails(intent, intent.bankName, "INTENT", "upi", false, it.genericIntent.additionalCharge.toDoubleOrNull(), it.taxSpecification.upiTaxValue.toDoubleOrNull()))
                        }
                        intentList.sortWith { o1, o2 -> compareBankNames(o1, o2) }
                        upiOption.setOptionList(intentList)
                        upiOptionList.add(upiOption)
                    }
                }
                mode.setOptionDetail(upiOptionList)
                // When only intents are offered and no app was found, the mode is still added, but
                // marked down with the no-apps text. Example: UPI off, generic intent on, no
                // handlers installed → down.
                if (!it.isUpiAvailable && it.isGenericIntentAvailable && (intentPackageList == null || intentPackageList.isEmpty())) {
                    mode.setPaymentModeDown(true)
                    mode.setL1OptionSubText(context!!.getString(R.string.payu_no_upi_apps_installed))
                } else {
                    // Tells the description helper whether any installed app can take the intent.
                    val isAnyUPIOptionAvailable = it.isGenericIntentAvailable && intentPackageList != null && intentPackageList.size != 0
                    mode.setL1OptionSubText(PaymentUtils.getPaymentModeDescription(context, mode, it, isAnyUPIOptionAvailable))
                }
                upiPaymentModeList.add(mode)
            }
        }
    }

    /**
     * Builds one group option for the EMI type. Its option list holds bank options, and each bank
     * option's list holds tenure options. The group is appended to emiOptionList only if at least
     * one bank keeps a non-empty tenure list.
     */
    fun addEmiOptions(
        context: Context?,
        emiList: ArrayList<Emi>,
        paymentType: EmiType,
        emiTax: Double?,
        emiOptionList: ArrayList<PaymentOption>
    ) {

        // Bank level options of this EMI type
        val banks = ArrayList<PaymentOption>()
        // The group's short names "cc", "dc" and "other" match the keys of the level map in
        // buildPaymentModes.
        val emiMode = EMIOption()

        when (paymentType) {
            EmiType.CC -> {
                emiMode.setBankShortName("cc")
                emiMode.setBankName("Credit Card")
            }
            EmiType.DC -> {
                emiMode.setBankShortName("dc")
                emiMode.setBankName("Debit Card")
            }
            EmiType.CARD_LESS -> {
                emiMode.setBankShortName("other")
                emiMode.setBankName("Cardless EMI")
            }
        }

        // Set options level details
        emiMode.setEmiType(paymentType)
        emiMode.setPaymentType(PaymentType.EMI)

        // Each Emi entry is one bank. It needs a non-empty bankTitle and at least one tenure,
        // because the bank option's code is taken from the first tenure.
        for (emi in emiList) {
            // Skip banks without a title
            if (emi.bankTitle.isEmpty()) {
                continue
            }
            // Set emi bank level information
            val info = EMIOption()
            val shortTitle = emi.shortTitle
            val bankCode: String
            // The bank short name comes from a fixed table of short titles, or else the
            // upper-cased short title. For example, CC "Indusind" gives "INDUS" and DC "Axis"
            // gives "AXISD", while an unlisted CC title "Xyz" gives "XYZ".
            when (paymentType) {
                EmiType.CC -> bankCode = when(shortTitle) {
                    "One Card" -> "ONEC"
                    "Indusind" -> "INDUS"
                    "AU Bank" -> "AUSF"
                    else -> shortTitle.uppercase(Locale.getDefault())
                }
                EmiType.DC -> bankCode = when(shortTitle) {
                    "Bob" -> "BOBD"
                    "Axis" -> "AXISD"
                    "Hdfc" -> "HDFCD"
                    "Icici" -> "ICICID"
                    "Kotak" -> "KOTAKD"
                    "Federal" -> "FEDED"
                    else -> shortTitle.uppercase(Locale.getDefault())
                }
                EmiType.CARD_LESS -> {
                    bankCode = when(shortTitle) {
                        "Bajaj Finserv" -> "BAJFIN"
                        else -> shortTitle.uppercase(Locale.getDefault())
                    }
                }
            }
            info.setBankShortName(bankCode)
            info.setPaymentType(PaymentType.EMI)

            // get the necessary fields
            val option: EMIOption = fillOptionDetails(
                info,
                emi.bankTitle,
                emi.payUEmiTenuresList[0].bankCode,
                "EMI"
            )
            option.setEmiType(paymentType)
            // Tax applicable to this EMI type
            option.setGst(emiTax)
            // Mark the bank as an emi issuing bank
            option.setBankOption(true)

            // Check the amount against the bank's EMI limits
            val bankMinAmount = emi.minAmount.toDoubleOrNull()
            val bankMaxAmount = emi.maxAmount.toDoubleOrNull()
            var error = ""

            val payUEmiTenuresList = emi.payUEmiTenuresList

            // Compares amount plus the highest tenure charge against the bank limits, and the
            // minimum check wins. Example: amount 2500 with charges 0 and 50 gives 2550; with a
            // minimum of 3000 the bank is marked down with the minimum message. Tenures with
            // unparsable charges are ignored.
            if (context != null && paymentParams != null && paymentParams?.amount?.toDoubleOrNull() != null) {
                var maxEmiCharge = 0.0
                for (tenure in payUEmiTenuresList) {
                    val charge = tenure.additionalCharge?.toDoubleOrNull() ?: continue

                    if (charge > maxEmiCharge) {
                        maxEmiCharge = charge
                    }
                }
                val finalAmount = paymentParams!!.amount.toDouble() + maxEmiCharge
                if (bankMinAmount != null && finalAmount < bankMinAmount) {
                    error = context.getString(R.string.payu_minimum_emi_amount_error,
                        PaymentUtils.formatAmount(bankMinAmount.toInt().toString()))
                } else if (bankMaxAmount != null && finalAmount > bankMaxAmount) {
                    error = context.getString(R.string.payu_maximum_emi_amount_error,
                        PaymentUtils.formatAmount(bankMaxAmount.toInt().toString()))
                }
            }
            if (error.isNotEmpty()) {
                option.setBankDown(true)
                option.setSubText(error)
            }

            // For cardless EMI the group's short name is overwritten for every bank, so the last
            // bank decides it: "other" for BAJFIN, "cardless" otherwise.
            if (paymentType == EmiType.CARD_LESS) {
                val bankCode = emi.bankName
                if(bankCode == "BAJFIN") {
                    emiMode.setBankShortName("other")
                }else {
                    emiMode.setBankShortName("cardless")
                }
            }

            val emiCode = emi.bankName
            // Read after that overwrite, so each bank's tenures record the short name set during
            // its own turn.
            var subType = emiMode.getBankShortName()
            // Tenure codes that are listed even when the EMI type is not CC
            val mraCcBankCode = arrayOf("HDFCD03", "HDFCD06", "HDFCD09",
                "HDFCD12", "HDFCD18", "ICICID03", "ICICID06", "ICICID09",
                "ICICID12", "AXISD03", "AXISD06", "AXISD09", "AXISD12", "AXISD18", "AXISD24",
                "FEDED03", "FEDED06", "FEDED09", "FEDED12", "KOTAKD01", "KOTAKD02", "KOTAKD03",
                "KOTAKD06", "KOTAKD09", "KOTAKD12", "BOBD03", "BOBD06", "BOBD09", "BOBD12", "BOBD18",
                "BAJFIN02","BAJFIN03", "BAJFIN06","BAJFIN09","BAJFIN12", "ZEST03", "ZEST06", "ZEST09", "ZEST12")

            // Tenures are kept for every credit-card bank, but for debit and cardless banks only
            // when their code is in the list above. A bank with no kept tenure is dropped later.
            val options = ArrayList<PaymentOption>()
            for (tenure in payUEmiTenuresList) {

                val bankCode = tenure.bankCode
                if (mraCcBankCode.contains(bankCode) || option.getEmiType() == EmiType.CC) {
                    val tenureListOption = EMIOption()
                    tenureListOption.setBankShortName(option.getBankShortName())
                    tenureListOption.setPaymentType(PaymentType.EMI)
                    val tenureOption = fillOptionDetails(tenureListOption, option.getBankName(), tenure.bankCode,
                        "EMI", false, tenure.additionalCharge.toDoubleOrNull(), option.getGst())
                    tenureOption.setEmiType(option.getEmiType())
                    // Eligibility is the tenure's status, and only when its minimum amount parses
                    // and a transaction amount is set.
                    tenureOption.setEligible(isAmountEligible(tenure.bankCode, tenure.status, tenure.minAmount.toDoubleOrNull()))

                    // Each numeric field is set only when its string parses, so an unparsable
                    // value leaves the option's default.
                    tenure.minAmount.toIntOrNull()?.also { amount -> tenureOption.setMinimumTxnAmount(amount) }
                    tenure.maxAmount.toIntOrNull()?.also { amount -> tenureOption.setMaximumTxnAmount(amount) }
                    // set the values for this option
                    tenure.monthlyEmi.toDoubleOrNull()?.also { emiValue -> tenureOption.setEmiValue(emiValue) }
                    tenure.tenure.toIntOrNull()?.also { months -> tenureOption.setMonths(months) }
                    tenure.interestRate.toDoubleOrNull()?.also { interestRate -> tenureOption.setInterestRate(interestRate) }
                    tenure.interestCharged.toDoubleOrNull()?.also { interestCharged -> tenureOption.setInterestCharged(interestCharged)  }
                    (tenureOption.otherParams as? java.util.HashMap<String, Any>)?.put("emiCode", emiCode)
                    (tenureOption.otherParams as? java.util.HashMap<String, Any>)?.put("subType", subType)

                    // Besides pg and bankCode, each tenure's params map now also holds emiCode
                    // (the bank's bankName) and subType.
                    options.add(tenureOption)
                }
            }

            // All tenures of one bank share the bank's name, so this comparator finds them equal,
            // and the stable sort keeps the response order.
            options.sortWith(EmiOptionOrder())
            val optionList = ArrayList<PaymentOption>()

            // Under enforcement each EMI-type map keeps tenures whose bankCode is among its "|"
            // codes; matches add up across maps, and a map without codes keeps all of them. Unlike
            // filterByIbiboCode, whitespace is not stripped. If no map has type EMI, no list is
            // assigned to the bank option.
            val ibiList = enforceIbiboParams
            if (ibiList != null && ibiList.isNotEmpty() && !skipFilters) {
                for (map in ibiList) {
                    val ibiBankOptions: List<String>? = map["enforce_ibiboCode"]?.split("|")
                    if (map["payment_type"] == PaymentType.EMI.name) {
                        if(ibiBankOptions != null && ibiBankOptions.isNotEmpty()) {
                            for (option_ibi in options) {
                                val payUParams = option_ibi.otherParams as java.util.HashMap<String, String>
                                if(!ibiBankOptions.isEmpty() && ibiBankOptions.contains(payUParams["bankCode"]))
                                    optionList.add(option_ibi)
                            }
                            if(options.isNotEmpty() && optionList.isNotEmpty())
                                option.setOptionList(optionList)
                        }else {
                            option.setOptionList(options)
                        }
                    }
                }
            } else {
                option.setOptionList(options)
            }

            // A bank is kept only when it has at least one tenure after filtering.
            option.optionList?.let {
                if(it.isNotEmpty()) {
                    banks.add(option)
                }
            }
        }
        // Banks are sorted by name with case-sensitive natural order.
        banks.sortWith(BankNameComparator())

        emiMode.optionList = banks
        emiMode.optionList?.let {
            if(it.isNotEmpty()) {
                emiOptionList.add(emiMode)
            }
        }
    }

    /**
     * Returns false whenever a needed input is missing or unparsable, whatever the status. For
     * example, minAmount null gives false even when status is true.
     */
    fun isAmountEligible(
        bankCode: String,
        status: Boolean,
        minAmount: Double?
    ): Boolean {
        if (bankCode.isNotEmpty() && minAmount != null && paymentParams != null && (paymentParams?.amount?.toDoubleOrNull()) != null) {
            return status
        }
        return false
    }

    /**
     * Case-insensitive name order, used for the installed UPI app list.
     */
    private fun compareBankNames(e1: PaymentOption, e2: PaymentOption): Int {
        return e1.bankName.compareTo(e2.bankName, ignoreCase = true)
    }

    /**
     * Orders by bank name with compareValues: case-sensitive, with null names first.
     */
    private class BankNameComparator : Comparator<PaymentOption> {
        override fun compare(lhs: PaymentOption, rhs: PaymentOption): Int {
            return compareValues(lhs.bankName, rhs.bankName)
        }
    }

    //Comparator which compares two Strings ignoring CASE:
    private class WalletOrder(private val comparator: Comparator<in String>) : Comparator<PaymentOption> {

        /**
         * Delegates to the injected string comparator. With String.CASE_INSENSITIVE_ORDER, as used
         * for wallets, "abc" and "ABC" compare equal.
         */
        override fun compare(a: PaymentOption, b: PaymentOption): Int {
            return comparator.compare(a.getBankName(), b.getBankName())
        }

    }

    //Comparator which compares two Strings ignoring CASE:
    private class NetBankOrder(private val comparator: Comparator<in String>) : Comparator<PaymentOption> {

        /**
         * Behaves the same as WalletOrder; used for net banking with the same case-insensitive
         * comparator.
         */
        override fun compare(a: PaymentOption, b: PaymentOption): Int {
            return comparator.compare(a.getBankName(), b.getBankName())
        }

    }
    /**
     * Case-sensitive name order. Tenures of one bank share a name, so in practice it leaves their
     * order unchanged.
     */
    private class EmiOptionOrder : Comparator<PaymentOption> {
        override fun compare(a: PaymentOption, b: PaymentOption): Int {
            return compareValues(a.getBankName(), b.getBankName())
        }
    }

    // only saved cards and sodexo are shown
    // we check if the payments filter for card payment type and also if the saved card and sodexo
    // options can be shown
    fun getCardModes(it: PayuResponse?): ArrayList<PaymentMode>? {
        // An empty list here means cards are not offered; null, returned further down, means there
        // are neither saved cards nor meal cards.
        val savedCardsModes = ArrayList<PaymentMode>()
        // Needs payuResponse to be set by an earlier buildPaymentModes; it keeps the newest stored
        // cards for later charge lookups.
        payuResponse!!.storedCards = it?.storedCards

        // A mandate flow without credit or debit card support offers no saved cards.
        if (standingInstructionsMode && !it!!.isCreditCardAvailableFoSI && !it.isDebitCardAvailableFoSI) {
            return savedCardsModes
        }

        val paymentFilter: HashMap<String, Any> = HashMap<String, Any>()
        paymentFilter["payment_type"] = PaymentType.CARD.name

        // Saved cards are hidden when the filter rejects card payments, unless filters are
        // skipped.
        if (!PaymentUtils.matchesPaymentFilter(paymentFilter) && !skipFilters) {
            return savedCardsModes
        }

        val minAmountSI = 1.0

        val amount = paymentParams?.amount?.toDoubleOrNull()
        if (amount != null && standingInstructionsMode && amount < minAmountSI) {
            return savedCardsModes
        }

        // The meal-card mode is offered only outside mandates, with the meal card enabled and
        // paymentFilter non-empty. It also needs one of: no earlier saved-card result, an earlier
        // non-empty result that did not start with it, or skipped filters. So a repeat call after
        // a result led by SODEXO does not add it again.
        val sodexoCardOption: PaymentMode? = if (payuResponse != null && payuResponse!!.isSodexoAvailable && !this.paymentFilter.isNullOrEmpty() && (savedCardModes == null || (savedCardModes!!.isNotEmpty() && savedCardModes!![0].type != PaymentType.SODEXO) || skipFilters) && !standingInstructionsMode) {
            createSodexoMode(payuResponse)
        } else {
            null
        }

        // Its option's fetchedStatus is then forced to -1, replacing the 0 or 1 that
        // createSodexoMode set, and the mode goes first in the list.
        if (sodexoCardOption != null) {
            (sodexoCardOption.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
            savedCardsModes.add(sodexoCardOption)
        }

        val savedCardsOptions = it?.storedCards
        // The null return happens only when the meal card is off, so no meal-card mode added above
        // is lost.
        if ((savedCardsOptions == null || savedCardsOptions.isEmpty()) && payuResponse != null && !payuResponse!!.isSodexoAvailable) {
            return null
        }

        if (savedCardsOptions != null) {
            if (savedCardsOptions.isNotEmpty()) {
                // Each stored card becomes its own CARD mode named after the issuing bank, holding
                // one saved-card option.
                for (info in savedCardsOptions) {
                    val cardOption = PaymentMode().apply {
                        setName(info.issuingBank)
                        setType(PaymentType.CARD)
                    }
                    val options = ArrayList<PaymentOption>()
                    val savedCardOption = SavedCardOption()
                    savedCardOption.paymentType = PaymentType.CARD
                    savedCardOption.cardToken = info.cardToken
                    savedCardOption.cardNumber = info.maskedCardNumber
                    savedCardOption.bankName = info.issuingBank
                    savedCardOption.expiryMonth = info.expiryMonth
                    savedCardOption.expiryYear = info.expiryYear
                    val cardType = CardBinInfo()
                    // Card mode "CC" in any case means credit; any other value counts as debit.
                    cardType.cardType = if (info.cardMode.equals("CC", ignoreCase = true)) CardType.CC else CardType.DC
                    // Each card is checked against the filter by type and scheme, so the filter
                    // can hide, for example, one scheme's debit cards only.
                    val paymentFilterForSavedCards: HashMap<String, Any> = HashMap<String, Any>()
                    paymentFilterForSavedCards["payment_type"] = PaymentType.CARD.name
                    paymentFilterForSavedCards["card_type"]= cardType.cardType
                    paymentFilterForSavedCards["card_scheme"] = PaymentUtils.getCardScheme(info.cardBrand)
                    if (!PaymentUtils.matchesPaymentFilter(paymentFilterForSavedCards) && !skipFilters) {
                        continue
                    }
                    cardType.cardScheme = PaymentUtils.getCardScheme(info.cardBrand)
                    cardType.isDomestic = info.isDomestic.equals("Y", ignoreCase = true)
                    cardType.binNumber = info.cardBin
                    savedCardOption.setCardBinInfo(cardType)
                    // In mandate mode a card is kept only if its type matches an enabled mandate
                    // flag; otherwise every card that passed the filter is kept.
                    if (standingInstructionsMode) {
                        // Check if the type is SI and add the card accordingly
                        if (it!!.isDebitCardAvailableFoSI && cardType.cardType == CardType.DC) {
                            options.add(savedCardOption)
                            cardOption.optionDetail = options
                            savedCardsModes.add(cardOption)
                        } else if (it.isCreditCardAvailableFoSI && cardType.cardType == CardType.CC) {
                            options.add(savedCardOption)
                            cardOption.optionDetail = options
                            savedCardsModes.add(cardOption)
                        }
                    } else {
                        options.add(savedCardOption)
                        cardOption.optionDetail = options
                        savedCardsModes.add(cardOption)
                    }

                    // Fills the extra charge from the response, and the tax from the CC or DC tax
                    // value (0.0 when missing). The bank is marked down when its name is in
                    // PaymentUtils' known list, and that flag is copied to the mode.
                    if (cardOption.optionDetail != null && cardOption.optionDetail!!.isNotEmpty()) {
                        for (option in cardOption.optionDetail!!) {
                            if (option.paymentType == PaymentType.CARD) {
                                (option as? SavedCardOption)?.apply {
                                    cardBinInfo?.let { binInfo ->
                                        binInfo.additionalCharge =
                                            PaymentUtils.getCardCharge(binInfo, payuResponse)
                                        binInfo.gst =
                                            if (binInfo.cardType != null && payuResponse != null) {
                                                if (binInfo.cardType == CardType.CC) payuResponse!!.taxSpecification?.ccTaxValue?.toDoubleOrNull() ?: 0.0
                                                else payuResponse!!.taxSpecification?.dcTaxValue?.toDoubleOrNull() ?: 0.0
                                            } else 0.0
                                    }
                                    isBankDown = PaymentUtils.isInKnownList(option.bankName)
                                }
                            }
                        }
                        cardOption.isBankDown = savedCardOption.isBankDown
                    }
                }
            }
        }
        // Cached so that the next call can tell whether the meal-card mode is already at the head.
        savedCardModes = savedCardsModes
        return savedCardsModes
    }

    // This method returns an empty list if no payment mode is available
    fun filterByIbiboCode(previousList: ArrayList<PaymentDetails>, type: PaymentType) : ArrayList<PaymentDetails> {
        // The method returns the given list itself, not a copy, when nothing is enforced or
        // filters are skipped.
        val filteredList: ArrayList<PaymentDetails>

        if (enforceIbiboParams == null || enforceIbiboParams?.isEmpty() == true || skipFilters) {
            return previousList
        } else {
            filteredList = ArrayList()
            // Only maps of this type count; if none exists, the result is empty. A matching map
            // with no codes returns the full list at once. Codes are stripped of whitespace and
            // split on "|", so "AAA | BBB" keeps details coded AAA or BBB. Matches from several
            // maps add up, so one detail can appear twice.
            for (map in enforceIbiboParams!!) {
                val ibiBankOptions = map["enforce_ibiboCode"]
                if (map["payment_type"] != type.name) continue
                if (ibiBankOptions.isNullOrEmpty()) {
                    // send all options
                    return previousList
                }

                val ibiBankCodes =
                    ibiBankOptions.filterNot { it.isWhitespace() }.split("|")

                for (detail in previousList) {
                    if (map["payment_type"] == type.name && (ibiBankCodes.isEmpty() || ibiBankCodes.contains(
                            detail.bankCode
                        ))
                    ) {
                        filteredList.add(detail)
                    }
                }
            }
        }

        return filteredList
    }

    /**
     * True only when a meal-card detail with code SODEXO (any case) is marked down; a null
     * response or empty list gives false.
     */
    fun hasMealCardBankDown(responseData: PayuResponse?): Boolean {
        val details: ArrayList<PaymentDetails>? = responseData?.mealCard
        if (responseData != null && (details != null && details.isNotEmpty())) {
            for (detail in details) {
                if (detail.bankCode.equals("SODEXO", ignoreCase = true) && detail.isBankDown) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * The down flag, charge and tax come from the cached payuResponse field. The parameter is used
     * only for the fetched card number, name and balance.
     */
    fun createSodexoMode(it: PayuResponse?): PaymentMode {
        val sodexoMode = PaymentMode().apply {
            setType(PaymentType.SODEXO)
            setName("Sodexo Card")
            setBankDown(hasMealCardBankDown(payuResponse))
        }
        val sodexoOption = SodexoCardOption()
        val otherParams: HashMap<String, Any> = HashMap()
        otherParams["bankCode"] = "SODEXO"
        otherParams["pg"] = "MC"
        sodexoOption.otherParams = otherParams
        sodexoOption.paymentType = PaymentType.SODEXO
        sodexoOption.bankName = "SODEXO"
        val cardBinInfo = CardBinInfo()
        cardBinInfo.cardScheme = CardScheme.SODEXO
        val paymentModes: ArrayList<PaymentDetails>? = payuResponse?.mealCard
        if(payuResponse != null && paymentModes != null) {
            // The charge is taken from the last SODEXO detail and rounded to two decimals, so
            // "10.456" gives 10.46. A value that fails to parse keeps the previous one, starting
            // at 0.0.
            var charge = 0.0
            if (paymentModes.isNotEmpty()) {
                for (detail in paymentModes) {
                    if (detail.bankCode.equals("SODEXO", ignoreCase = true)) {
                        try {
                            // Rounded to two decimals
                            charge = String.format(Locale.US, "%.2f", detail.additionalCharge.toDouble()).toDouble()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }
            cardBinInfo.additionalCharge = charge
        }
        payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()?.let {
            cardBinInfo.gst = it
        }
        sodexoOption.cardBinInfo = cardBinInfo
        // A fetchedStatus of 1 means card info came with the response, and 0 means it did not.
        if (it != null && it.sodexoCardInfo != null) {
            val sodexoCardInfo = it.sodexoCardInfo
            sodexoCardInfo?.cardNo?.let { cardNumber ->
                sodexoOption.cardNumber = cardNumber
            }
            sodexoCardInfo?.cardName?.let { name ->
                sodexoOption.nameOnCard = name
            }
            sodexoCardInfo?.cardBalance?.let { cardBalance ->
                sodexoOption.balance = cardBalance
            }
            sodexoOption.fetchedStatus = 1
        } else {
            sodexoOption.fetchedStatus = 0
        }
        val sodexoOptionList = ArrayList<PaymentOption>()
        sodexoOptionList.add(sodexoOption)
        sodexoMode.setOptionDetail(sodexoOptionList)
        return sodexoMode
    }

    /**
     * T must be a PaymentOption subtype, or the cast fails. For a code listed in the name map, the
     * mapped name replaces bankName. otherParams is replaced by a new map holding only pg and
     * bankCode, so any earlier entries are dropped. The same instance is returned, typed as T.
     */
    fun <T> fillOptionDetails(
        defaultOption: T,
        bankName: String,
        bankCode: String,
        payUType: String,
        isBankDown: Boolean = false,
        charge: Double? = 0.0,
        gst: Double? = 0.0
    ): T {
        val option = defaultOption as PaymentOption
        val bankNameMap: HashMap<String, String> = HashMap()
        bankNameMap["OLAM"] = "OlaMoney"
        bankNameMap["PHONEPE"] = "PhonePe"
        bankNameMap["PAYZ"] = "PayZapp"
        bankNameMap["BAJFIN02"] = "Bajaj Finserv"
        bankNameMap["BAJFIN03"] = "Bajaj Finserv"
        bankNameMap["BAJFIN06"] = "Bajaj Finserv"
        bankNameMap["BAJFIN09"] = "Bajaj Finserv"
        bankNameMap["BAJFIN12"] = "Bajaj Finserv"
        option.bankName = if(bankCode.isNotEmpty() && bankNameMap.containsKey(bankCode)) bankNameMap[bankCode] else bankName
        option.isBankDown = isBankDown
        option.additionalCharge = charge
        option.gst = gst
        val otherParams = HashMap<String, String>()
        otherParams["pg"] = payUType
        otherParams["bankCode"] = bankCode
        option.otherParams = otherParams
        return defaultOption
    }

    /**
     * Wraps one option in an L1_OPTION mode whose paymentId is the bank code, and sets the
     * option's display name to modeName. Unlike fillOptionDetails, it adds pg and bankCode to any
     * existing params map, so extra entries survive; an existing map must be a HashMap, because of
     * the !! cast.
     */
    fun createL1Mode(
        modeName: String,
        option: PaymentOption,
        payUType: String,
        bankCode: String,
        isBankDown: Boolean,
        additionalCharge: Double?,
        gst: Double?
    ): PaymentMode {
        val l1Mode = PaymentMode().apply {
            setName(modeName)
            setType(PaymentType.L1_OPTION)
            setPaymentId(bankCode)
        }
        val l1OptionList: ArrayList<PaymentOption> = ArrayList()

        option.apply {
            setBankDown(isBankDown)
            setBankName(modeName)
            setAdditionalCharge(additionalCharge)
            setGst(gst)
            if (otherParams != null) {
                val params = (otherParams as? HashMap<String, Any>)!!
                params.put("pg", payUType)
                params.put("bankCode", bankCode)
            } else {
                val otherParams = java.util.HashMap<String, Any>()
                otherParams["pg"] = payUType
                otherParams["bankCode"] = bankCode
                setOtherParams(otherParams)
            }
        }
        l1OptionList.add(option)
        l1Mode.setOptionDetail(l1OptionList)

        return l1Mode
    }

    /**
     * Only the card type is set in the bin info; scheme, charge and tax stay at their defaults.
     */
    private fun createCardOption(detail: PaymentDetails, cardType: CardType, ccType: String): CardOption {
        val cardOption = CardOption().apply {
            setPaymentType(PaymentType.CARD)
        }
        fillOptionDetails(cardOption, detail.bankName, detail.bankCode, ccType)
        val cardBinInfo = CardBinInfo().apply {
            this.cardType = cardType
        }
        cardOption.cardBinInfo = cardBinInfo
        return cardOption
    }

    /**
     * Hides the progress dialog before reporting; with no listener attached, nothing happens.
     */
    fun notifyError(paymentLayer: PayUbizApiLayer, errorMessage: String) {
        val listener = paymentLayer.baseTransactionListener
        listener?.showProgressDialog(false)
        listener?.onError(ErrorResponse().apply {
            this.errorMessage = errorMessage
        })
    }

    /**
     * Keeps an option only if its bankCode matches some tenure code of the given entries (ignoring
     * case), copying it with eligibility from that tenure's status. An option matching tenures in
     * several entries is copied once per entry, and any non-EMIOption match fails the cast. With
     * no codes, the input list is returned as is.
     */
    private fun filterEmiOptions(paymentOptionsList: ArrayList<PaymentOption>, emiCodes: ArrayList<Emi>?): ArrayList<PaymentOption> {
        if (emiCodes == null || emiCodes.isEmpty()) {
            return paymentOptionsList
        }

        val updatedOptionsList = ArrayList<PaymentOption>()
        for (option in paymentOptionsList) {
            val bankName = PaymentUtils.getMapValue("bankCode", option.otherParams as? HashMap<String, Any>) as String?

            for (emi in emiCodes) {
                val bankTenures = emi.payUEmiTenuresList
                if (bankTenures.isNullOrEmpty()) continue

                for (bank in bankTenures) {
                    if (bankName.equals(bank.bankCode, ignoreCase = true)) {
                        val emiOption = option as EMIOption
                        val paymentOption = EMIOption().apply {
                            setBankName(emiOption.bankName)
                            setBankShortName(emiOption.bankShortName)
                            setPaymentType(emiOption.paymentType)
                            setMonths(emiOption.months)
                            setMinimumTxnAmount(emiOption.minimumTxnAmount)
                            setSupportedBins(emiOption.supportedBins)
                            setEmiType(emiOption.emiType)
                            setEmiValue(emiOption.emiValue)
                            setInterestRate(emiOption.interestRate)
                            setInterestCharged(emiOption.interestCharged)
                            setPhoneNumber(emiOption.phoneNumber)
                            setEligible(bank.status)
                            setAdditionalCharge(emiOption.additionalCharge)
                            setGst(emiOption.gst)
                            setOtherParams(emiOption.otherParams)
                        }
                        updatedOptionsList.add(paymentOption)
                        break
                    }
                }
            }
        }
        return updatedOptionsList
    }
}
