package com.payu.checkoutpro.models

import android.app.Activity
import android.graphics.Color
import android.text.TextUtils
import androidx.core.content.ContextCompat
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
import com.payu.checkoutpro.utils.ColorUtils
import com.payu.checkoutpro.utils.OtpAssistCallback
import com.payu.checkoutpro.utils.PaymentDispatcher
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.checkoutpro.utils.PhonePeCallback
import com.payu.olamoney.utils.PayUOlaMoneyPaymentParams
import com.payu.otpassist.PayUOtpAssist
import com.payu.otpassist.PayUOtpAssistConfig
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PaymentPostParams
import com.payu.paymentparamhelper.PostData
import com.payu.paymentparamhelper.siparams.BeneficiaryDetails
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType
import com.payu.phonepe.PhonePe
import com.payu.ui.SdkUiInitializer
import java.util.regex.Pattern

/**
 * Processes CheckoutPro payment transactions and builds the payment request.
 *
 * This class fills the payment parameters based on the payment method selected
 * by the user and dispatches the payment request.
 *
 * @property activity The activity hosting the payment UI.
 * @property transactionListener The listener for transaction events.
 * @property toolbar The PayUToolbar instance for the UI.
 * @property paymentType The type of payment being processed (e.g., Card, UPI).
 * @property paymentOption The PaymentOption instance containing payment option details.
 */
class CheckoutProPaymentProcessor(
    paymentParams: PaymentParams,
    transactionListener: Any?,
    val apiLayer: PayUbizApiLayer
) : HashedCheckoutRequest(paymentParams, transactionListener) {


    /**
     * Both executeWithHash and submitPayment branch on this field, so it must be set, together
     * with a matching paymentOption, before the hash arrives.
     */
    var paymentType : PaymentType? = null

    var activity : Activity? = null

    var transactionListener : BaseTransactionListener? = null

    var toolbar : PayuToolbar? = null

    var paymentOption : PaymentOption? = null


    init {
        // A null listener is allowed, but a non-null object of any other type throws
        // ClassCastException at construction.
        this.transactionListener = transactionListener as BaseTransactionListener?
    }


    /**
     * Executes the payment request with the provided hash.
     *
     * @param hash The hash value required for the payment request.
     */
    override fun executeWithHash(hash: String?) {
        val splitPaymentDetails =
            apiLayer.getPayUPaymentParams().splitPaymentDetails
        // Split details are copied only when non-empty, so an empty or null value never overwrites
        // what paymentParams already holds.
        if (!splitPaymentDetails.isNullOrEmpty()) {
            paymentParams.splitPaymentDetails = apiLayer.getPayUPaymentParams().splitPaymentDetails
        }

        // Each branch casts paymentOption to the subtype for its payment type, so a mismatched
        // option throws ClassCastException. Where a bank code is required and absent, nothing is
        // submitted.
        when (paymentType) {
            PaymentType.NB, PaymentType.UPI_INTENT, PaymentType.NEFTRTGS -> {
                val paymentOption = paymentOption as PaymentOption
                val otherParams = paymentOption.otherParams as? HashMap<*, *>
                val bankCode = if (otherParams != null && otherParams.containsKey("bankCode")) {
                    otherParams["bankCode"] as? String
                } else null

                if (bankCode != null) {
                    paymentParams.bankCode = bankCode // Set the bank code for the payment
                    paymentParams.hash = hash // Set the hash for the payment
                    val siParams =
                        apiLayer.getPayUPaymentParams().payUSIParams // Get the SI parameters
                    if (siParams != null) {
                        val params = buildSiParams(siParams)
                        val params2 = siParams.beneficiaryDetail

                        val beneficiaryDetails = BeneficiaryDetails()

                        beneficiaryDetails.beneficiaryAccountNumber =
                            params2?.beneficiaryAccountNumber
                        beneficiaryDetails.beneficiaryIfsc = params2?.beneficiaryIfsc
                        beneficiaryDetails.beneficiaryName = params2?.beneficiaryName
                        beneficiaryDetails.verificationMode = params2?.verificationMode
                        // Only SAVINGS and CURRENT map across; any other value, or a missing
                        // beneficiary, leaves the type null.
                        beneficiaryDetails.beneficiaryAccountType = when (params2?.beneficiaryAccountType) {
                            PayUBeneficiaryAccountType.SAVINGS -> BeneficiaryAccountType.SAVINGS
                            PayUBeneficiaryAccountType.CURRENT -> BeneficiaryAccountType.CURRENT
                            else -> null
                        }

                        params.beneficiarydetail = beneficiaryDetails // Set the beneficiary details

                        paymentParams.siParams = params // Set the SI parameters
                    }
                    submitPayment(paymentOption) // Submit the payment
                }
            }

            PaymentType.WALLET -> {
                val walletOption = paymentOption as WalletOption
                val bankCode = PaymentUtils.getMapValue(
                    "bankCode", walletOption.otherParams as? HashMap<String, Any?>
                ) as String?
                if (bankCode != null) {
                    paymentParams.bankCode = bankCode // Set the bank code for the payment
                    paymentParams.hash = hash // Set the hash for the payment
                    if (walletOption.phoneNumber.isNotEmpty()) {
                        paymentParams.phone = walletOption.phoneNumber // Set the phone number
                    }
                    submitPayment(walletOption) // Submit the payment
                }
            }

            PaymentType.CARD -> {
                // Saved cards are sent by token with bin-derived SI card fields. Every other card
                // option is treated as a new card.
                if (paymentOption is SavedCardOption) {
                    val payUCardOption = paymentOption as SavedCardOption
                    // Saved Card
                    paymentParams.cardToken =
                        payUCardOption.cardToken // Set the card token for the payment
                    paymentParams.cardName =
                        payUCardOption.cardAlias // Set the card name for the payment
                    paymentParams.expiryYear =
                        payUCardOption.expiryYear // Set the expiry year for the payment
                    paymentParams.expiryMonth =
                        payUCardOption.expiryMonth // Set the expiry month for the payment
                    paymentParams.cvv = payUCardOption.cvv // Set the CVV for the payment
                    paymentParams.lookupId =
                        payUCardOption.lookupId // Set the lookup id for the payment
                    paymentParams.hash = hash // Set the hash for the payment
                    // Set the SI parameters
                    val siParams =
                        apiLayer.getPayUPaymentParams().payUSIParams // Get the SI parameters
                    if (siParams != null) {
                        val params = buildSiParams(siParams)
                        // This is null when the card has no bin info.
                        params.ccCategory = payUCardOption.cardBinInfo?.cardType?.name
                        // The bin card category wins. Otherwise the scheme name is used, and an
                        // unknown or missing scheme yields an empty string.
                        if (payUCardOption.cardBinInfo?.cardCategory != null) {
                            params.ccCardType = payUCardOption.cardBinInfo?.cardCategory
                        } else {
                            val cardType = when (payUCardOption.cardBinInfo?.cardScheme) {
                                CardScheme.MAST -> "MAST"
                                CardScheme.MAES -> "MAES"
                                CardScheme.SMAE -> "SMAE"
                                CardScheme.VISA -> "VISA"
                                CardScheme.AMEX -> "AMEX"
                                CardScheme.JCB -> "JCB"
                                CardScheme.RUPAY -> "RUPAY"
                                CardScheme.RUPAYCC -> "RUPAYCC"
                                CardScheme.DINR -> "DINR"
                                CardScheme.DISCOVER -> "DISCOVER"
                                else -> ""
                            }
                            params.ccCardType = cardType
                        }
                        paymentParams.siParams = params // Set the SI parameters

                    }
                    submitPayment(payUCardOption) // Submit the payment
                } else {
                    // New Card
                    populateCardParams(paymentOption as CardOption, hash)
                }
            }

            PaymentType.UPI -> {
                val upiOption = paymentOption as UPIOption
                val bankCode = PaymentUtils.getMapValue(
                    "bankCode", upiOption.otherParams as? HashMap<String, Any?>
                ) as String?
                if (bankCode != null) {
                    paymentParams.bankCode = bankCode // Set the bank code for the payment
                    paymentParams.hash = hash // Set the hash for the payment
                    paymentParams.vpa = upiOption.vpa // Set the UPI VPA for the payment
                    val siParams =
                        apiLayer.getPayUPaymentParams().payUSIParams // Get the SI parameters
                    if (siParams != null) {
                        val params = buildSiParams(siParams) // Build the SI parameters
                        paymentParams.siParams = params // Set the SI parameters
                    }
                    submitPayment(upiOption) // Submit the payment
                }
            }

            PaymentType.EMI -> {
                val otherParams = paymentOption?.otherParams as? HashMap<*, *>
                val bankCode = if (otherParams != null && otherParams.containsKey("bankCode")) {
                    otherParams["bankCode"] as? String
                } else null
                if (bankCode != null) {
                    // LAZYPAY is posted with just bank code and hash. Other EMI bank codes need an
                    // EMIOption and go through the card fields, where populateCardParams sets the
                    // hash.
                    if (bankCode.equals("LAZYPAY", ignoreCase = true)) {
                        paymentParams.bankCode = bankCode // Set the bank code for the payment
                        paymentParams.hash = hash // Set the hash for the payment
                        // Non-null here is certain: a bank code can only be found when
                        // paymentOption and its otherParams were non-null, so this assertion
                        // cannot fail on this path.
                        submitPayment(paymentOption!!) // Submit the payment
                    } else {
                        val emiOption = paymentOption as EMIOption
                        val emiParams = emiOption.otherParams as? HashMap<*, *>
                        val emiBankCode = if (emiParams != null && emiParams.containsKey("bankCode")) {
                            emiParams["bankCode"] as? String
                        } else null
                        if (emiBankCode != null) {
                            paymentParams.bankCode = emiBankCode // Set the bank code for the payment
                            populateCardParams(emiOption, hash) // Populate the card parameters
                        }
                    }
                }
            }

            PaymentType.SODEXO -> {
                val sodexoOption = paymentOption as SodexoCardOption
                val bankCode = PaymentUtils.getMapValue(
                    "bankCode", sodexoOption.otherParams as? HashMap<String, Any?>
                ) as String?
                if (sodexoOption.isNewCard) {
                    // New Card
                    paymentParams.saveSodexoCard =
                        if (sodexoOption.shouldSaveCard) 1 else 0 // Set the save card flag for the payment
                    paymentParams.cardNumber =
                        sodexoOption.cardNumber // Set the card number for the payment
                    paymentParams.expiryMonth =
                        sodexoOption.expiryMonth // Set the expiry month for the payment
                    paymentParams.expiryYear =
                        sodexoOption.expiryYear // Set the expiry year for the payment
                    paymentParams.cvv = sodexoOption.cvv // Set the CVV for the payment
                    paymentParams.cardName = sodexoOption.nameOnCard
                    paymentParams.hash = hash // Set the hash for the payment
                }

                // Unlike other branches, Sodexo submits even when no bank code was found, and sets
                // it to null in that case.
                paymentParams.bankCode = bankCode // Set the bank code for the payment
                paymentParams.hash = hash // Set the hash for the payment

                if (sodexoOption.isNewCard) {
                    paymentParams.sodexoSourceId = "" // Set the Sodexo source ID for the payment
                }
                submitPayment(sodexoOption) // Submit the payment
            }

            else -> populateCardParams(paymentOption as CardOption, hash)
        }

    }

    /**
     * SI payments are signed under a different hash name. This key must match the name the hash
     * generator used, or onHashGenerated finds nothing.
     */
    override fun getPaymentSourceKey(): String {
        return if (apiLayer.getPayUPaymentParams().payUSIParams != null) {
            "si_payment_source"
        } else "payment_source"
    }

    /**
     * Continues the payment once the hash has been generated.
     *
     * @param data The map of generated hashes keyed by hash name.
     */
    fun onHashGenerated(data: HashMap<String, String>) {
        // Proceed only when the hash for the payment source key is present
        if (!TextUtils.isEmpty(data[getPaymentSourceKey()])) {
            // A missing or empty hash for the key leaves the payment unsent, with no error raised.
            executeWithHash(data[getPaymentSourceKey()]) // Proceed with the payment processing
        }
    }

    /**
     * Populates the card parameters for the payment request.
     *
     * @param cardOption The CardOption containing the card details.
     * @param hash The hash value for the payment request.
     */
    fun populateCardParams(cardOption: CardOption, hash: String?) {
        // The flag is sent as 1 or 0, not as a boolean.
        paymentParams.storeCard =
            if (cardOption.shouldSaveCard) 1 else 0 // Set the store card flag for the payment
        paymentParams.cardNumber =
            cardOption.cardNumber // Set the card number for the payment
        paymentParams.nameOnCard =
            cardOption.nameOnCard // Set the name on card for the payment
        paymentParams.expiryMonth =
            cardOption.expiryMonth // Set the expiry month for the payment
        paymentParams.expiryYear =
            cardOption.expiryYear // Set the expiry year for the payment
        paymentParams.cvv = cardOption.cvv // Set the CVV for the payment
        paymentParams.cardName = cardOption.cardAlias // Set the card name for the payment
        paymentParams.lookupId = cardOption.lookupId // Set the lookup id for the payment
        paymentParams.hash = hash // Set the hash for the payment
        // Set the SI parameters
        val siParams =
            apiLayer.getPayUPaymentParams().payUSIParams // Get the SI parameters from the payment params at the merchant level
        // New cards take ccCardType and ccCategory from the merchant-level SI params, because
        // there is no saved bin info to derive them from.
        if (siParams != null) {
            val params = buildSiParams(siParams) // Build the SI parameters

            params.ccCardType = siParams.ccCardType // Set the credit card type
            params.ccCategory = siParams.ccCategory // Set the credit card category
            paymentParams.siParams = params // Set the SI parameters
        }
        submitPayment(cardOption) // Submit the payment
    }

    /**
     * Builds the SI (Standing Instruction) parameters for the payment request.
     *
     * @param siParams The SI parameters to be built.
     * @return The built SIParams object.
     */
    fun buildSiParams(siParams: PayUSIParams): SIParams {
        // A fresh SIParams is built on every call. Billing cycle, limit and rule are converted to
        // payment-param types by PaymentUtils.
        val params = SIParams()
        params.setFree_trial(siParams.isFreeTrial) // Set the free trial flag
        val siParamsDetails = SIParamsDetails()
        siParamsDetails.billingAmount =
            siParams.billingAmount // Set the billing amount
        siParamsDetails.billingCurrency =
            siParams.billingCurrency // Set the billing currency
        siParamsDetails.billingCycle =
            PaymentUtils.toBillingCycle(siParams.billingCycle) // Set the billing cycle
        siParamsDetails.billingInterval =
            siParams.billingInterval // Set the billing interval
        siParamsDetails.paymentStartDate =
            siParams.paymentStartDate // Set the payment start date
        siParamsDetails.paymentEndDate =
            siParams.paymentEndDate // Set the payment end date
        siParamsDetails.remarks = siParams.remarks // Set the remarks
        siParamsDetails.billingLimit =
            PaymentUtils.toBillingLimit(siParams.billingLimit) // Set the billing limit
        siParamsDetails.billingRule =
            PaymentUtils.toBillingRule(siParams.billingRule) // Set the billing rule
        params.si_details = siParamsDetails // Set the SI details

        return params // Return the built SI parameters
    }

    /**
     * Checks whether the given optional SDK class can be loaded.
     */
    private fun isClassAvailable(className: String?): Boolean {
        // A null or empty name, or any load failure, reports the SDK as absent, so callers never
        // reference classes from an SDK that is not bundled.
        if (className == null) return false
        return try {
            if (className.isNotEmpty()) {
                PaymentUtils::class.java.classLoader?.loadClass(className)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Submits the payment request.
     *
     * @param paymentOption The PaymentOption containing the payment details.
     */
    fun submitPayment(paymentOption: PaymentOption) {
        var postData: PostData? = null // Variable to hold the payment post data
        val transactionListener = this.transactionListener

        // Intent based flows show their own UI, so no progress dialog is shown for them
        val payInDefaultIntent = paymentOption.paymentType == PaymentType.UPI_INTENT
                || paymentParams.bankCode.equals("TEZ", ignoreCase = true)
                || paymentParams.bankCode.equals(
            "PPINTENT",
            ignoreCase = true
        )

        // Once shown, the dialog is hidden on the error path below or before OTP assist opens. On
        // the dispatcher and PhonePe paths it stays up here.
        if (!payInDefaultIntent && transactionListener != null) transactionListener.showProgressDialog(
            true
        )

        // This switches on the paymentType field, not on paymentOption.paymentType, so the field
        // must still match the option passed in.
        when (paymentType) {

            PaymentType.CARD -> {
                postData = PaymentPostParams(paymentParams, "CC").paymentPostParams
            }

            PaymentType.WALLET -> {
                // Ola Money post data is built by its own SDK only when that class is loadable;
                // otherwise OLAM is posted like any other wallet.
                val isOlaMoney = paymentParams.bankCode.equals("OLAM", ignoreCase = true)
                    && isClassAvailable(ExternalSdkType.OLAMONEY.className)
                if (isOlaMoney) {
                    val payUOlaMoneyPaymentParams = PayUOlaMoneyPaymentParams()
                    postData = payUOlaMoneyPaymentParams.getPaymentPostData(paymentParams)
                } else {
                    postData = PaymentPostParams(
                        paymentParams,
                        "CASH"
                    ).paymentPostParams
                }
            }

            PaymentType.UPI -> {
                val vpa = paymentParams.vpa
                // TEZ always gets its own post params. TEZOMNI needs a blank or null VPA and a
                // phone of exactly ten digits: "9876543210" matches, but "+919876543210" falls
                // back to the generic "upi" params.
                if (paymentParams.bankCode.equals("TEZ", ignoreCase = true)) {
                    postData = PaymentPostParams(
                        paymentParams,
                        "TEZ"
                    ).paymentPostParams
                } else if (paymentParams.bankCode.equals(
                        "TEZOMNI",
                        ignoreCase = true
                    ) && (vpa == null || vpa.isBlank()) &&
                    Pattern.compile("^\\d{10}$")
                        .matcher(paymentParams.phone).matches()
                ) {
                    postData = PaymentPostParams(
                        paymentParams,
                        "TEZOMNI"
                    ).paymentPostParams
                } else {
                    postData = PaymentPostParams(
                        paymentParams,
                        "upi"
                    ).paymentPostParams
                }
            }

            PaymentType.EMI -> {
                if (paymentParams.bankCode.equals("LAZYPAY", ignoreCase = true)) {
                    postData = PaymentPostParams(
                        paymentParams,
                        "lazypay"
                    ).paymentPostParams
                } else {
                    postData = PaymentPostParams(
                        paymentParams,
                        "EMI"
                    ).paymentPostParams
                }
            }

            PaymentType.NB -> {
                postData = PaymentPostParams(
                    paymentParams,
                    "NB"
                ).paymentPostParams
            }

            PaymentType.UPI_INTENT -> {
                postData = PaymentPostParams(
                    paymentParams,
                    "INTENT"
                ).paymentPostParams
            }

            PaymentType.SODEXO -> {
                postData = PaymentPostParams(
                    paymentParams,
                    "SODEXO"
                ).paymentPostParams
            }

            PaymentType.NEFTRTGS -> {
                postData = PaymentPostParams(
                    paymentParams,
                    "NEFTRTGS"
                ).paymentPostParams
            }

            else -> {
                postData = PaymentPostParams(
                    paymentParams,
                    "CC"
                ).paymentPostParams
            }

        }
        // A post-data code of 0 means the request was built; its result string becomes the payload
        // that every launch path below reads.
        if (postData != null && postData!!.code == 0) {
            payuConfig!!.data = postData!!.result

            // PhonePe intent payments go straight to the PhonePe SDK and bypass both OTP assist
            // and the dispatcher.
            if (paymentParams.bankCode.equals("PPINTENT", ignoreCase = true)) {

                val paymentDispatcher = PaymentDispatcher()
                val phonePeCallback =
                    PhonePeCallback(paymentDispatcher, transactionListener)
                PhonePe.getInstance().makePayment(
                    phonePeCallback,
                    activity,
                    payuConfig!!.data,
                    false,
                    null
                )

            } else {
                val cardLookupId: String? = paymentParams.lookupId
                // OTP assist applies only to new-card payments with no SI parameters and no lookup
                // id. For example, a card with lookupId "abc", or any mandate, goes to the
                // dispatcher instead.
                val shouldProcessOtp =
                    paymentType == PaymentType.CARD && paymentParams.siParams == null &&
                            (cardLookupId == null || cardLookupId.isEmpty())

                // The OTP assist classes are touched only after the class check passes, so the
                // flow still runs when that SDK is not bundled.
                if (shouldProcessOtp && isClassAvailable(ExternalSdkType.OTP_ASSIST.className)) {

                    // The progress dialog shown earlier is hidden because OTP assist takes over
                    // the screen.
                    transactionListener?.showProgressDialog(false)

                    val paymentDispatcher = PaymentDispatcher()
                    val otpAssistCallback =
                        OtpAssistCallback(
                            transactionListener, paymentDispatcher,
                            activity, paymentOption, payuConfig!!, toolbar, apiLayer.getPayUCheckoutProConfig()
                        )

                    val payUOtpAssistConfig = PayUOtpAssistConfig()
                    // This path requires the checkout config, activity and merchantLogo to be set;
                    // each non-null assertion throws NullPointerException otherwise.
                    payUOtpAssistConfig.shouldAllowAutoSubmit = apiLayer.getPayUCheckoutProConfig()?.autoApprove!!
                    payUOtpAssistConfig.postData = payuConfig!!.data
                    payUOtpAssistConfig.setShouldShowMerchantSummary(false)

                    payUOtpAssistConfig.merchantLogo = ContextCompat.getDrawable(
                        activity!!,
                        apiLayer.getPayUCheckoutProConfig()!!.merchantLogo!!
                    )
                    // The config timings are widened to Long as the OTP assist config expects.
                    payUOtpAssistConfig.waitingTime = apiLayer.getPayUCheckoutProConfig()!!.waitingTime.toLong()
                    payUOtpAssistConfig.merchantResponseTimeout = apiLayer.getPayUCheckoutProConfig()!!.merchantResponseTimeout.toLong()

                    val color: String? = SdkUiInitializer.getApiLayer()?.getConfig()?.getPrimaryColor()
                    // The primary color is applied only when it is non-empty and passes
                    // ColorUtils. Color.parseColor throws IllegalArgumentException on unparsable
                    // input, so unchecked values never reach it; otherwise OTP assist keeps its
                    // own default.
                    if (!color.isNullOrEmpty()) {
                        val patternMatcher = ColorUtils
                        val color2 = SdkUiInitializer.getApiLayer()?.getConfig()?.getPrimaryColor()
                        if (patternMatcher.isValidColor(color2) ) {
                            payUOtpAssistConfig.setPrimaryColor(Color.parseColor(color2))
                        }
                    }
                    PayUOtpAssist.open(activity, otpAssistCallback, payUOtpAssistConfig)
                } else {
                    val paymentDispatcher = PaymentDispatcher()
                    paymentDispatcher.launch(
                        activity,
                        paymentOption,
                        transactionListener,
                        payuConfig!!,
                        toolbar,
                        apiLayer.getPayUCheckoutProConfig()
                    )
                }
            }
        } else {
            // On failure, the error message carries the post-data result, or null when nothing was
            // built. The dialog is hidden before onError so the listener sees a settled UI.
            val error = ErrorResponse()
            error.setErrorMessage(if (postData != null) postData!!.result else null)

            if (transactionListener != null) transactionListener.showProgressDialog(false)
            if (transactionListener != null) transactionListener.onError(error)
        }
    }
}
