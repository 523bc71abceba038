/*
 * Turns a chosen payment option and a generated hash into the next checkout screen, or starts a
 * payment flow that returns no screen. onHashGenerated reads the hash stored under the key from
 * getHashName. createFragment then copies the option's fields into the shared paymentParams
 * according to paymentType, and calls submitPayment directly or through makeCardPayment.
 * submitPayment builds the post data, saves it in payuConfig.data, and hands it to PhonePe, the
 * OTP Assist screen or a browser fragment, or reports an error through the listener. paymentType,
 * paymentOption and activity must be set before the hash arrives, and paymentParams keeps whatever
 * earlier calls wrote into it because nothing here clears it.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import android.util.Log

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.ColorValidator
import com.payu.checkoutpro.utils.OtpAssistBridge
import com.payu.checkoutpro.utils.PaymentBrowserLauncher
import com.payu.checkoutpro.utils.PaymentDefaults
import com.payu.checkoutpro.utils.PhonePeCallbackBridge
import com.payu.india.PostParams.PaymentPostParams
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.otpassist.PayUOtpAssist
import com.payu.otpassist.PayUOtpAssistConfig
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PostData
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.phonepe.PhonePe
import com.payu.ui.SdkUiInitializer

import java.util.HashMap
import java.util.regex.Pattern

/**
 * paymentParams and transactionListener go to FragmentHashHandler. paymentParams and payuConfig,
 * which the methods below read and write, are members inherited from it. apiLayer supplies the
 * merchant's PayUPaymentParams, including split details and SI (standing instruction) parameters,
 * and the checkout config used for the OTP Assist and browser screens.
 */
class PaymentOptionHandler(
    paymentParams: PaymentParams,
    transactionListener: Any?,
    val apiLayer: PayUbizApiLayer
) : FragmentHashHandler(paymentParams, transactionListener) {

    val logTag: String = "MakePaymentApiObject"
    /**
     * Chooses the branch in both createFragment and submitPayment. A null value falls into the
     * card branch of each.
     */
    var paymentType: PaymentType? = null
    /**
     * Needed by PhonePe, OTP Assist and the browser fragment. The OTP Assist path dereferences it
     * with !!, so it must be non-null when that path is taken.
     */
    var activity: Activity? = null
    /**
     * Cast once at construction: a non-null transactionListener of any other type makes this throw
     * ClassCastException. A null listener is allowed, but onHashGenerated then does nothing, and
     * progress and error callbacks are skipped.
     */
    var listener: BaseTransactionListener? =
        transactionListener as BaseTransactionListener?
    var toolbar: PayuToolbar? = null
    /**
     * The option the user picked. Each branch of createFragment casts it to the subtype it
     * expects, so a mismatched subtype throws ClassCastException.
     */
    var paymentOption: PaymentOption? = null

    /**
     * Fills paymentParams from paymentOption for the current paymentType and returns the screen
     * built by submitPayment. It returns null when the option lacks a usable bankCode, or when
     * submitPayment hands off to PhonePe or fails. It throws NullPointerException when
     * paymentOption is null in every branch except EMI-with-LAZYPAY checks and BNPL, which just
     * return null.
     */
    override fun createFragment(hash: String?): Fragment? {
        var fragment: Fragment? = null
        // Split details are copied only when the list is non-null and non-empty. A null list makes
        // the comparison null, which is not false, so nothing is copied.
        if (apiLayer.payUPaymentParams.splitPaymentDetails?.isEmpty() == false) {
            paymentParams.splitPaymentDetails = apiLayer.payUPaymentParams.splitPaymentDetails
        }
        Log.d(logTag, "PaymentType =$paymentType")
        // NB, UPI_INTENT and NEFTRTGS share one path. submitPayment still tells them apart through
        // paymentType.
        when (paymentType) {
            PaymentType.NB,
            PaymentType.UPI_INTENT,
            PaymentType.NEFTRTGS -> {
                val netBankingOption =
                    paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.PaymentOption")
                // If otherParams is not a HashMap, the safe cast yields null. The payment is then
                // silently not submitted: no exception and no listener callback.
                val map = netBankingOption.otherParams as? HashMap<String, Any>
                // bankCode must be present and be a String. For example, an Int stored under
                // "bankCode" fails the cast and leads to the null return.
                if (map == null || !map.containsKey("bankCode") || map["bankCode"] as? String == null) {
                    fragment
                } else {
                    paymentParams.bankCode = map["bankCode"] as? String
                    paymentParams.hash = hash
                    // The SI block runs only when the merchant supplied SI parameters. Otherwise
                    // any siParams already on paymentParams are left as they were.
                    apiLayer.payUPaymentParams.payUSIParams?.let { siParams ->
                        val payUSIParams = buildSIParams(siParams)
                        val beneficiaryDetails = BeneficiaryDetails()
                        beneficiaryDetails.beneficiaryAccountNumber =
                            siParams.beneficiaryDetail?.beneficiaryAccountNumber
                        beneficiaryDetails.beneficiaryIfsc =
                            siParams.beneficiaryDetail?.beneficiaryIfsc
                        beneficiaryDetails.beneficiaryName =
                            siParams.beneficiaryDetail?.beneficiaryName
                        beneficiaryDetails.verificationMode =
                            siParams.beneficiaryDetail?.verificationMode
                        // Only SAVINGS and CURRENT map across. Any other or missing account type
                        // leaves the beneficiary account type null.
                        beneficiaryDetails.beneficiaryAccountType =
                            when (siParams.beneficiaryDetail?.beneficiaryAccountType) {
                                PayUBeneficiaryAccountType.SAVINGS ->
                                    BeneficiaryAccountType.SAVINGS
                                PayUBeneficiaryAccountType.CURRENT ->
                                    BeneficiaryAccountType.CURRENT
                                else -> null
                            }
                        payUSIParams.beneficiarydetail = beneficiaryDetails
                        paymentParams.siParams = payUSIParams
                    }
                    // The unchanged paymentOption is passed on. submitPayment reads its
                    // paymentType only to decide whether to show the progress dialog.
                    fragment = submitPayment(netBankingOption)
                    fragment
                }
            }
            PaymentType.WALLET -> {
                val walletOption =
                    paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.WalletOption")
                // The non-null option must be a WalletOption, otherwise ClassCastException.
                val payUOption = walletOption as WalletOption
                val bankCode = CardBinUtils.getParamValue(
                    "bankCode",
                    payUOption.otherParams as? HashMap<String, Any>
                ) as String?
                if (bankCode == null) {
                    fragment
                } else {
                    paymentParams.bankCode = bankCode
                    paymentParams.hash = hash
                    // An empty phone number on the option keeps whatever phone paymentParams
                    // already holds.
                    if (payUOption.phoneNumber.isNotEmpty()) {
                        paymentParams.phone = payUOption.phoneNumber
                    }
                    fragment =
                        submitPayment(payUOption)
                    fragment
                }
            }
            PaymentType.CARD -> {
                val cardOption = paymentOption
                // Saved cards are checked first and pay with cardToken instead of a card number.
                // They go straight to submitPayment, so makeCardPayment's storeCard, cardNumber
                // and nameOnCard are not set on this path.
                if (cardOption is SavedCardOption) {
                    val card = cardOption
                    paymentParams.cardToken = card.cardToken
                    paymentParams.cardName = card.cardAlias
                    paymentParams.expiryYear = card.expiryYear
                    paymentParams.expiryMonth = card.expiryMonth
                    paymentParams.cvv = card.cvv
                    paymentParams.lookupId = card.lookupId
                    paymentParams.hash = hash
                    // For SI on a saved card, the card type comes from the card's BIN info, not
                    // from PayUSIParams as in makeCardPayment.
                    apiLayer.payUPaymentParams.payUSIParams?.let {
                        val siParams = buildSIParams(it)
                        siParams.ccCategory = card.cardBinInfo?.cardType?.name
                        // cardCategory wins when present. Otherwise the scheme name is used: for
                        // example, a VISA scheme with a null category gives "VISA", and a null or
                        // unlisted scheme gives an empty string.
                        if (card.cardBinInfo?.cardCategory != null) {
                            siParams.ccCardType = card.cardBinInfo?.cardCategory
                        } else {
                            val s: String = when (card.cardBinInfo?.cardScheme) {
                                CardScheme.MAST -> "MAST"
                                CardScheme.VISA -> "VISA"
                                CardScheme.AMEX -> "AMEX"
                                CardScheme.DINR -> "DINR"
                                CardScheme.DISCOVER -> "DISCOVER"
                                CardScheme.JCB -> "JCB"
                                CardScheme.MAES -> "MAES"
                                CardScheme.RUPAY -> "RUPAY"
                                CardScheme.RUPAYCC -> "RUPAYCC"
                                CardScheme.SMAE -> "SMAE"
                                else -> ""
                            }
                            siParams.ccCardType = s
                        }
                        paymentParams.siParams = siParams
                    }
                    fragment = submitPayment(cardOption)
                    fragment
                } else if (cardOption != null) {
                    // Any non-saved card goes through makeCardPayment, which also sets the hash
                    // and the SI fields.
                    fragment = makeCardPayment(cardOption as CardOption, hash)
                    fragment
                } else {
                    // Reached only when paymentOption is null.
                    throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.CardOption")
                }
            }
            PaymentType.UPI -> {
                val option =
                    paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.UPIOption")
                // Must be a UPIOption. bankCode comes from its otherParams the same way as for
                // wallets.
                val upiOption = option as UPIOption
                val bankCode = CardBinUtils.getParamValue(
                    "bankCode",
                    upiOption.otherParams as? HashMap<String, Any>
                ) as String?
                if (bankCode == null) {
                    fragment
                } else {
                    paymentParams.bankCode = bankCode
                    paymentParams.hash = hash
                    // This comparison is case-sensitive, while submitPayment's TEZOMNI route
                    // compares ignoring case and also requires a blank vpa.
                    if (bankCode != "TEZOMNI")
                        paymentParams.vpa = upiOption.vpa
                    apiLayer.payUPaymentParams.payUSIParams?.let {
                        paymentParams.siParams = buildSIParams(it)
                    }
                    fragment = submitPayment(upiOption)
                    fragment
                }
            }
            PaymentType.EMI -> {
                // A null paymentOption here makes the map null, so the branch returns null instead
                // of throwing.
                val map = paymentOption?.otherParams as? HashMap<String, Any>
                if (map == null || !map.containsKey("bankCode") || map["bankCode"] as? String == null) {
                    fragment
                } else if ("LAZYPAY".equals(
                        map["bankCode"].toString(),
                        ignoreCase = true
                    )
                ) {
                    // A LAZYPAY bank code, in any letter case, is submitted without card fields.
                    // submitPayment then picks the "lazypay" post type.
                    paymentParams.bankCode = map["bankCode"] as? String
                    paymentParams.hash = hash
                    fragment = submitPayment(
                        paymentOption!!
                    )
                    fragment
                } else {
                    // Every other EMI option must be an EMIOption. It reads bankCode from the
                    // option's own otherParams and requires a String again before submitting.
                    val option =
                        paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.EMIOption")
                    val emiOption = option as EMIOption
                    val emiParams = emiOption.otherParams as? HashMap<String, Any>
                    if (emiParams == null || !emiParams.containsKey("bankCode") || emiParams["bankCode"] as? String == null) {
                        fragment
                    } else {
                        paymentParams.bankCode = emiParams["bankCode"] as? String
                        // makeCardPayment sets the hash and, for an EMIOption, the PAN number.
                        fragment = makeCardPayment(
                            emiOption,
                            hash
                        )
                        fragment
                    }
                }
            }
            PaymentType.SODEXO -> {
                val option =
                    paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.SodexoCardOption")
                val sodexoCardOption = option as SodexoCardOption
                val bankCode =
                    CardBinUtils.getParamValue("bankCode", sodexoCardOption.otherParams as? HashMap<String, Any>) as String?
                if (sodexoCardOption.isNewCard) {
                    // Card details are copied only for a new Sodexo card, and its save flag
                    // becomes 1 or 0. A saved card is paid with only bankCode and hash.
                    paymentParams.saveSodexoCard = if (sodexoCardOption.shouldSaveCard) 1 else 0
                    paymentParams.cardNumber = sodexoCardOption.cardNumber
                    paymentParams.expiryMonth = sodexoCardOption.expiryMonth
                    paymentParams.expiryYear = sodexoCardOption.expiryYear
                    paymentParams.cvv = sodexoCardOption.cvv
                    paymentParams.cardName = sodexoCardOption.nameOnCard
                    paymentParams.hash = hash
                }
                // Assigned even when absent from otherParams, so bankCode can be null here. Unlike
                // the other branches, this one still submits.
                paymentParams.bankCode = bankCode
                paymentParams.hash = hash
                if (sodexoCardOption.isNewCard) {
                    // Set only for a new card. Otherwise any sodexoSourceId already on
                    // paymentParams stays.
                    paymentParams.sodexoSourceId = ""
                }
                fragment = submitPayment(sodexoCardOption)
                fragment
            }
            PaymentType.CLOSED_LOOP_WALLET -> {
                val option =
                    paymentOption ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.SodexoCardOption")
                // Closed-loop wallets reuse SodexoCardOption and identify the wallet by walletUrn.
                // bankCode may be null, and the payment is still submitted.
                val cloosedLoopWalletOption = option as SodexoCardOption
                paymentParams.bankCode = CardBinUtils.getParamValue(
                    "bankCode",
                    cloosedLoopWalletOption.otherParams as? HashMap<String, Any>
                ) as String?
                paymentParams.hash = hash
                paymentParams.walletUrn = cloosedLoopWalletOption.walletUrn
                fragment = submitPayment(cloosedLoopWalletOption)
                fragment
            }
            PaymentType.BNPL -> {
                val bnplOption =
                    paymentOption
                // BNPL never throws on a null option: a null option or a missing bankCode both
                // lead to the null return.
                val bankCode = if (bnplOption != null) CardBinUtils.getParamValue(
                    "bankCode",
                    bnplOption.otherParams as? HashMap<String, Any>
                ) as String? else null
                if (bnplOption != null && bankCode != null) {
                    paymentParams.bankCode = bankCode
                    paymentParams.hash = hash
                    if (bnplOption.phoneNumber.isNotEmpty()) {
                        paymentParams.phone = bnplOption.phoneNumber
                    }
                    fragment =
                        submitPayment(bnplOption)
                    fragment
                } else {
                    fragment
                }
            }
            else -> {
                // Fallback for any other paymentType, including null: the option is treated as a
                // card and must be a CardOption.
                val cardOption = paymentOption
                    ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.CardOption")
                fragment = makeCardPayment(cardOption as CardOption, hash)
                fragment
            }
        }
        return fragment
    }

    /**
     * Selects which entry of the hash map onHashGenerated uses. The SI key applies whenever the
     * merchant supplied SI parameters.
     */
    override fun getHashName(): String {
        return if (apiLayer.payUPaymentParams.payUSIParams != null) "si_payment_source" else "payment_source"
    }

    /**
     * Proceeds only when the hash under the chosen key is non-empty and a listener exists. The
     * resulting fragment, which may be null, is passed to loadNextState.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        val baseTransactionListener: BaseTransactionListener? = listener
        if (!TextUtils.isEmpty(hashMap[getHashName()]) && baseTransactionListener != null) {
            baseTransactionListener.loadNextState(createFragment(hashMap[getHashName()]))
        }
    }

    /**
     * Copies card fields into paymentParams, adds SI details when configured, and submits. It is
     * used for new cards, non-LAZYPAY EMI and the fallback branch.
     */
    fun makeCardPayment(option: CardOption, hash: String?): Fragment? {
        // The Boolean save choice is sent as 1 or 0.
        paymentParams.storeCard = if (option.shouldSaveCard) 1 else 0
        paymentParams.cardNumber = option.cardNumber
        paymentParams.nameOnCard = option.nameOnCard
        paymentParams.expiryMonth = option.expiryMonth
        paymentParams.expiryYear = option.expiryYear
        paymentParams.cvv = option.cvv
        paymentParams.cardName = option.cardAlias
        paymentParams.lookupId = option.lookupId
        // The PAN number is set only for EMI options with a non-empty value. Otherwise any earlier
        // panNumber on paymentParams stays.
        if (option is EMIOption && !option.panNumber.isNullOrEmpty()) {
            paymentParams.panNumber = option.panNumber
        }
        paymentParams.hash = hash
        // Here the SI card type and category are copied from PayUSIParams itself, not derived from
        // BIN info as in the saved-card branch.
        apiLayer.payUPaymentParams.payUSIParams?.let {
            paymentParams.siParams = buildSIParams(it).apply {
                ccCardType = it.ccCardType
                ccCategory = it.ccCategory
            }
        }
        return submitPayment(option)
    }

    /**
     * Builds a new SIParams on every call from the merchant's PayUSIParams. Callers then add
     * card-type or beneficiary details before assigning it to paymentParams.
     */
    fun buildSIParams(params: PayUSIParams): SIParams {
        val siParams = SIParams()
        siParams.free_trial = params.isFreeTrial
        val siParamsDetails = SIParamsDetails().apply {
            billingAmount = params.billingAmount
            billingCurrency = params.billingCurrency
            // Cycle, limit and rule are converted by CardBinUtils. The other fields are copied as
            // they are.
            billingCycle = CardBinUtils.mapBillingCycle(params.billingCycle)
            billingInterval = params.billingInterval
            paymentStartDate = params.paymentStartDate
            paymentEndDate = params.paymentEndDate
            remarks = params.remarks
            billingLimit = CardBinUtils.mapBillingLimit(params.billingLimit)
            billingRule = CardBinUtils.mapBillingRule(params.billingRule)
        }
        siParams.si_details = siParamsDetails
        return siParams
    }

    /**
     * Builds post data for the current paymentType, then chooses PhonePe, OTP Assist or the
     * browser fragment. It returns null for PhonePe and on failure.
     */
    fun submitPayment(paymentOption: PaymentOption): Fragment? {
        var postData: PostData? = null
        val transactionListener = listener

        // The progress dialog is skipped for UPI intent and for TEZ or PPINTENT bank codes,
        // compared ignoring case. A null bankCode does not match either code, so the dialog is
        // shown.
        if (paymentOption.paymentType != PaymentType.UPI_INTENT
            && !paymentParams.bankCode.equals("TEZ", ignoreCase = true)
            && !paymentParams.bankCode.equals("PPINTENT", ignoreCase = true)
        ) {
            transactionListener?.showProgressDialog(true)
        }
        Log.d(logTag, "PaymentType =$paymentType")
        // The switch uses this.paymentType, not the parameter's paymentType. For example, a wallet
        // option submitted while paymentType is CARD gets "CC" post data.
        when (paymentType) {
            PaymentType.CARD -> {
                postData =
                    PaymentPostParams(paymentParams, "CC")
                        .paymentPostParams
            }
            PaymentType.WALLET -> {
                var isOlaWallet = false
                // The Ola Money post data is used only for OLAM and only if the module class
                // loads. A failed load is printed and the "CASH" post data is used instead.
                if (paymentParams.bankCode.equals("OLAM", ignoreCase = true)) {
                    // The Ola Money module is optional; it is used only if its class can be loaded
                    val className = ExternalWrapperType.OLAMONEY.className
                    if (className != null) {
                        try {
                            if (className.isNotEmpty()) {
                                CardBinUtils::class.java.classLoader?.loadClass(className)
                                isOlaWallet = true
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                postData = if (isOlaWallet) {
                    PayUOlaMoneyPaymentParams().getPaymentPostData(paymentParams)
                } else {
                    PaymentPostParams(paymentParams, "CASH")
                        .paymentPostParams
                }
            }
            PaymentType.NB -> {
                postData =
                    PaymentPostParams(paymentParams, PaymentType.NB.name)
                        .paymentPostParams
            }
            PaymentType.UPI -> {
                val vpa = paymentParams.vpa
                // Routes are checked in order: TEZ first, then TEZOMNI, then generic "upi".
                postData = when {
                    paymentParams.bankCode.equals("TEZ", ignoreCase = true) -> {
                        PaymentPostParams(paymentParams, "TEZ")
                            .paymentPostParams
                    }

                    // TEZOMNI needs a blank vpa and a phone of exactly ten digits. For example,
                    // "1234567890" matches, while "+911234567890" or a blank vpa with nine digits
                    // falls through to "upi".
                    paymentParams.bankCode.equals(
                        "TEZOMNI",
                        ignoreCase = true
                    ) && vpa.isNullOrBlank() && Pattern.compile("^\\d{10}$")
                        .matcher(paymentParams.phone).matches() -> {
                        PaymentPostParams(paymentParams, "TEZOMNI")
                            .paymentPostParams
                    }

                    else -> {
                        PaymentPostParams(paymentParams, "upi")
                            .paymentPostParams
                    }
                }
            }
            PaymentType.EMI -> {
                // Matches the LAZYPAY split in createFragment, so such EMI payments get "lazypay"
                // post data.
                postData = if (paymentParams.bankCode.equals("LAZYPAY", ignoreCase = true)) {
                    PaymentPostParams(paymentParams, "lazypay")
                        .paymentPostParams
                } else {
                    PaymentPostParams(paymentParams, PaymentType.EMI.name)
                        .paymentPostParams
                }
            }
            PaymentType.NEFTRTGS -> {
                postData =
                    PaymentPostParams(paymentParams, "NEFTRTGS")
                        .paymentPostParams
            }
            PaymentType.SODEXO -> {
                postData =
                    PaymentPostParams(paymentParams, "SODEXO")
                        .paymentPostParams
            }
            PaymentType.CLOSED_LOOP_WALLET -> {
                postData =
                    PaymentPostParams(paymentParams, "clw")
                        .paymentPostParams
            }
            PaymentType.UPI_INTENT -> {
                postData =
                    PaymentPostParams(paymentParams, "INTENT")
                        .paymentPostParams
            }
            PaymentType.BNPL -> {
                postData =
                    PaymentPostParams(paymentParams, "BNPL")
                        .paymentPostParams
            }
            else -> {
                postData =
                    PaymentPostParams(paymentParams, "CC")
                        .paymentPostParams
            }
        }
        // Code 0 is treated as success. The built data is stored in payuConfig.data, which every
        // later screen reads.
        if (postData != null && postData.code == 0) {
            payuConfig.data = postData.result
            // PPINTENT hands the stored post data to PhonePe with a bridge that reports back to
            // the listener. No fragment is returned, so loadNextState receives null.
            if (paymentParams.bankCode.equals("PPINTENT", ignoreCase = true)) {
                val phonepeCallbackBridge = PhonePeCallbackBridge(
                    paymentBrowserLauncher = PaymentBrowserLauncher(),
                    transactionListener = this.listener
                )
                PhonePe.getInstance()
                    .makePayment(phonepeCallbackBridge, activity, payuConfig.data, false, null)

                return null
            }
            val lookupId = paymentParams.lookupId

            // OTP Assist is tried only for excluded payment types or matching bank codes, and only
            // when there are no SI params and no lookupId. Otherwise the browser fragment is used.
            if ((PaymentDefaults.instance.excludedPaymentTypes.contains(paymentType)
                        || isOtpAssistBank(paymentParams.bankCode))
                && paymentParams.siParams == null
                && (lookupId.isNullOrEmpty())
            ) {
                // OTP Assist is an optional module; it is used only if its class can be loaded
                var isOtpAssistAttached = false
                // A failed class load is printed and the code falls through to the browser
                // fragment.
                val className = ExternalWrapperType.OTP_ASSIST.className
                if (className != null) {
                    try {
                        if (className.isNotEmpty()) {
                            CardBinUtils::class.java.classLoader?.loadClass(className)
                            isOtpAssistAttached = true
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // The progress dialog is hidden before OTP Assist opens its own screen.
                if (isOtpAssistAttached) {
                    listener?.showProgressDialog(false)
                    val otpAssistBridge = OtpAssistBridge(
                        transactionListener = this.listener, paymentBrowserLauncher =
                        PaymentBrowserLauncher(),
                        activity = activity,
                        paymentOption = paymentOption,
                        config = payuConfig,
                        toolbar = toolbar,
                        payUCheckoutProConfig = apiLayer.payUCheckoutProConfig,
                        paymentParams = paymentParams
                    )
                    val otpAssistConfig = PayUOtpAssistConfig()
                    // Auto-submit follows the merchant's autoApprove setting. Waiting time and
                    // response timeout are widened to Long for the config setters.
                    otpAssistConfig.setShouldAllowAutoSubmit(apiLayer.payUCheckoutProConfig.autoApprove)
                    otpAssistConfig.setPostData(payuConfig.data)
                    otpAssistConfig.setShouldShowMerchantSummary(false)
                    otpAssistConfig.setMerchantLogo(
                        ContextCompat.getDrawable(
                            activity!!,
                            apiLayer.payUCheckoutProConfig.merchantLogo
                        )
                    )
                    otpAssistConfig.setWaitingTime(apiLayer.payUCheckoutProConfig.waitingTime.toLong())
                    otpAssistConfig.setMerchantResponseTimeout(apiLayer.payUCheckoutProConfig.merchantResponseTimeout.toLong())
                    // The primary colour is applied only when it is non-empty and matches
                    // ColorValidator's pattern, so Color.parseColor is called only on a matching
                    // value.
                    if (!SdkUiInitializer.apiLayer?.config?.primaryColor.isNullOrEmpty()) {
                        val matcher = ColorValidator.pattern
                            .matcher(SdkUiInitializer.apiLayer?.config?.primaryColor)
                        ColorValidator.matcher = matcher
                        if (matcher.matches()) {
                            otpAssistConfig.setPrimaryColor(Color.parseColor(SdkUiInitializer.apiLayer?.config?.primaryColor))
                        }
                    }
                    // When OTP Assist is attached, its screen is returned and the browser fragment
                    // is not created.
                    return PayUOtpAssist.openSeamless(activity!!, otpAssistBridge, otpAssistConfig)
                }
            }

            // Default path, also taken when OTP Assist qualifies but its class cannot be loaded.
            val paymentBrowserLauncher = PaymentBrowserLauncher()
            return paymentBrowserLauncher.createBrowserFragment(
                activity = activity,
                paymentOption = paymentOption,
                transactionListener = listener,
                config = payuConfig,
                toolbar = toolbar,
                payUCheckoutProConfig = apiLayer.payUCheckoutProConfig,
                paymentParams = paymentParams
            )

        } else {
            // Failure path: any message in postData.result is passed on, the dialog is hidden and
            // onError fires. A null postData leaves the message null.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData?.result
            listener?.showProgressDialog(false)
            listener?.onError(errorResponse)
            return null
        }
    }

    /**
     * Prefix match, case-sensitive. For example, a code starting with "ZESTMON" followed by any
     * text returns true, while "XHDFCCL" or lowercase "hdfccl" returns false.
     */
    fun isOtpAssistBank(bankCode: String): Boolean {
        val assistCodes = arrayOf("HDFCCL", "ICICIC", "ZESTMON")
        for (code in assistCodes) {
            if (bankCode.startsWith(code)) {
                return true
            }
        }
        return false
    }
}
