/*
 * Turns a generated payment hash into a launched payment for the option the user picked.
 * onHashGenerated pulls the hash for getCommand's key and calls submitRequest, which branches on
 * paymentType, copies that option's fields onto the inherited paymentParams and, when the api
 * layer holds standing-instruction params, attaches an SIParams built by buildSiParams. Each
 * branch ends in launchPayment, sometimes via submitCardPayment. launchPayment adds offer keys,
 * builds post data for the type, stores it in payuConfig and opens PhonePe or the custom browser.
 * paymentType, paymentOption, activity and toolbar must be set before the hash arrives.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.text.TextUtils

import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.BaseConfig
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CustomBrowserLauncher
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.checkoutpro.utils.PhonePeCallbackAdapter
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

/**
 * Fills the payment params for the selected payment option, builds the post data
 * and launches the payment.
 */
class PaymentTask(
    params: PaymentParams,
    checkoutConfig: PayuConfig,
    transactionListener: Any?,
    private val apiLayer: PayUbizApiLayer
) : PaymentRequest(params, checkoutConfig, transactionListener) {

    /**
     * Picks the branch in submitRequest and the post-data type in launchPayment; null falls into
     * the else branches of both.
     */
    var paymentType: PaymentType? = null
    /**
     * Each branch casts this to the subtype it expects, so a mismatched option throws
     * ClassCastException.
     */
    var paymentOption: PaymentOption? = null
    /**
     * Passed on unchanged to PhonePe or CustomBrowserLauncher.
     */
    var activity: Activity? = null
    /**
     * The cast runs at construction, so a non-null listener that is not a BaseTransactionListener
     * throws there.
     */
    var transactionListener = transactionListener as BaseTransactionListener?
    var toolbar: PayuToolbar? = null

    /**
     * The hash comes from onHashGenerated; most branches copy it onto paymentParams before
     * launching.
     */
    override fun submitRequest(hash: String?) {
        when (paymentType) {
            PaymentType.WALLET -> {
                // Wallets launch only when otherParams holds a bankCode; without one nothing
                // happens and no error is reported.
                val wallet = paymentOption as WalletOption
                val otherParams = wallet.otherParams as? HashMap<*, *>
                val bankCode = PaymentUtils.getMapValue("bankCode", otherParams)
                if (bankCode != null) {
                    paymentParams.bankCode = bankCode as String?
                    paymentParams.hash = hash
                    // An empty phone number keeps whatever phone paymentParams already holds.
                    if (wallet.phoneNumber.isNotEmpty()) {
                        paymentParams.phone = wallet.phoneNumber
                    }
                    launchPayment(wallet)
                }
            }

            // Net banking and UPI intent share this path and need a String bankCode; a missing or
            // non-String value skips the launch silently.
            PaymentType.NB, PaymentType.UPI_INTENT -> {
                val option = paymentOption as PaymentOption
                val otherParams = option.otherParams as? HashMap<*, *>
                if ((otherParams != null) && otherParams.containsKey("bankCode")) {
                    (otherParams["bankCode"] as? String)?.let {
                        paymentParams.bankCode = otherParams["bankCode"] as? String
                        paymentParams.hash = hash
                        // With SI params present, beneficiary details are added as well, which the
                        // UPI and card paths do not do.
                        val siParams = apiLayer.payUPaymentParams?.payUSIParams
                        siParams?.let {
                            val sIParams = buildSiParams(it)
                            val beneficiaryDetails = BeneficiaryDetails()
                            beneficiaryDetails.beneficiaryAccountNumber =
                                it.beneficiaryDetail?.beneficiaryAccountNumber
                            beneficiaryDetails.beneficiaryName = it.beneficiaryDetail?.beneficiaryName
                            // Only SAVINGS and CURRENT map across; any other or missing account
                            // type leaves the beneficiary account type null.
                            beneficiaryDetails.beneficiaryAccountType = when (it.beneficiaryDetail?.beneficiaryAccountType) {
                                PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                                PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                                else -> {
                                    null
                                }
                            }
                            sIParams.beneficiarydetail = beneficiaryDetails
                            paymentParams.siParams = sIParams
                        }
                        launchPayment(option)
                    }
                }
            }

            // The VPA typed by the user is sent with the UPI bankCode.
            PaymentType.UPI -> {
                val upi = paymentOption as UPIOption
                val otherParams = upi.otherParams as? HashMap<*, *>
                val bankCode = PaymentUtils.getMapValue("bankCode", otherParams)
                if (bankCode != null) {
                    paymentParams.bankCode = bankCode as String?
                    paymentParams.hash = hash
                    paymentParams.vpa = upi.vpa
                    // UPI mandates get the plain SI block from buildSiParams, with no card or
                    // beneficiary fields.
                    val siParams = apiLayer.payUPaymentParams?.payUSIParams
                    siParams?.let {
                        paymentParams.siParams = buildSiParams(it)
                    }
                    launchPayment(upi)
                }
            }

            PaymentType.CARD -> {
                // Saved cards pay by token plus CVV instead of a card number.
                if (paymentOption is SavedCardOption) {
                    val saveCardOption = paymentOption as SavedCardOption
                    paymentParams.cardToken = saveCardOption.cardToken
                    paymentParams.nameOnCard = saveCardOption.nameOnCard
                    paymentParams.cardName = saveCardOption.cardAlias
                    paymentParams.expiryYear = saveCardOption.expiryYear
                    paymentParams.expiryMonth = saveCardOption.expiryMonth
                    paymentParams.cvv = saveCardOption.cvv
                    paymentParams.hash = hash
                    val siParams = apiLayer.payUPaymentParams?.payUSIParams
                    siParams?.let {
                        val sIParams = buildSiParams(it)
                        // ccCategory takes the BIN card type name; ccCardType prefers the BIN card
                        // category and falls back to the scheme name, e.g. category null with
                        // scheme RUPAYCC gives "RUPAYCC", and no BIN info gives "".
                        sIParams.ccCategory = saveCardOption.cardBinInfo?.cardType?.name
                        sIParams.ccCardType =
                            if (saveCardOption.cardBinInfo?.cardCategory != null) saveCardOption.cardBinInfo?.cardCategory else when (saveCardOption.cardBinInfo?.cardScheme) {
                                CardScheme.VISA -> "VISA"
                                CardScheme.RUPAY -> "RUPAY"
                                CardScheme.MAST -> "MAST"
                                CardScheme.AMEX -> "AMEX"
                                CardScheme.MAES -> "MAES"
                                CardScheme.JCB -> "JCB"
                                CardScheme.DISCOVER -> "DISCOVER"
                                CardScheme.SMAE -> "SMAE"
                                CardScheme.DINR -> "DINR"
                                CardScheme.RUPAYCC -> "RUPAYCC"
                                else -> ""
                            }
                        paymentParams.siParams = sIParams
                    }
                    launchPayment(saveCardOption)
                } else {
                    // Any CARD option that is not saved must be a CardOption.
                    val creditDebit = paymentOption as CardOption
                    submitCardPayment(creditDebit, hash)
                }
            }

            // EMI needs a String bankCode, then reuses the card path, which also sets the hash.
            PaymentType.EMI -> {
                val emi = paymentOption as EMIOption
                val otherParams = emi.otherParams as? HashMap<*, *>
                if ((otherParams != null) && otherParams.containsKey("bankCode")) {
                    (otherParams["bankCode"] as? String)?.let {
                        paymentParams.bankCode = otherParams["bankCode"] as? String
                        submitCardPayment(emi, hash)
                    }
                }
            }

            else -> {
                // A String bankCode here only launches when it is LAZYPAY; any other bankCode does
                // nothing, and a missing one sends the option down the card path, which throws
                // unless it is a CardOption.
                val otherParams = paymentOption?.otherParams as? HashMap<*, *>
                if ((otherParams != null) && otherParams.containsKey("bankCode") && (otherParams["bankCode"] as? String) != null) {
                    if ("LAZYPAY".equals((otherParams["bankCode"].toString()), ignoreCase = true)) {
                        paymentParams.bankCode = otherParams["bankCode"] as? String
                        paymentParams.hash = hash
                        launchPayment(paymentOption!!)
                    }
                } else {
                    val creditDebit = paymentOption as CardOption
                    submitCardPayment(creditDebit, hash)
                }
            }
        }
    }


    /**
     * The key under which onHashGenerated looks up the hash; any SI params switch it to the SI
     * variant.
     */
    override fun getCommand(): String {
        return if (apiLayer.payUPaymentParams?.payUSIParams != null) {
            "si_payment_source"
        } else {
            "payment_source"
        }
    }

    /**
     * A missing or empty hash for the current command stops the flow with no callback to the
     * listener.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[getCommand()])) {
            hashMap[getCommand()]?.let { paymentHash ->
                submitRequest(paymentHash)
            }
        }
    }

    /**
     * Fills new-card fields and launches; shared by the CARD and EMI branches and by the default
     * branch.
     */
    private fun submitCardPayment(creditDebit: CardOption, hash: String?) {
        val saveCard = creditDebit.shouldSaveCard
        // A saved-card request becomes storeCard 1, otherwise 0.
        paymentParams.storeCard =
            if (saveCard) 1 else 0
        paymentParams.cardNumber = creditDebit.cardNumber
        paymentParams.nameOnCard = creditDebit.nameOnCard
        paymentParams.expiryMonth = creditDebit.expiryMonth.toString()
        paymentParams.expiryYear = creditDebit.expiryYear.toString()
        paymentParams.cvv = creditDebit.cvv.toString()
        paymentParams.cardName = creditDebit.cardAlias
        paymentParams.hash = hash

        // Unlike the saved-card path, card type and category are copied from the merchant's
        // PayUSIParams rather than taken from BIN info.
        val siParams = apiLayer.payUPaymentParams?.payUSIParams
        siParams?.let { it ->
            val sIParams = buildSiParams(it)
            sIParams.ccCardType = siParams.ccCardType
            sIParams.ccCategory = siParams.ccCategory
            paymentParams.siParams = sIParams
        }
        launchPayment(creditDebit)
    }

    /**
     * Copies the merchant's standing-instruction settings into the payment-helper SIParams; every
     * caller passes a non-null value taken from apiLayer.
     */
    private fun buildSiParams(siParams: PayUSIParams?): SIParams {
        val sIParams = SIParams()
        sIParams.free_trial = siParams?.isFreeTrial
        val siDetails = SIParamsDetails()
        siDetails.billingAmount = siParams!!.billingAmount
        siDetails.billingCurrency = siParams.billingCurrency
        // Billing cycles are mapped one to one; an unmatched value leaves billingCycle null.
        siDetails.billingCycle = when (siParams.billingCycle) {
            PayUBillingCycle.DAILY -> BillingCycle.DAILY
            PayUBillingCycle.MONTHLY -> BillingCycle.MONTHLY
            PayUBillingCycle.WEEKLY -> BillingCycle.WEEKLY
            PayUBillingCycle.YEARLY -> BillingCycle.YEARLY
            PayUBillingCycle.ONCE -> BillingCycle.ONCE
            PayUBillingCycle.ADHOC -> BillingCycle.ADHOC
            else -> null
        }
        siDetails.billingInterval = siParams.billingInterval
        siDetails.paymentStartDate = siParams.paymentStartDate
        siDetails.paymentEndDate = siParams.paymentEndDate
        siDetails.remarks = siParams.remarks
        sIParams.si_details = siDetails
        return sIParams
    }

    /**
     * Shared last step: adds offers, builds post data for paymentType, then hands off to PhonePe
     * or the browser, or reports an error.
     */
    private fun launchPayment(paymentOption: PaymentOption) {

        // The progress dialog is shown for every launch except UPI intent options and the TEZ and
        // PPINTENT bank codes.
        if (PaymentType.UPI_INTENT != paymentOption.paymentType && !paymentParams.bankCode.equals(
                "TEZ", true
            ) && !paymentParams.bankCode.equals(
                "PPINTENT", true
            )
        ) {
            transactionListener?.showProgressDialog(true)
        }

        // The offer check uses this task's paymentType, while the keys are looked up by the
        // option's own type; e.g. keys ["A", "B"] become offerKey "A,B", and an empty list leaves
        // offerKey untouched.
        if (PaymentUtils.hasOfferForType(paymentType)) {
            val mList = PaymentUtils.getOfferKeysForType(
                paymentOption.paymentType,
                (apiLayer.payUCheckoutProConfig as BaseConfig).offerDetails
            )
            if (!mList.isNullOrEmpty()) {
                paymentParams.offerKey = TextUtils.join(",", mList)
            }
        }

        // The second PaymentPostParams argument selects the payment mode; most follow paymentType,
        // with bankCode refining UPI, WALLET and the default.
        val paymentPostParams = when (paymentType) {
            PaymentType.CARD -> PaymentPostParams(
                paymentParams,
                "CC"
            ).paymentPostParams

            PaymentType.UPI -> {
                // Within UPI, the TEZ bank code gets its own mode and every other code is posted
                // as "upi".
                if (paymentParams.bankCode.equals("TEZ", true)) {
                    PaymentPostParams(paymentParams, "TEZ").paymentPostParams
                } else {
                    PaymentPostParams(paymentParams, "upi").paymentPostParams
                }
            }

            PaymentType.UPI_INTENT -> {
                PaymentPostParams(paymentParams, "INTENT").paymentPostParams
            }

            PaymentType.WALLET -> {
                when {
                    // OLAM uses the Ola Money helper only when that class is available; otherwise
                    // it is posted as an ordinary "CASH" wallet.
                    paymentParams.bankCode.equals("OLAM", true) && PaymentUtils.isClassAvailable(
                        PaymentAppType.OLAMONEY.className
                    ) -> {
                        PayUOlaMoneyPaymentParams().getPaymentPostData(paymentParams)
                    }

                    else -> PaymentPostParams(paymentParams, "CASH").paymentPostParams
                }
            }

            PaymentType.NB -> PaymentPostParams(paymentParams, "NB").paymentPostParams

            PaymentType.EMI -> PaymentPostParams(paymentParams, "EMI")
                .paymentPostParams

            else -> {
                // The default covers a null or unlisted paymentType: LAZYPAY posts as "lazypay"
                // and everything else as a card.
                if (paymentParams.bankCode.equals("LAZYPAY", true)) {
                    PaymentPostParams(paymentParams, "lazypay").paymentPostParams
                } else {
                    PaymentPostParams(paymentParams, "CC").paymentPostParams
                }
            }
        }
        // Code 0 marks success and result then holds the post data; a null result object falls to
        // the error branch.
        if (paymentPostParams?.code == 0) {
            payuConfig.data = paymentPostParams.result
            // PPINTENT goes through the PhonePe SDK with an adapter around the listener; every
            // other successful request opens the custom browser checkout.
            if (paymentParams.bankCode.equals("PPINTENT", true)) {
                val callbackAdapter =
                    PhonePeCallbackAdapter(CustomBrowserLauncher(), transactionListener)
                PhonePe.getInstance().makePayment(
                    callbackAdapter, activity, payuConfig.data, false, null
                )
            } else {
                CustomBrowserLauncher().launchCheckout(
                    activity,
                    paymentOption,
                    transactionListener,
                    payuConfig,
                    toolbar,
                    apiLayer.payUCheckoutProConfig
                )
            }
        } else {
            // On failure result is used as the error message, and the progress dialog is hidden
            // before onError.
            val error = ErrorResponse()
            error.errorMessage = paymentPostParams?.result
            transactionListener?.showProgressDialog(false)
            transactionListener?.onError(error)
        }

    }
}
