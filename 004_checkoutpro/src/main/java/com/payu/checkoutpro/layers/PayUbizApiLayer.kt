/*
 * Connects the checkout UI's BaseApiLayer calls to PayU network requests: each operation fills the
 * shared PaymentParams or the merchant's additionalParams, wraps the work in a BaseApiCall
 * subclass and passes it to dispatchApi. dispatchApi either reuses a hash already stored in
 * additionalParams under the call's hash name, or has PaymentUtils generate one through the
 * transaction listener before the request is submitted. Much session state lives in static
 * PaymentUtils fields (payment modes, offer details, EMI options, SI and intent-flow flags), and
 * reset clears those along with this class's EMI flags. transactionListener stays null until
 * connectListener runs, and it is the listener handed to hash generation and payment tasks.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.text.TextUtils
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.payu.assetprovider.AssetManager
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnCheckOfferDetailsListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BaseConfig
import com.payu.base.models.CardOption
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.ImageParam
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.models.BaseApiCall
import com.payu.checkoutpro.models.CardBinInfoApi
import com.payu.checkoutpro.models.CheckOfferDetailsRequest
import com.payu.checkoutpro.models.ConvenienceFeeTask
import com.payu.checkoutpro.models.DeleteSavedOptionTask
import com.payu.checkoutpro.models.EligibilityVerifier
import com.payu.checkoutpro.models.EligibleBinsEmiRequest
import com.payu.checkoutpro.models.EmiAmountRequest
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.PaymentRelatedDetailsApi
import com.payu.checkoutpro.models.PaymentTask
import com.payu.checkoutpro.models.ValueAddedServiceApi
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.GetCheckoutDetailsRequestBuilder
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Payu.Payu
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject
import java.util.Locale

class PayUbizApiLayer : BaseApiLayer {
    /**
     * Activity used for asset lookups, the package manager and the activity of payment and
     * eligibility tasks; connectListener replaces it, so later calls use the newest activity.
     */
    var context: Activity
    /**
     * Built once in the constructor from the merchant's params and shared by every request this
     * layer dispatches.
     */
    private val payuConfig: PayuConfig
    /**
     * Shared, mutable request parameters: cardToken, cardBin and phone are written by individual
     * methods and stay set for any later request that reads them.
     */
    private val paymentParams: PaymentParams
    var payUCheckoutProConfig: PayUCheckoutProConfig
    private var transactionListener: BaseTransactionListener? = null
    /**
     * Kept after dispatch so a repeated emiDetails call made while the request is pending can
     * point its listener at the new caller.
     */
    private var eligibleBinsApi: EligibleBinsEmiRequest? = null
    private var emiAmountApi: EmiAmountRequest? = null
    /**
     * Within this class only reset writes these three flags; emiDetails reads them and passes this
     * layer to the EMI requests.
     */
    var isEligibleBinsApiResponseReceived: Boolean = false
    var isEmiAmountApiResponseReceived: Boolean = false
    var isEmiDetailsApiInProgress: Boolean = false
    
    /**
     * Falls back to a default PayUCheckoutProConfig when the caller supplies none.
     */
    constructor(context: Activity, payUPaymentParams: PayUPaymentParams) : this(context, payUPaymentParams, PayUCheckoutProConfig())
    
    constructor(context: Activity, payUPaymentParams: PayUPaymentParams, payUCheckoutProConfig: PayUCheckoutProConfig) : super(payUPaymentParams, payUCheckoutProConfig) {
        this.context = context
        this.payUCheckoutProConfig = payUCheckoutProConfig
        Payu.setInstance(context)
        // The SI flag is true exactly when the merchant supplied payUSIParams.
        PaymentUtils.setSiEnabled(payUPaymentParams.payUSIParams != null)
        paymentParams = PaymentUtils.buildPaymentParams(payUPaymentParams, context)
        payuConfig = PaymentUtils.buildPayuConfig(payUPaymentParams)
    }

    /**
     * Use this method to connect the listeners.
     *
     * @param baseTransactionListener: This listener will be used by the SDK to communicate with application.
     * @param context: The activity used by the following requests.
     */
    override fun connectListener(context: Activity, baseTransactionListener: BaseTransactionListener) {
        // Must be called before hash-dependent or payment calls, since those pass
        // transactionListener on and it is null until set here.
        transactionListener = baseTransactionListener
        this.context = context
    }

    /**
     * Clears the EMI progress flags and the static PaymentUtils session state, so the next session
     * fetches payment modes, offers and EMI data again.
     */
    override fun reset() {
        isEligibleBinsApiResponseReceived = false
        isEmiAmountApiResponseReceived = false
        isEmiDetailsApiInProgress = false
        PaymentUtils.intentFlowEnabled = false
        PaymentUtils.paymentModes = null
        PaymentUtils.allPaymentModes = null
        PaymentUtils.offerDetails = null
        PaymentUtils.currentResponse = null
        PaymentUtils.isSiFlow = false
    }

    /**
     * Only CARD options lead to a request; any other or null payment type returns without calling
     * the listener. A CARD option is cast to SavedCardOption, and its token is written into the
     * shared params before dispatch.
     */
    override fun deleteSavedOption(paymentOption: PaymentOption, onDeleteSavedOptionListener: OnDeleteSavedOptionListener) {
        if (paymentOption.paymentType != null) {
            val paymentType = paymentOption.paymentType
            if (paymentType == PaymentType.CARD) {
                paymentParams.cardToken = (paymentOption as SavedCardOption).cardToken
                dispatchApi(DeleteSavedOptionTask(paymentParams, payuConfig, onDeleteSavedOptionListener))
            }
        }
    }

    override fun checkOfferDetails(paymentOption: PaymentOption, onCheckOfferDetailsListener: OnCheckOfferDetailsListener) {
        if (paymentOption !is SavedCardOption) {
            // Intent-flow options, other than saved cards, are answered from the cached
            // allPaymentModes with no network call; if no matching mode is cached, the listener is
            // never called.
            if (PaymentUtils.isIntentFlow(paymentOption.paymentType)) {
                val selectedOptionMode = PaymentUtils.findModeByType(PaymentUtils.allPaymentModes, paymentOption.paymentType)
                if (selectedOptionMode != null) {
                    onCheckOfferDetailsListener.showProgressDialog(false)
                    onCheckOfferDetailsListener.onOfferDetailsReceived(selectedOptionMode)
                }
                return
            }
        }
        val paymentType = paymentOption.paymentType
        var offerKeys: ArrayList<String>? = null
        // Collects the keys of configured offers whose offerPaymentTypes include this type; for
        // offers A {CARD, UPI} and B {WALLET}, a UPI option yields ["A"].
        if (paymentType != null && (payUCheckoutProConfig as BaseConfig).offerDetails != null && payUCheckoutProConfig.offerDetails!!.isNotEmpty()) {
            offerKeys = ArrayList()
            for (payUOfferDetails in payUCheckoutProConfig.offerDetails!!) {
                if (payUOfferDetails.offerPaymentTypes != null && payUOfferDetails.offerPaymentTypes!!.contains(paymentType)) {
                    offerKeys.add(payUOfferDetails.offerKey)
                }
            }
        }
        val isSavedCardOptionSelected = paymentOption is SavedCardOption
        // Saved card maps to 2, a new CardOption to 1, and anything else to 3; the value is sent
        // as a string.
        val offerAvailedBy = if (isSavedCardOptionSelected) 2 else if (paymentOption is CardOption) 1 else 3
        // Saved cards are identified by the user credentials, new cards by the card number, and
        // other options by the payment type's enum name, e.g. "UPI".
        var cardIdentifier = paymentParams.userCredentials
        if (!isSavedCardOptionSelected) {
            cardIdentifier = if (paymentOption is CardOption) paymentOption.cardNumber else paymentOption.paymentType!!.name
        }
        // With no matching offer keys or an empty identifier, no request is made and the listener
        // receives no callback.
        if (offerKeys != null && offerKeys.isNotEmpty() && cardIdentifier.isNotEmpty()) {
            with(payUPaymentParams) {
                additionalParams?.apply {
                    // Keys are stored comma-joined, e.g. "A,B", in additionalParams, which
                    // dispatchApi passes along when it generates the hash.
                    put("offerKeys", TextUtils.join(",", offerKeys))
                }
            }
            dispatchApi(CheckOfferDetailsRequest(paymentParams, payuConfig, onCheckOfferDetailsListener, offerKeys, offerAvailedBy.toString(), cardIdentifier))
        }
    }

    override fun fetchPaymentOptions(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        // Passes this layer into the request so later steps can call back into it, such as
        // fetchVasApiInfo or fetchStoredCardsOffers.
        dispatchApi(PaymentRelatedDetailsApi(paymentParams, payuConfig, onFetchPaymentOptionsListener, this))
    }

    override fun makePayment(paymentModel: PaymentModel, toolbar: PayuToolbar) {
        // A null flow state means the payment can be submitted now; a non-null state sends the
        // model back to the UI through loadNextState instead.
        val paymentFlowState = PaymentUtils.resolveFlowState(paymentModel)
        if (paymentFlowState == null) {
            val paymentTask = PaymentTask(paymentParams, payuConfig, transactionListener, this)
            paymentTask.activity = context
            paymentTask.paymentType = paymentModel.paymentOption?.paymentType
            paymentTask.paymentOption = paymentModel.paymentOption
            // The toolbar reaches the payment task only when the config enables showCbToolbar.
            if (payUCheckoutProConfig.showCbToolbar) {
                paymentTask.toolbar = toolbar
            }
            dispatchApi(paymentTask)
        } else {
            paymentModel.paymentFlowState = paymentFlowState
            transactionListener?.loadNextState(paymentModel)
        }
    }

    override fun getCardBinInfo(cardBin: String, onCardBinInfoListener: OnCardBinInfoListener) {
        // The marker goes into additionalParams before dispatch; the SI flag passed below is true
        // only when payUSIParams exist.
        payUPaymentParams.additionalParams?.apply {
            put("var1", "1")
        }
        paymentParams.cardBin = cardBin
        dispatchApi(CardBinInfoApi(paymentParams, payuConfig, onCardBinInfoListener, payUPaymentParams.payUSIParams != null))
    }

    /**
     * When EMI is available, EMI data is prefetched with no listener; a later emiDetails call with
     * a listener receives the cached result once both EMI responses have arrived.
     */
    fun fetchVasApiInfo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener, payuResponse: PayuResponse) {
        dispatchApi(ValueAddedServiceApi(paymentParams, payuConfig, onFetchPaymentOptionsListener, payuResponse, this))
        if (payuResponse.isEmiAvailable) {
            emiDetails(null)
        }
    }

    fun fetchStoredCardsOffers(payuResponse: PayuResponse?, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        // Offer details for stored cards are fetched only when stored cards exist and an offer
        // covers CARD. Every branch, including offer errors, ends by hiding progress and
        // delivering the cached quick and full payment modes.
        if (payuResponse != null && payuResponse.isStoredCardsAvailable && PaymentUtils.hasOfferForType(PaymentType.CARD)) {
            val storedCardOffers = SavedCardOption()
            storedCardOffers.paymentType = PaymentType.CARD
            // Uses a bare SavedCardOption so checkOfferDetails skips the intent-flow shortcut and
            // identifies the card by user credentials.
            checkOfferDetails(storedCardOffers, object : OnCheckOfferDetailsListener {
                override fun onOfferDetailsReceived(paymentOption: PaymentMode) {
                    onFetchPaymentOptionsListener.showProgressDialog(false)
                    onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentUtils.paymentModes, false)
                    onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentUtils.allPaymentModes)
                }

                override fun onError(errorResponse: ErrorResponse) {
                    onFetchPaymentOptionsListener.showProgressDialog(false)
                    onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentUtils.paymentModes, false)
                    onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentUtils.allPaymentModes)
                }

                override fun showProgressDialog(progressBarStatus: Boolean) {
                    onFetchPaymentOptionsListener.showProgressDialog(progressBarStatus)
                }
            })
        } else {
            onFetchPaymentOptionsListener.showProgressDialog(false)
            onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentUtils.paymentModes, false)
            onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentUtils.allPaymentModes)
        }
    }

    fun fetchConvenienceFee(payuResponse: PayuResponse, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        val getCheckoutDetailsRequest = GetCheckoutDetailsRequestBuilder()
                .shouldGetAdditionalCharges(true)
                .setAmount(paymentParams.amount.toDouble())
                .build()
        payUPaymentParams.additionalParams?.apply {
            // The built request object itself, not a string, is stored in additionalParams before
            // dispatch.
            put("get_checkout_details_var1", getCheckoutDetailsRequest)
        }
        dispatchApi(ConvenienceFeeTask(payuResponse, this, paymentParams, payuConfig, getCheckoutDetailsRequest, onFetchPaymentOptionsListener))
    }

    override fun verifyEligibilityAPI(paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener) {
        // Wallet checks copy the phone number into the shared params and store a JSON request
        // body; UPI checks store the VPA. Other types add nothing before hash generation.
        if (paymentOption.paymentType == PaymentType.WALLET) {
            val option = paymentOption as WalletOption
            paymentParams.phone = option.phoneNumber
            payUPaymentParams.additionalParams?.apply {
                put("get_eligible_payment_options", paymentParams.paymentOptions())
            }
        } else if (paymentOption.paymentType == PaymentType.UPI) {
            val upiOption = paymentOption as UPIOption
            payUPaymentParams.additionalParams?.apply {
                put("validateVPA", upiOption.vpa)
            }
        }
        val eligibilityVerifier = EligibilityVerifier(paymentOption, paymentParams, payuConfig, verifyServiceListener)
        eligibilityVerifier.activity = context
        // Eligibility goes through hash generation directly, so unlike dispatchApi it never reuses
        // a hash already present in additionalParams.
        PaymentUtils.generateHashFor(payUPaymentParams, transactionListener, eligibilityVerifier)
    }

    // Request body for the eligible payment options check
    private fun PaymentParams?.paymentOptions(): String {
        // A null receiver gives an empty body rather than an exception.
        if (this == null) {
            return ""
        }
        val jsonObject = JSONObject()
        jsonObject.put("amount", amount)
        jsonObject.put("txnid", txnId)
        // Trims whitespace and control characters, every char at or below a space, from both ends
        // of the phone number.
        jsonObject.put("mobile_number", phone.toString().trim { it <= ' ' })
        jsonObject.put("first_name", firstName)
        jsonObject.put("bankCode", "OLAM")
        jsonObject.put("email", "")
        jsonObject.put("last_name", "")
        return jsonObject.toString()
    }

    /**
     * Two requests, eligible bins and EMI amount, must both report back before results are served
     * from the cached PaymentUtils.emiOptions.
     */
    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
        if (isEligibleBinsApiResponseReceived && isEmiAmountApiResponseReceived) {
            val emiOptions = PaymentUtils.emiOptions
            // If both responses arrived but no options were cached, the listener gets no callback.
            if (emiOptions != null) {
                emiDetailsListener?.emiDetailsReceived(emiOptions)
            }
            return
        }
        // While requests are pending, nothing new is sent; the pending requests are pointed at
        // this listener so their results reach the latest caller.
        if (isEmiDetailsApiInProgress) {
            emiDetailsListener?.showProgressDialog(true)
            emiAmountApi?.listener = emiDetailsListener
            eligibleBinsApi?.listener = emiDetailsListener
        } else {
            // Each request is sent only if its response is still missing, so a partial earlier
            // result is not fetched again.
            if (!isEligibleBinsApiResponseReceived) {
                val payuEmiConfig = PayuConfig()
                // Environment 0 is production, 2 is test
                payuEmiConfig.environment = if (payUPaymentParams.isProduction) 0 else 2
                eligibleBinsApi = EligibleBinsEmiRequest(paymentParams, payuEmiConfig, emiDetailsListener, this)
                dispatchApi(eligibleBinsApi!!)
            }
            if (!isEmiAmountApiResponseReceived) {
                val payuEmiConfig2 = PayuConfig()
                payuEmiConfig2.environment = if (payUPaymentParams.isProduction) 0 else 2
                emiAmountApi = EmiAmountRequest(paymentParams, payuEmiConfig2, emiDetailsListener, this)
                dispatchApi(emiAmountApi!!)
            }
        }
    }

    /**
     * Image sources are tried in order: card scheme asset, UPI app asset by name, installed UPI
     * app icon, EMI bank asset, then a bankCode asset. If none applies, the listener is never
     * called.
     */
    override fun getImageForPaymentOption(imageParam: ImageParam, onFetchImageListener: OnFetchImageListener) {
        // Check card scheme
        if (imageParam.isCardScheme) {
            val cardBinInfo = (imageParam.paymentOption as CardOption).cardBinInfo
            val cardScheme = cardBinInfo?.cardScheme?.name
            // Asset names are the lowercased card scheme name, with the default drawable passed as
            // the fallback.
            AssetManager.getInstance(context).get(cardScheme!!.lowercase(Locale.getDefault()), imageParam.defaultDrawable) { bitmap ->
                onFetchImageListener.onImageGenerated(bitmap)
            }
        } else {
            //Check UPI image
            var isUpiImageFetched = false
            if (imageParam.paymentOption.paymentType == PaymentType.UPI) {
                val upiOption: UPIOption = imageParam.paymentOption as UPIOption
                val otherParams = imageParam.paymentOption.otherParams
                // Only options whose otherParams is a HashMap with both isL1Option and upiAppName
                // keys use the named asset, and only when upiAppName is a String.
                if ((otherParams is HashMap<*, *>) && otherParams.containsKey("isL1Option") && otherParams.containsKey("upiAppName")) {
                    val upiAppName = otherParams.get("upiAppName") as? String
                    if (upiAppName != null) {
                        AssetManager.getInstance(context).get(upiAppName, imageParam.defaultDrawable) { bitmap ->
                            onFetchImageListener.onImageGenerated(bitmap)
                        }
                        isUpiImageFetched = true
                    }
                }
                if (!isUpiImageFetched) {
                    var bitmap: Bitmap? = null
                    try {
                        // getApplicationIcon throws when the package is not installed, and the
                        // catch then uses the default drawable. A null package manager leaves the
                        // bitmap null, and no callback is made.
                        val packageManager: PackageManager? = context.applicationContext?.packageManager
                        bitmap = packageManager?.getApplicationIcon(upiOption.packageName)?.toBitmap()
                    } catch (exception: Exception) {
                        bitmap = AppCompatResources.getDrawable(context, imageParam.defaultDrawable)?.toBitmap()
                    }
                    bitmap?.apply { onFetchImageListener.onImageGenerated(this) }
                    // Set even when no bitmap was produced, so a UPI option never falls through to
                    // the EMI or bank-code lookups.
                    isUpiImageFetched = true
                }
            }

            if (!isUpiImageFetched) {
                // EMI Image fetch
                if (imageParam.paymentOption.paymentType == PaymentType.EMI) {
                    val emiOption = imageParam.paymentOption as EMIOption
                    // EMI images are looked up by the lowercased bank short name.
                    AssetManager.getInstance(context).get(emiOption.bankShortName!!.lowercase(Locale.getDefault()), imageParam.defaultDrawable) { bitmap ->
                        onFetchImageListener.onImageGenerated(bitmap)
                    }
                } else {
                    // Other PaymentOption Image
                    val otherParams = imageParam.paymentOption.otherParams
                    // Other options need a String bankCode in a HashMap otherParams; without it no
                    // image is requested.
                    if ((otherParams is HashMap<*, *>) && otherParams.containsKey("bankCode")) {
                        val bankCode = otherParams.get("bankCode") as? String
                        if (bankCode != null) {
                            val imageIdentifier = bankCode.lowercase(Locale.getDefault())
                            AssetManager.getInstance(context).get(imageIdentifier, imageParam.defaultDrawable) { bitmap ->
                                onFetchImageListener.onImageGenerated(bitmap)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Central entry for every BaseApiCall: the call names the additionalParams key where a
     * precomputed hash may be found.
     */
    fun dispatchApi(baseApiObject: BaseApiCall) {
        val hashName = baseApiObject.getHashName()
        var hashCache: String? = null
        val additionalParams = payUPaymentParams.additionalParams
        // Only a String value counts; a missing key, an empty map or a non-String value leaves
        // hashCache null.
        if (additionalParams != null && !additionalParams.isEmpty() && additionalParams.containsKey(hashName)) {
            hashCache = additionalParams[hashName] as? String
        }
        if (hashCache == null) {
            // Without a cached hash, generation goes through the transaction listener, which is
            // null until connectListener has been called.
            PaymentUtils.generateHashFor(payUPaymentParams, transactionListener, baseApiObject)
        } else {
            baseApiObject.submitRequest(hashCache)
        }
    }
}
