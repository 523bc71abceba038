/*
 * Turns one selected payment option into a PayU payment request and starts it. When a hash map
 * arrives through onHashGenerated, the hash for the current command goes to sendRequest.
 * sendRequest copies the option's fields into the shared paymentParams according to paymentType,
 * adds standing-instruction params when the API layer carries them, and calls launchPayment.
 * launchPayment may show a progress dialog and attaches matching offer keys. It then builds post
 * data for the payment type and either hands it to PhonePe, opens a browser, or reports an error
 * to the listener. paymentType, paymentOption and activity must be set before the hash arrives.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.text.TextUtils
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.checkoutpro.utils.CustomBrowserLauncher
import com.payu.checkoutpro.utils.PaymentCallbackForwarder
import com.payu.india.Model.PayuConfig
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.phonepe.PhonePe
import java.util.ArrayList
import java.util.HashMap

/**
 * The strict argument goes to the base class and is also cast to BaseTransactionListener?, so a
 * non-null strict value that is not a listener makes construction throw a ClassCastException.
 */
internal class PaymentFlowHandler(payUPaymentParams: PaymentParams, payuConfig: PayuConfig, strict: Any?, @JvmField val apiLayer: PayUbizApiLayer) : BasePaymentRequest(payUPaymentParams, payuConfig, strict) {
    @JvmField var paymentType: PaymentType? = null
    @JvmField var paymentOption: PaymentOption? = null
    @JvmField var activity: Activity? = null
    @JvmField var transactionListener: BaseTransactionListener? = strict as BaseTransactionListener?
    @JvmField var toolbar: PayuToolbar? = null

    /**
     * The same string is the key onHashGenerated uses to pick the hash, so the SI and non-SI flows
     * need hashes stored under different keys.
     */
    override fun getCommand() = if (apiLayer.payUPaymentParams?.payUSIParams != null) "si_payment_source" else "payment_source"

    override fun sendRequest(hash: String?) {

        when(paymentType) {
            // This path continues only when otherParams is a HashMap whose bankCode entry is a
            // String; otherwise nothing is launched and no error is reported.
            PaymentType.NB, PaymentType.UPI_INTENT -> {
                // The cast throws if paymentOption is still null, so it must be set before a hash
                // arrives.
                paymentOption as PaymentOption
                val otherParams = paymentOption?.otherParams
                if (otherParams is HashMap<*, *>) {
                    if (otherParams.containsKey("bankCode")) run {
                        if (otherParams["bankCode"] is String) {
                            paymentParams.bankCode = otherParams["bankCode"] as String?
                            paymentParams.hash = hash
                            // For standing instructions, beneficiary details are copied across; an
                            // absent or unmapped account type becomes null rather than failing.
                            apiLayer.payUPaymentParams?.payUSIParams?.let {
                                paymentParams.siParams = buildSiParams(it).apply {
                                    val beneficiaryDetails = BeneficiaryDetails()
                                    beneficiaryDetails.beneficiaryAccountNumber = it.beneficiaryDetail?.beneficiaryAccountNumber
                                    beneficiaryDetails.beneficiaryName = it.beneficiaryDetail?.beneficiaryName
                                    beneficiaryDetails.beneficiaryAccountType =
                                            when(it.beneficiaryDetail?.beneficiaryAccountType) {
                                                PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                                                PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                                                else -> null
                                            }
                                    this.beneficiarydetail = beneficiaryDetails
                                }
                            }
                            launchPayment(paymentOption as PaymentOption)
                        }
                    }
                }
            }

            PaymentType.WALLET -> {
                val otherParams = (paymentOption as WalletOption).otherParams
                if (otherParams is HashMap<*, *>) {
                    // A missing key and a null value both give a null bankCode, which skips the
                    // launch; a non-String value makes the cast below throw.
                    val bankCode = if (otherParams.containsKey("bankCode")) run {
                        if (otherParams["bankCode"] != null) otherParams["bankCode"] else null
                    } else null
                    if(bankCode != null) {
                        paymentParams.bankCode = bankCode as String?
                        paymentParams.hash = hash
                        // The phone number replaces the one in paymentParams only when it is
                        // non-empty, so an empty wallet number keeps the existing phone.
                        if ((paymentOption as WalletOption).phoneNumber.length > 0) {
                            paymentParams.phone = (paymentOption as WalletOption).phoneNumber
                        }
                        launchPayment(paymentOption as PaymentOption)
                    }
                }
            }

            PaymentType.CARD -> {
                // Saved cards are paid by token, so no card number is set on this path.
                if(paymentOption is SavedCardOption) {
                    run {
                        paymentParams.cardToken = (paymentOption as SavedCardOption).cardToken
                        paymentParams.nameOnCard = (paymentOption as SavedCardOption).nameOnCard
                        paymentParams.cardName = (paymentOption as SavedCardOption).cardAlias
                        paymentParams.expiryYear = (paymentOption as SavedCardOption).expiryYear
                        paymentParams.expiryMonth = (paymentOption as SavedCardOption).expiryMonth
                        paymentParams.cvv = (paymentOption as SavedCardOption).cvv
                        paymentParams.hash = hash
                        apiLayer.payUPaymentParams?.payUSIParams?.let {
                            paymentParams.siParams = buildSiParams(it).apply {
                                this.ccCategory = (paymentOption as SavedCardOption).cardBinInfo?.cardType?.name
                                // The card category is preferred; only when it is null does the
                                // scheme decide the type, e.g. category null and scheme VISA gives
                                // "VISA". In that case a null cardBinInfo or scheme throws at the
                                // !!.
                                ccCardType = if((paymentOption as SavedCardOption).cardBinInfo?.cardCategory != null) (paymentOption as SavedCardOption).cardBinInfo?.cardCategory else {
                                    when ((paymentOption as SavedCardOption).cardBinInfo?.cardScheme!!) {
                                        CardScheme.SMAE -> "SMAE"
                                        CardScheme.MAST -> "MAST"
                                        CardScheme.MAES -> "MAES"
                                        CardScheme.VISA -> "VISA"
                                        CardScheme.AMEX -> "AMEX"
                                        CardScheme.JCB -> "JCB"
                                        CardScheme.RUPAY -> "RUPAY"
                                        CardScheme.RUPAYCC -> "RUPAYCC"
                                        CardScheme.DINR -> "DINR"
                                        CardScheme.DISCOVER -> "DISCOVER"
                                        else -> ""
                                    }
                                }
                            }
                        }
                        launchPayment(paymentOption as PaymentOption)
                    }
                }
                else setCardParams(paymentOption as CardOption, hash)
            }

            PaymentType.UPI -> {
                val otherParams = (paymentOption as UPIOption).otherParams
                if (otherParams is HashMap<*, *>) {
                    val bankCode = if (otherParams.containsKey("bankCode")) run {
                        if (otherParams["bankCode"] != null) otherParams["bankCode"] else null
                    } else null
                    if(bankCode != null) {
                        paymentParams.bankCode = bankCode as String?
                        paymentParams.hash = hash
                        paymentParams.vpa = (paymentOption as UPIOption).vpa
                        apiLayer.payUPaymentParams?.payUSIParams?.let { paymentParams.siParams = buildSiParams(it) }
                        launchPayment(paymentOption as PaymentOption)
                    }
                }
            }
            // EMI requires a String bankCode, then reuses the new-card flow, since an EMIOption is
            // passed as a CardOption.
            PaymentType.EMI -> {
                if ((paymentOption as EMIOption).otherParams is HashMap<*, *> &&
                        ((paymentOption as EMIOption).otherParams as HashMap<*, *>?)?.containsKey("bankCode") == true &&
                        ((paymentOption as EMIOption).otherParams as HashMap<*, *>?)?.get("bankCode") is String) {
                    paymentParams.bankCode = ((paymentOption as EMIOption).otherParams as HashMap<*, *>?)?.get("bankCode") as String?
                    setCardParams(paymentOption as EMIOption, hash)
                }
            }
            else -> setCardParams(paymentOption as CardOption, hash)
        }
    }

    /**
     * A missing or empty hash for the current command means no request is sent and no error is
     * raised.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>){
        if(!TextUtils.isEmpty(hashMap.get(getCommand()))){
            sendRequest(hashMap.get(getCommand()))
        }
    }

    fun setCardParams(cardOption: CardOption, hash: String?) {
        // The save-card flag is sent as 1 or 0.
        paymentParams.storeCard = if (cardOption.shouldSaveCard) 1 else 0

        paymentParams.cardNumber = cardOption.cardNumber
        paymentParams.nameOnCard = cardOption.nameOnCard
        paymentParams.expiryMonth = cardOption.expiryMonth.toString()
        paymentParams.expiryYear = cardOption.expiryYear.toString()
        paymentParams.cvv = cardOption.cvv.toString()
        paymentParams.cardName = cardOption.cardAlias
        paymentParams.hash = hash
        // For new cards, the SI card type and category come from the SI params themselves, unlike
        // the saved-card path, which derives them from the BIN info.
        apiLayer.payUPaymentParams?.payUSIParams?.let {
            paymentParams.siParams = buildSiParams(it).apply {
                ccCardType = it.ccCardType
                ccCategory = it.ccCategory
            }
        }
        launchPayment(cardOption)
    }


    fun buildSiParams(payUSIParams: PayUSIParams) = SIParams().apply {
        // The !! makes the build throw when the free-trial flag is null.
        free_trial = payUSIParams.isFreeTrial!!
        si_details = SIParamsDetails().apply {
            billingAmount = payUSIParams.billingAmount
            billingCurrency = payUSIParams.billingCurrency
            // A billing cycle with no mapping becomes null in the SI details.
            billingCycle = when(payUSIParams.billingCycle) {
                PayUBillingCycle.ADHOC -> BillingCycle.ADHOC
                PayUBillingCycle.DAILY -> BillingCycle.DAILY
                PayUBillingCycle.WEEKLY -> BillingCycle.WEEKLY
                PayUBillingCycle.MONTHLY -> BillingCycle.MONTHLY
                PayUBillingCycle.YEARLY -> BillingCycle.YEARLY
                PayUBillingCycle.ONCE -> BillingCycle.ONCE
                else -> null
            }
            billingInterval = payUSIParams.billingInterval
            paymentStartDate = payUSIParams.paymentStartDate
            paymentEndDate = payUSIParams.paymentEndDate
            remarks = payUSIParams.remarks
        }
    }

    fun launchPayment(paymentOption: PaymentOption) {
        val listener = transactionListener
        // The progress dialog is skipped for UPI intent, for the TEZ and PPINTENT bank codes, and
        // when there is no listener.
        if (paymentOption.paymentType != PaymentType.UPI_INTENT
            && !paymentParams.bankCode.equals(
                "TEZ",
                ignoreCase = true
            ) && !paymentParams.bankCode.equals("PPINTENT", ignoreCase = true)
            && listener != null) {
            listener.showProgressDialog(true)
        }
        // Eligibility is checked with the handler's paymentType, but offers are filtered by the
        // option's own paymentType. Each offer whose payment types contain that type adds its key.
        // For example, keys "A" and "B" both matching give offerKey "A,B". When nothing matches,
        // offerKey is left as it was.
        if (ApiResponseParser.OfferHelper.isOfferApplicable(paymentType)) {
            val paymentTypeHere = paymentOption.paymentType
            val offerDetails: ArrayList<PayUOfferDetails>? = apiLayer.payUCheckoutProConfig.offerDetails
            var selectedOfferKeys: ArrayList<String?>? = null
            if (paymentTypeHere != null && offerDetails != null && !offerDetails.isEmpty()) {
                selectedOfferKeys = ArrayList()
                for (payUOfferDetailsModel in offerDetails) {
                    if (payUOfferDetailsModel.offerPaymentTypes != null && payUOfferDetailsModel.offerPaymentTypes!!.contains(paymentTypeHere)) {
                        selectedOfferKeys.add(payUOfferDetailsModel.offerKey)
                    }
                }
            }
            if (selectedOfferKeys != null && !selectedOfferKeys.isEmpty()) {
                paymentParams.offerKey = TextUtils.join(",", selectedOfferKeys)
            }
        }

        // The mode string passed to PaymentPostParams depends on the type; UPI switches to "TEZ"
        // only when the bank code is TEZ, and unlisted types fall back to "CC".
        val paymentPostParams = when(paymentType){
            PaymentType.NB -> {
                PaymentPostParams(paymentParams, "NB").paymentPostParams
            }
            PaymentType.CARD -> PaymentPostParams(paymentParams, "CC").paymentPostParams
            PaymentType.UPI -> {
                if(paymentParams.bankCode.equals("TEZ", ignoreCase = true) ) PaymentPostParams(paymentParams, "TEZ").paymentPostParams
                else PaymentPostParams(paymentParams, "upi").paymentPostParams
            }
            PaymentType.UPI_INTENT -> PaymentPostParams(paymentParams, "INTENT").paymentPostParams
            PaymentType.WALLET -> {
                var isPaymentModuleAvailable = false
                // For the OLAM bank code, the Ola Money builder is used only if its class can be
                // loaded. A load failure is caught and logged, and the payment falls back to the
                // "CASH" mode.
                if (paymentParams?.bankCode.equals("OLAM", ignoreCase = true)) {
                    // Ola Money is used only when its SDK is on the classpath
                    val clazz: String = PaymentSdk.OLAMONEY.getClassName()
                    try {
                        if (clazz.length > 0) {
                            ApiResponseParser::class.java.classLoader?.loadClass(clazz)

                            isPaymentModuleAvailable = true
                        }
                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                }
                if (isPaymentModuleAvailable) {
                    PayUOlaMoneyPaymentParams().getPaymentPostData(paymentParams)
                } else PaymentPostParams(paymentParams, "CASH").paymentPostParams
            }
            PaymentType.EMI -> PaymentPostParams(paymentParams, "EMI").paymentPostParams
            else -> PaymentPostParams(paymentParams, "CC").paymentPostParams
        }

        // A non-null result with code 0 counts as success; its result becomes payuConfig.data,
        // which both the PhonePe call and the browser launcher read.
        if(paymentPostParams!=null && paymentPostParams.code == 0){
            payuConfig?.data = paymentPostParams.result
            // PPINTENT payments go to PhonePe with a forwarder that wraps a browser launcher and
            // the listener; every other success opens the browser. Both paths throw if activity is
            // null.
            if(paymentParams.bankCode.equals("PPINTENT", ignoreCase = true)){
                PhonePe.getInstance().makePayment(
                        PaymentCallbackForwarder(
                                CustomBrowserLauncher(),
                                transactionListener
                        ),
                        activity!!,
                        payuConfig.data,
                        false,
                        null
                )
            }  else CustomBrowserLauncher().openBrowser(activity!!, paymentOption, transactionListener, payuConfig, toolbar, apiLayer.payUCheckoutProConfig)
        } else{
            // On failure, the post-data result is used as the error message, and the progress
            // dialog is hidden before onError is called.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = paymentPostParams?.result
            val mTransactionListener = transactionListener
            mTransactionListener?.showProgressDialog(false)
            transactionListener?.onError(errorResponse)
        }
    }
}
