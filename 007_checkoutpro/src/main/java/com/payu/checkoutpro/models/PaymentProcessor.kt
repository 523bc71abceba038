/*
 * Builds the request parameters for one checkout payment and hands them to a launcher that opens
 * the web payment, an app intent or the native OTP flow. createFragment switches on paymentType
 * and copies fields from the selected paymentOption, and from the API layer's SI and split
 * settings, into the inherited paymentParams. It takes the hash from the caller's map under the
 * key chosen by getPaymentSourceKey, then routes through buildCardFragment, createOption or
 * straight to submitPayment. submitPayment turns the params into PostData with a mode string per
 * type, stores it in payuConfig.data and picks the launcher. Callbacks reach the caller through
 * MainThreadListener, which posts each one to the main looper. paymentType, paymentOption,
 * activity and toolbar must be set before createFragment, and paymentParams fields set on an
 * earlier attempt stay unless a later branch overwrites them.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import androidx.fragment.app.Fragment
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PayUBeneficiaryAccountType
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.OtpSupport
import com.payu.checkoutpro.utils.PaymentLauncher
import com.payu.india.PostParams.PaymentPostParams
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PostData
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.ui.model.listeners.PayUCheckoutProListener
import java.util.regex.Pattern

class PaymentProcessor(
    payuBizparams: PaymentParams,
    listener: Any?,
    apiLayer: PayUbizApiLayer,
    checkoutListener: PayUCheckoutProListener
) : PaymentFragmentFactory(payuBizparams) {


    /**
     * Tag for the Log.d calls that print paymentType in createFragment and submitPayment.
     */
    val logTag = "MakePaymentApiObject"
    /**
     * Selects the branch in createFragment and the mode string in submitPayment; a null or
     * unlisted value takes the else branches, which treat the option as a card and use mode "CC".
     */
    var paymentType: PaymentType? = null
    /**
     * Only read when it is passed on to the PaymentLauncher calls in submitPayment.
     */
    var activity: Activity? = null
    /**
     * The option the user picked; createFragment casts it to the subtype its paymentType branch
     * expects, so a mismatched subtype throws ClassCastException. submitPayment reads bankName,
     * userAgent and appName from this field, not from its own argument, for UPI_INTENT.
     */
    var paymentOption: PaymentOption? = null

    /**
     * Set in init to a MainThreadListener; submitPayment uses it for loader and error events and
     * gives it to every launcher. If it is replaced, those events go to the new listener directly
     * and are no longer posted to the main thread.
     */
    var transactionListener: BaseTransactionListener? = null

    /* Listener passed by the caller, notified on the main thread */
    var userTransactionListener: BaseTransactionListener? = null
    /**
     * Assigned in init; supplies payUPaymentParams (SI params, split details, enableNativeOTP) and
     * payUCheckoutProConfig for the launchers.
     */
    val apiLayer: PayUbizApiLayer
    /**
     * Only passed on to launchNativeOtpPayment.
     */
    val checkoutListener: PayUCheckoutProListener
    /**
     * Passed to launchPayment and launchNativeOtpPayment; null is forwarded as is.
     */
    var toolbar: PayuToolbar? = null

    /**
     * Wraps a processor so that each callback runs on the handler's thread. Posts on one looper
     * run in the order they were made, so a loader-hide followed by an error reaches the caller in
     * that order. The forwarders read processor.userTransactionListener when the post runs, not
     * when it is made, so a listener changed in between gets the event, and a null listener drops
     * it without error.
     */
    class MainThreadListener(
        private val threadHandler: Handler,
        private val processor: PaymentProcessor
    ) : BaseTransactionListener {

        /**
         * Returns at once; the caller's onError runs later, after the current main-thread work
         * finishes, even when called from the main thread.
         */
        override fun onError(errorResponse: ErrorResponse) {
            threadHandler.post { notifyError(processor, errorResponse) }
        }

        override fun onPaymentSuccess(response: Any) {
            threadHandler.post { notifySuccess(processor, response) }
        }

        override fun onPaymentFailure(response: Any) {
            threadHandler.post { notifyFailure(processor, response) }
        }

        override fun onPaymentCancel() {
            threadHandler.post { notifyCancel(processor) }
        }

        override fun loadNextState(paymentModel: PaymentModel) {
            threadHandler.post { notifyNextState(processor, paymentModel) }
        }

        override fun loadNextState(fragment: Fragment?) {
            threadHandler.post { notifyNextFragment(processor, fragment) }
        }

        override fun setWebViewProperties(webView: WebView?, bank: Any?) {
            threadHandler.post { notifyWebViewProperties(processor, webView, bank) }
        }

        override fun loadRetryPaymentOption() {
            threadHandler.post { notifyRetryOption(processor) }
        }

        /**
         * submitPayment calls this with true before building PostData and with false before the
         * native OTP launch or on error; both go through the same queue.
         */
        override fun showLoaderScreen(showLoader: Boolean) {
            threadHandler.post { notifyLoader(processor, showLoader) }
        }

        override fun showProgressDialog(showDialog: Boolean) {
            threadHandler.post { notifyProgressDialog(processor, showDialog) }
        }

        /**
         * Plain forwarders that take the processor as an argument; each uses a safe call, so
         * nothing happens while no user listener is set.
         */
        companion object {
            fun notifyError(processor: PaymentProcessor, errorResponse: ErrorResponse) {
                processor.userTransactionListener?.onError(errorResponse)
            }

            fun notifySuccess(processor: PaymentProcessor, response: Any) {
                processor.userTransactionListener?.onPaymentSuccess(response)
            }

            fun notifyFailure(processor: PaymentProcessor, response: Any) {
                processor.userTransactionListener?.onPaymentFailure(response)
            }

            fun notifyCancel(processor: PaymentProcessor) {
                processor.userTransactionListener?.onPaymentCancel()
            }

            fun notifyNextState(processor: PaymentProcessor, paymentModel: PaymentModel) {
                processor.userTransactionListener?.loadNextState(paymentModel)
            }

            fun notifyNextFragment(processor: PaymentProcessor, fragment: Fragment?) {
                processor.userTransactionListener?.loadNextState(fragment)
            }

            fun notifyWebViewProperties(processor: PaymentProcessor, webView: WebView?, bank: Any?) {
                processor.userTransactionListener?.setWebViewProperties(webView, bank)
            }

            fun notifyRetryOption(processor: PaymentProcessor) {
                processor.userTransactionListener?.loadRetryPaymentOption()
            }

            fun notifyLoader(processor: PaymentProcessor, showLoader: Boolean) {
                processor.userTransactionListener?.showLoaderScreen(showLoader)
            }

            fun notifyProgressDialog(processor: PaymentProcessor, showDialog: Boolean) {
                processor.userTransactionListener?.showProgressDialog(showDialog)
            }
        }
    }

    /**
     *  Fills the payment params for the selected payment option and launches the payment.
     */
    override fun createFragment(frameLayoutToShowData: HashMap<String, String>): Fragment? {
        // Split details are copied into paymentParams only when present and non-empty; otherwise
        // any value already in paymentParams is kept.
        val separatePaymentDetails =
            (apiLayer as BaseApiLayer).payUPaymentParams.splitPaymentDetails
        if (separatePaymentDetails != null && !separatePaymentDetails.isEmpty()) {
            paymentParams.splitPaymentDetails =
                apiLayer.payUPaymentParams.splitPaymentDetails
        }
        // Hash looked up under the key from getPaymentSourceKey; null when the map lacks that key.
        // Most branches store it in paymentParams.hash.
        val postField: String? = frameLayoutToShowData[getPaymentSourceKey()]
        Log.d(this.logTag, "PaymentType =" + this.paymentType)

        when (paymentType) {
            // These three types share createOption, which submits only if otherParams is a HashMap
            // holding a String "bankCode"; a null option throws NullPointerException with the
            // given message.
            PaymentType.UPI_INTENT, PaymentType.NB, PaymentType.NEFTRTGS -> {
                val paymentOption = (paymentOption
                    ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.PaymentOption")) as PaymentOption
                return createOption(paymentOption, frameLayoutToShowData[getPaymentSourceKey()])
            }
            PaymentType.BNPL -> {
                // Returns null without submitting when no option is selected or no bank code is
                // found.
                val bnplOption = this.paymentOption ?: return null
                val bankCode =
                    CommonUtils.getMapValue("bankCode", bnplOption.otherParams as? HashMap<*, *>) as String?
                        ?: return null
                paymentParams.bankCode = bankCode
                paymentParams.hash = postField
                // An empty phone number leaves any phone already in paymentParams unchanged.
                if (bnplOption.phoneNumber.isNotEmpty()) {
                    paymentParams.phone = bnplOption.phoneNumber
                }
                return submitPayment(bnplOption)
            }
            PaymentType.CARD -> {
                when (paymentOption) {
                    is SavedCardOption -> {
                        // SavedCardOption is tested before CardOption, so a saved card always
                        // takes this path and sends its token and alias instead of a card number.
                        val savedCardOption = paymentOption as SavedCardOption
                        paymentParams.cardToken = savedCardOption.cardToken
                        paymentParams.cardName = savedCardOption.cardAlias
                        paymentParams.expiryYear = savedCardOption.expiryYear
                        paymentParams.expiryMonth = savedCardOption.expiryMonth
                        paymentParams.cvv = savedCardOption.cvv
                        paymentParams.lookupId = savedCardOption.lookupId
                        paymentParams.hash = postField
                        // For SI, ccCategory comes from the card type's name, and ccCardType from
                        // cardCategory or, when that is null, from the scheme. For example, a null
                        // category with scheme RUPAYCC gives "RUPAYCC", and a null or unlisted
                        // scheme gives "".
                        val siParams = (apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams
                        if (siParams != null) {
                            val payUSIParams = siParams.toSIParams().apply {
                                ccCategory = savedCardOption.cardBinInfo?.cardType?.name
                                ccCardType = if (savedCardOption.cardBinInfo?.cardCategory != null){
                                    savedCardOption.cardBinInfo?.cardCategory
                                }else{
                                    when(savedCardOption.cardBinInfo?.cardScheme) {
                                        CardScheme.VISA -> "VISA"
                                        CardScheme.MAST -> "MAST"
                                        CardScheme.MAES -> "MAES"
                                        CardScheme.SMAE -> "SMAE"
                                        CardScheme.AMEX -> "AMEX"
                                        CardScheme.JCB -> "JCB"
                                        CardScheme.DINR -> "DINR"
                                        CardScheme.DISCOVER -> "DISCOVER"
                                        CardScheme.RUPAY -> "RUPAY"
                                        CardScheme.RUPAYCC -> "RUPAYCC"
                                        else -> ""
                                    }
                                }
                            }
                            paymentParams.siParams = payUSIParams
                        }
                        // Cleared for saved-card payments, so a bin left by an earlier attempt is
                        // not sent.
                        paymentParams.cardBin = null
                       // A network token is written only when non-empty; otherwise any earlier
                       // value stays.
                       if (savedCardOption.networkToken.isNotEmpty()) {
                           paymentParams.networkToken = savedCardOption.networkToken
                       }
                        return submitPayment(savedCardOption)
                    }
                    is CardOption -> return buildCardFragment(
                        (paymentOption
                            ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.CardOption")) as CardOption,
                        postField
                    )
                    else -> return buildCardFragment(
                        (this.paymentOption
                            ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.CardOption")) as CardOption,
                        postField
                    )
                }
            }
            // Same flow as BNPL, but the option is cast to WalletOption, so a null option throws
            // instead of returning null, and pgAppVersion is copied as well.
            PaymentType.WALLET -> {
                val walletOption = (paymentOption
                    ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.WalletOption")) as WalletOption
                val bankCode =
                    CommonUtils.getMapValue("bankCode", walletOption.otherParams as? HashMap<*, *>) as String?
                        ?: return null
                paymentParams.bankCode = bankCode
                paymentParams.pgAppVersion = walletOption.pgAppVersion
                // Same lookup as postField, repeated here.
                paymentParams.hash = frameLayoutToShowData[getPaymentSourceKey()]
                if (walletOption.phoneNumber.isNotEmpty()) {
                    paymentParams.phone = walletOption.phoneNumber
                }
                return submitPayment(walletOption)
            }
            PaymentType.UPI -> {
                val upiOption = (paymentOption
                    ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.UPIOption")) as UPIOption
                val bankCode =
                    CommonUtils.getMapValue("bankCode", upiOption.otherParams as? HashMap<*, *>) as String?
                        ?: return null

                paymentParams.bankCode = bankCode
                paymentParams.hash = postField
                // For TEZOMNI the vpa is cleared, so submitPayment can pick "TEZOMNI" rather than
                // "upi" even after an earlier collect attempt.
                if (bankCode != "TEZOMNI") {
                    paymentParams.vpa = upiOption.vpa
                } else {
                    paymentParams.vpa = null
                }
                // UPI SI carries only the fields from toSIParams, with no card type or category.
                val siParams = (apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams
                if (siParams != null) {paymentParams.siParams = siParams.toSIParams()}
                return submitPayment(upiOption)
            }
            PaymentType.EMI -> {
                // Null unless the option's otherParams is a HashMap; then the branch returns null.
                val otherParams = this.paymentOption?.otherParams as? HashMap<*, *>
                if (otherParams != null && otherParams.containsKey("bankCode")
                    && otherParams["bankCode"] as? String != null
                ) {
                    // LAZYPAY is matched case-insensitively before the EMIOption cast, so such an
                    // option needs no EMIOption type and skips card fields; submitPayment then
                    // picks mode "lazypay".
                    if ("LAZYPAY".equals(
                            otherParams["bankCode"].toString(),
                            ignoreCase = true
                        )
                    ) {
                        paymentParams.bankCode = otherParams["bankCode"] as? String
                        paymentParams.hash = postField
                        return submitPayment(this.paymentOption!!)
                    }
                    val emiOption = (this.paymentOption
                        ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.EMIOption")) as EMIOption
                    val emiParams = emiOption.otherParams as? HashMap<*, *>
                    if (emiParams != null && emiParams.containsKey("bankCode")
                        && emiParams["bankCode"] as? String != null
                    ) {
                        paymentParams.bankCode = emiParams["bankCode"] as? String
                        // buildCardFragment sets paymentParams.bankCode from cardOption.bankCode,
                        // so writing the code onto the option first keeps that value.
                        emiOption.bankCode = paymentParams.bankCode
                        return buildCardFragment(emiOption, postField)
                    }
                }
                // Reached when otherParams is not a HashMap or has no String "bankCode".
                return null
            }
            // Unlike the other branches, a missing bank code does not stop submission here;
            // bankCode is written as null.
            PaymentType.SODEXO -> {
                val sodexoCardOption = paymentOption as SodexoCardOption
                val bankCode =
                    CommonUtils.getMapValue("bankCode", sodexoCardOption.otherParams as? HashMap<*, *>) as String?
                if (sodexoCardOption.isNewCard) {
                    // New-card fields are written only for a new card, with saveSodexoCard as 1 or
                    // 0; a saved card relies on whatever card fields paymentParams already holds.
                    paymentParams.saveSodexoCard = if (sodexoCardOption.shouldSaveCard) 1 else 0
                    paymentParams.cardNumber = sodexoCardOption.cardNumber
                    paymentParams.expiryMonth = sodexoCardOption.expiryMonth
                    paymentParams.expiryYear = sodexoCardOption.expiryYear
                    paymentParams.cvv = sodexoCardOption.cvv
                    paymentParams.cardName = sodexoCardOption.nameOnCard
                    paymentParams.hash = postField
                }
                paymentParams.bankCode = bankCode
                // The hash is set whether or not the card is new.
                paymentParams.hash = postField
                if (sodexoCardOption.isNewCard) {
                    // A new card gets an empty source id.
                    paymentParams.sodexoSourceId = ""
                }
                return submitPayment(sodexoCardOption)
            }
            PaymentType.CLOSED_LOOP_WALLET -> {
                // Shares SodexoCardOption with SODEXO but sends the wallet URN and load amount
                // instead of card fields.
                val sodexoCardOption = paymentOption as SodexoCardOption
                val bankCode =
                    CommonUtils.getMapValue("bankCode", sodexoCardOption.otherParams as? HashMap<*, *>) as String?
                paymentParams.bankCode = bankCode
                paymentParams.hash = postField
                paymentParams.walletUrn = sodexoCardOption.walletUrn
                paymentParams.loadAmount = sodexoCardOption.loadAmount
                return submitPayment(sodexoCardOption)
            }
            PaymentType.OPEN_LOOP_WALLET -> {
                val olwOption = paymentOption ?: return null
                // Set to null when the option is not an OlwPaymentOption, since the safe cast
                // yields null.
                paymentParams.loadAmount = (olwOption as? OlwPaymentOption)?.loadAmount
                return createOption(olwOption, postField)
            }

            else -> return buildCardFragment(
                (paymentOption
                    ?: throw NullPointerException("null cannot be cast to non-null type com.payu.base.models.CardOption")) as CardOption,
                postField
            )
        }
    }

    /**
     * Gets the key of the hash to use, depending on SI and on the user account info list
     */
    fun getPaymentSourceKey(): String {
        // SI params take priority over the account list. For example, SI set with a non-empty
        // account list gives "si_payment_source"; no SI with a null or empty list gives
        // "payment_source"; no SI with a non-empty list gives "tpv_payment_source".
        if ((apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams != null) {
            return "si_payment_source"
        } else if (InternalConfig.userAccountInfoList == null || InternalConfig.userAccountInfoList!!.isEmpty()) {
            return "payment_source"
        }
        return "tpv_payment_source"
    }

    /**
     * Copies every card field into paymentParams and submits. The second argument is stored as the
     * hash, not as a bank code, and paymentParams.bankCode is overwritten with
     * cardOption.bankCode, which may be null.
     */
    fun buildCardFragment(
        cardOption: CardOption,
        bankCodeForCardOption: String?
    ): Fragment? {
        // Maps the save flag to the 1 or 0 the params expect.
        paymentParams.storeCard = if (cardOption.shouldSaveCard) 1 else 0
        paymentParams.cardNumber = cardOption.cardNumber
        paymentParams.nameOnCard = cardOption.nameOnCard
        paymentParams.expiryMonth = cardOption.expiryMonth
        paymentParams.expiryYear = cardOption.expiryYear
        paymentParams.cvv = cardOption.cvv
        paymentParams.cardName = cardOption.cardAlias
        paymentParams.lookupId = cardOption.lookupId
        paymentParams.bankCode = cardOption.bankCode
        // PAN is sent only for EMI options with a non-empty value; otherwise an earlier PAN stays
        // in paymentParams.
        if (cardOption is EMIOption) {
            cardOption.panNumber?.let {
                if(it.isNotEmpty()){
                    paymentParams.panNumber = it
                }
            }
        }
        paymentParams.hash = bankCodeForCardOption
        // Here ccCardType and ccCategory come from the merchant's SI params, while the saved-card
        // path derives them from the card's bin info.
        val payUSIParams = (apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams
        if (payUSIParams != null) {
            val siParams = payUSIParams.toSIParams().apply {
                ccCardType = payUSIParams.ccCardType
                ccCategory = payUSIParams.ccCategory
            }
            paymentParams.siParams = siParams
        }
        return submitPayment(cardOption)
    }

    /**
     * Used for UPI_INTENT, NB, NEFTRTGS and OPEN_LOOP_WALLET. Returns null without submitting when
     * otherParams is not a HashMap or its "bankCode" is missing or not a String. As in
     * buildCardFragment, the second argument becomes the hash.
     */
    fun createOption(option: PaymentOption, bankCodeForOption: String?): Fragment? {
        if (option.otherParams is HashMap<*, *>) {
            val otherParams = option.otherParams as HashMap<*, *>
            val bankCode = otherParams.get("bankCode") as? String ?: return null
            paymentParams.bankCode = bankCode
            paymentParams.hash = bankCodeForOption
            val payUSIParams = (apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams
            if (payUSIParams != null) {
                val siParams = payUSIParams.toSIParams()
                // Built even when beneficiaryDetail is null; all its fields are then null.
                val beneficiaryDetails = BeneficiaryDetails(
                    payUSIParams.beneficiaryDetail?.beneficiaryName,
                    payUSIParams.beneficiaryDetail?.beneficiaryAccountNumber,
                    payUSIParams.beneficiaryDetail?.beneficiaryIfsc,
                    when (payUSIParams.beneficiaryDetail?.beneficiaryAccountType) {
                        // Only CURRENT and SAVINGS map across; a null or other type gives null.
                        PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                        PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                        else -> null
                    }
                )
                // verificationMode is set only when the merchant supplied one, as its
                // paymentApiParam value.
                payUSIParams.beneficiaryDetail?.verificationMode?.let {
                    beneficiaryDetails.verificationMode = it.paymentApiParam
                }
                siParams.beneficiarydetail = beneficiaryDetails
                paymentParams.siParams = siParams
            }
            return submitPayment(option)
        }
        return null
    }

    /**
     * Copies the merchant SI settings into a new SIParams each call. Cycle, limit and rule are
     * converted through CommonUtils, and callers add card type, category or beneficiary fields
     * afterwards.
     */
    fun PayUSIParams.toSIParams(): SIParams = SIParams().also { siParams ->
        siParams.free_trial = isFreeTrial
        siParams.si_details = SIParamsDetails().also { siDetails ->
            siDetails.billingAmount = billingAmount
            siDetails.billingCurrency = billingCurrency
            siDetails.billingCycle = CommonUtils.toBillingCycle(billingCycle)
            siDetails.billingInterval = billingInterval
            siDetails.paymentStartDate = paymentStartDate
            siDetails.paymentEndDate = paymentEndDate
            siDetails.remarks = remarks
            siDetails.billingLimit = CommonUtils.toBillingLimit(billingLimit)
            siDetails.billingRule = CommonUtils.toBillingRule(billingRule)
            siDetails.preAuthorize = isPreAuthTxn
            siDetails.billingDate = billingDate

        }
    }

    /**
     * Shows the loader, builds PostData with a mode string chosen from this.paymentType, and on
     * success stores it in payuConfig.data and picks a launcher. It returns the launcher's
     * fragment, or null for intent payments and on failure.
     */
    fun submitPayment(paymentOption: PaymentOption): Fragment? {
        val listener = transactionListener

        // This test uses the argument's paymentType, while the mode switch below uses
        // this.paymentType. The loader is skipped for UPI intent and for the TEZ and PPINTENT
        // codes, which leave the app.
        if (paymentOption.paymentType != PaymentType.UPI_INTENT
            && !"TEZ".equals(paymentParams.bankCode, ignoreCase = true)
            && !"PPINTENT".equals(paymentParams.bankCode, ignoreCase = true)
            && listener != null
        ) {
            listener.showLoaderScreen(true)
        }

        val result: PostData?
        Log.d(this.logTag, "PaymentType =" + this.paymentType)

        when (this.paymentType) {
            PaymentType.BNPL -> result = PaymentPostParams(this.paymentParams, "BNPL").paymentPostParams
            PaymentType.CARD -> result = PaymentPostParams(this.paymentParams, "CC").paymentPostParams
            PaymentType.EMI -> if ("LAZYPAY".equals(this.paymentParams.bankCode, ignoreCase = true)) {
                result = PaymentPostParams(this.paymentParams, "lazypay").paymentPostParams
            } else {
                result = PaymentPostParams(this.paymentParams, "EMI").paymentPostParams
            }
            PaymentType.NB -> result = PaymentPostParams(this.paymentParams, "NB").paymentPostParams
            PaymentType.NEFTRTGS -> result = PaymentPostParams(this.paymentParams, "NEFTRTGS").paymentPostParams
            PaymentType.UPI -> {
                val vpa = this.paymentParams.vpa
                if ("TEZ".equals(this.paymentParams.bankCode, ignoreCase = true)) {
                    result = PaymentPostParams(this.paymentParams, "TEZ").paymentPostParams
                } else {
                    // TEZOMNI is chosen only when the vpa is blank and the phone is exactly ten
                    // digits; for example a phone of "0123456789" matches, while one with a "+"
                    // prefix or spaces falls to "upi".
                    if ("TEZOMNI".equals(this.paymentParams.bankCode, ignoreCase = true) && (vpa == null || vpa.isBlank()) && Pattern.compile(
                            "^\\d{10}$"
                        ).matcher(paymentParams.phone).matches()
                    ) {
                        result = PaymentPostParams(this.paymentParams, "TEZOMNI").paymentPostParams
                    } else {
                        result = PaymentPostParams(this.paymentParams, "upi").paymentPostParams
                    }
                }
            }
            PaymentType.SODEXO -> result = PaymentPostParams(this.paymentParams, "SODEXO").paymentPostParams
            PaymentType.CLOSED_LOOP_WALLET -> result = PaymentPostParams(this.paymentParams, "clw").paymentPostParams
            PaymentType.UPI_INTENT -> {
                // User agent and app name are copied only when the option has a bank name;
                // otherwise earlier values stay.
                if (!this.paymentOption?.bankName.isNullOrEmpty()) {
                    this.paymentParams.userAgent = this.paymentOption?.userAgent
                    this.paymentParams.appName = (this.paymentOption as? UPIOption)?.appName
                }
                result = PaymentPostParams(this.paymentParams, "INTENT").paymentPostParams
            }
            PaymentType.OPEN_LOOP_WALLET -> result = PaymentPostParams(this.paymentParams, "olw").paymentPostParams
            PaymentType.WALLET -> {
                // The OLAM code uses the external SDK's PostData only when its class is on the
                // classpath; otherwise it goes as a plain "CASH" payment.
                if ("OLAM".equals(this.paymentParams.bankCode, ignoreCase = true) && CommonUtils.isClassAvailable(ExternalSdkType.OLAMONEY.className)) {
                    result = PayUOlaMoneyPaymentParams().getPaymentPostData(
                        this.paymentParams
                    )
                } else {
                    result = PaymentPostParams(this.paymentParams, "CASH").paymentPostParams
                }
            }
            else -> result = PaymentPostParams(this.paymentParams, "CC").paymentPostParams
        }
        // A non-null result with code 0 counts as success; any other code, or no result, goes to
        // the error branch.
        if (result != null && result.code == 0) {
            payuConfig.data = result.result

            // The loader was not shown for PPINTENT, so nothing hides it before returning.
            if ("PPINTENT".equals(paymentParams.bankCode, ignoreCase = true)) {
                PaymentLauncher().launchIntentPayment(
                    activity,
                    transactionListener,
                    payuConfig.data
                )
                return null
            }
            // Besides the cases in the comment below, the native OTP flow is also taken whenever
            // the bank code equals "PPSDKLES" exactly, case-sensitively, or the option asks for a
            // secure webview.
            val cardBinInfo = paymentOption.cardBinInfo
            val lookupId = paymentParams.lookupId
            // The native OTP flow is used only for domestic cards of supported types or banks,
            // without SI, quick pay or lookup id, and only when the OTP assist SDK is present
            if (!"PPSDKLES".equals(paymentParams.bankCode, ignoreCase = false)
                && !paymentOption.isSecureWebview
                && (cardBinInfo == null || (!cardBinInfo.isDomestic || !(apiLayer as BaseApiLayer).payUPaymentParams.enableNativeOTP
                        || (!OtpSupport.getNativeOtpPaymentTypes()
                    .contains(paymentType) && !isSupportedBankCode(
                    paymentParams.bankCode
                )) || paymentParams.siParams != null || paymentOption.isQuickPayTxn || lookupId != null && lookupId.isNotEmpty()
                        || !CommonUtils.isClassAvailable(ExternalSdkType.OTP_ASSIST.className)))
            ) {
                // Regular flow: any single disqualifier sends the payment here, for example a
                // domestic card with native OTP enabled but with an SI attached.
                return PaymentLauncher().launchPayment(
                    activity,
                    paymentOption,
                    transactionListener,
                    payuConfig,
                    toolbar,
                    apiLayer.payUCheckoutProConfig,
                    paymentParams
                )
            }

            // The native flow does its own loading, so the loader shown above is hidden first.
            listener?.showLoaderScreen(false)

            return PaymentLauncher().launchNativeOtpPayment(
                activity,
                paymentOption,
                transactionListener,
                checkoutListener,
                payuConfig,
                toolbar,
                apiLayer.payUCheckoutProConfig,
                paymentParams
            )

        } else {
            // The error text is whatever result.result holds, cast to String; with no result it is
            // null. The loader-hide and the error are posted in that order.
            val error = ErrorResponse()
            error.errorMessage = result?.result as String?
            listener?.showLoaderScreen(false)
            listener?.onError(error)
            return null
        }

    }

    /**
     * Prefix match, case-sensitive: any code that starts with one of these three strings counts,
     * whatever follows; lower-case input never matches.
     */
    fun isSupportedBankCode(bankCode: String): Boolean {
        val supportedBankCodes = arrayOf("HDFCCL", "ICICIC", "ZESTMON")
        for (code in supportedBankCodes) {
            if (bankCode.startsWith(code)) {
                return true
            }
        }
        return false
    }

    /**
     * Runs after property initializers, so the two vals are set here. The user listener is cast to
     * BaseTransactionListener?, so null is allowed but an object of another type throws
     * ClassCastException. The wrapper posts to the main looper.
     */
    init {
        this.apiLayer = apiLayer
        this.checkoutListener = checkoutListener
        val mainThreadHandler = Handler(Looper.getMainLooper())
        userTransactionListener = listener as BaseTransactionListener?
        transactionListener = MainThreadListener(mainThreadHandler, this)
    }
}
