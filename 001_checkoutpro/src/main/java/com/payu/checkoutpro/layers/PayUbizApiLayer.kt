/*
 * Connects the checkout screens to the payment backend. Each operation builds a request object,
 * writes any post data it needs into the merchant's additionalParams map, and then asks for a hash
 * before the request runs. Signature tasks go through requestHash, which uses a hash the merchant
 * already supplied in additionalParams when one exists and otherwise asks the transaction listener
 * to generate one. V2 tasks go through requestV2Hash instead. State is kept in two places: on this
 * instance (EMI and MCP lookup progress flags, the parked payment model and toolbar, and the
 * shared payuBizparams) and in the global PaymentModeBuilder and InternalConfig objects, which
 * reset() clears. connectListener has to run before any hashed call, because hash generation and
 * next-screen loading both go through the listeners it stores.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment

import com.payu.assetprovider.AssetManager
import com.payu.assetprovider.BitmapCallback
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.V2BaseTransactionListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.AdsPayuIdDetailsModel
import com.payu.base.models.ApiResponse
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.DrawableType
import com.payu.base.models.EMIOption
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.factory.PaymentHashFactory
import com.payu.checkoutpro.models.AbstractApiTask
import com.payu.checkoutpro.models.AbstractSignatureTask
import com.payu.checkoutpro.models.AdsInformationHandler
import com.payu.checkoutpro.models.BinInfoFetcher
import com.payu.checkoutpro.models.CheckBalanceRequest
import com.payu.checkoutpro.models.CheckoutDetailsFetcher
import com.payu.checkoutpro.models.ConfigApiHandler
import com.payu.checkoutpro.models.DeleteTokenisedCardHandler
import com.payu.checkoutpro.models.EmiBinsHandler
import com.payu.checkoutpro.models.EnforcedRulesHolder
import com.payu.checkoutpro.models.IfscDetailsHandler
import com.payu.checkoutpro.models.McpLookupHandler
import com.payu.checkoutpro.models.OfferDetailsFetcher
import com.payu.checkoutpro.models.PaymentOptionHandler
import com.payu.checkoutpro.models.PaymentOptionRequest
import com.payu.checkoutpro.models.PaymentRelatedDetailsFetcher
import com.payu.checkoutpro.models.QuickPayHandler
import com.payu.checkoutpro.models.QuickPayResendOtp
import com.payu.checkoutpro.models.QuickPaySendOtp
import com.payu.checkoutpro.models.QuickPayVerifyOtp
import com.payu.checkoutpro.models.ValidateOfferHandler
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.custombrowser.CBFragment
import com.payu.india.Model.CheckoutFilter
import com.payu.india.Model.CustomerDetails
import com.payu.india.Model.GetCheckoutDetailsRequest
import com.payu.india.Model.GetTransactionDetails
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.Usecase
import com.payu.india.Model.adsinformation.AdsImpressionApiRequest
import com.payu.india.Model.adsinformation.AdsPayUIdApiRequest
import com.payu.india.Payu.Payu
import com.payu.india.Tasks.FetchIFSCDetailsTask
import com.payu.india.Tasks.V2ApiTask
import com.payu.otpassist.OtpAssistFragment
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment

import java.util.Locale
import java.util.concurrent.Executors

import org.json.JSONObject

class PayUbizApiLayer : BaseApiLayer {

    /**
     * The pool is held in the companion object, so every instance of this class shares the same
     * five threads and the same queue. Nothing in this class shuts the pool down.
     */
    private companion object {
        private val imageLoadExecutor = Executors.newFixedThreadPool(5)
    }

    /**
     * Starts as the constructor's activity and is replaced by connectListener. It is used for
     * asset loading, package-manager icon lookups and as the activity handed to payment handlers,
     * so it should be the screen that is currently showing.
     */
    var context: Activity
    private val logTag = PayUbizApiLayer::class.java.simpleName
    /**
     * Built once in the constructor and then changed in place by many methods (cardToken, cardBin,
     * amount, phone, offer fields). A value written by one call stays set for every later request
     * on this instance.
     */
    internal val payuBizparams: PaymentParams
    /**
     * Both listeners stay null until connectListener runs. Calls made through the safe-call
     * operator are skipped while the listener is null, so a hash request made before then produces
     * no callback.
     */
    internal var baseTransactionListener: BaseTransactionListener? = null
    internal var v2BaseTransactionListener: V2BaseTransactionListener? = null
    /**
     * emiDetails reads these two flags to choose between three paths: serving cached EMI options,
     * attaching to a request that is already running, or starting a new one. Inside this class
     * they are only cleared, and that happens in reset.
     */
    internal var isEligibleBinsApiResponseReceived = false
    internal var isEmiDetailsApiInProgress = false
    /**
     * Holds the EMI handler that is currently running, so a later emiDetails call can point that
     * handler's response at a new listener.
     */
    private var emiDetailsFetcher: EmiBinsHandler? = null
    /**
     * MCP lookup state. While isLookupApiInProgress is true, updatePaymentState does not proceed.
     * It parks the payment model and toolbar in mcpPaymentModel and mcpToolbar instead, and
     * resetMcpFlags clears all four fields together.
     */
    internal var isLookupApiInProgress = false
    internal var isMakePaymentCalled = false
    internal var mcpPaymentModel: PaymentModel? = null
    internal var mcpToolbar: PayuToolbar? = null
    internal var checkoutAPICompleted = false
    internal var configAPICompleted = false
    var payUCheckoutProConfig: PayUCheckoutProConfig

    /**
     * Uses a default PayUCheckoutProConfig, so enforcePaymentList and showCbToolbar keep whatever
     * defaults that class gives them.
     */
    constructor(
        context: Activity,
        payUPaymentParams: PayUPaymentParams
    ) : this(context, payUPaymentParams, PayUCheckoutProConfig())

    constructor(
        context: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig
    ) : super(payUPaymentParams, payUCheckoutProConfig) {
        this.context = context
        this.payUCheckoutProConfig = payUCheckoutProConfig
        // The lines below write to process-wide state: the Payu singleton and the static
        // PaymentModeBuilder flags. Creating a second instance therefore changes the SI mode and
        // enforced codes that the first instance reads.
        Payu.setInstance(this.context)
        // SI mode depends only on whether payUSIParams is present. getCardBinInfo,
        // verifyEligibilityAPI and updatePaymentState later change their behaviour based on it.
        PaymentModeBuilder.siMode = payUPaymentParams.payUSIParams != null
        PaymentModeBuilder.enforceIbiboCodes = this.payUCheckoutProConfig.enforcePaymentList
        // Converts the public payment params into the form the request handlers take. The
        // conversion happens only here, so later changes to payUPaymentParams fields do not reach
        // payuBizparams.
        payuBizparams = CardBinUtils.buildPaymentParams(payUPaymentParams, this.context)
    }

    /**
     * Takes the task's signing string and uses it as a lookup key in additionalParams. If the
     * merchant stored a String under that key, that value is given back to the task as its signing
     * string and the task continues without any hash generation. Example: if the task's signing
     * string is "K" and additionalParams holds "K" -> "h1", then setSigningString("h1") is called.
     * If the stored value is not a String, for example 42, the as? cast yields null and the hash
     * is generated instead.
     */
    fun requestHash(abstractSignatureTask: AbstractSignatureTask) {
        val key = abstractSignatureTask.getSigningString()
        var hash: String? = null
        val additionalParams = payUPaymentParams.additionalParams
        if (!additionalParams.isNullOrEmpty() && additionalParams.containsKey(key)
        ) {
            hash = additionalParams[key] as? String
        }
        hash?.let {
            abstractSignatureTask.setSigningString(it)
        } ?: run {
            // The hash parameters come from the full payUPaymentParams, so any post data a caller
            // placed in additionalParams beforehand is part of the map the factory is built from.
            val paymentHashFactory = PaymentHashFactory(payUPaymentParams)
            // The task itself is passed along with the parameters, so the listener can hand the
            // generated hash straight back to it.
            baseTransactionListener?.generateHash(
                paymentHashFactory.buildHashParams(
                    abstractSignatureTask.getSigningString()
                ),
                abstractSignatureTask
            )
        }
    }

    /**
     * Runs the task's API call first and only then checks whether a V2 hash is needed. The check
     * asks the V2 hash factory for the event's parameters and generates a hash only when they
     * contain a non-null "hashString" entry. When that entry exists, the V2 listener must already
     * be set, because it is dereferenced with !!.
     */
    fun requestV2Hash(abstractApiTask: AbstractApiTask) {
        abstractApiTask.callApi()
        if (CardBinUtils.v2HashFactory.buildV2HashParams(abstractApiTask.getEventName())["hashString"] != null)
            v2BaseTransactionListener!!.generateV2Hash(
                CardBinUtils.v2HashFactory.buildV2HashParams(abstractApiTask.getEventName()),
                abstractApiTask
            )
    }


    /**
     * Replaces the context along with both listeners. This is how a layer created with one
     * activity is moved to the activity currently hosting the checkout.
     */
    override fun connectListener(
        context: Activity,
        baseTransactionListener: BaseTransactionListener,
        v2BaseTransactionListener: V2BaseTransactionListener
    ) {
        this.baseTransactionListener = baseTransactionListener
        this.v2BaseTransactionListener = v2BaseTransactionListener
        this.context = context
    }

    /**
     * Returns the global PaymentModeBuilder and InternalConfig state to its starting values so the
     * next checkout does not reuse earlier modes, EMI options, offer info or lookup details.
     * isEnabled goes back to true, which makes saveAdsImpression and updateAdsPayUId choose
     * environment 0. enforceIbiboCodes becomes null even though the constructor filled it from the
     * config.
     */
    override fun reset() {
        isEligibleBinsApiResponseReceived = false
        isEmiDetailsApiInProgress = false
        PaymentModeBuilder.paymentModes = null
        PaymentModeBuilder.lastPaymentModes = null
        PaymentModeBuilder.payuResponse = null
        PaymentModeBuilder.sodexoId = null
        PaymentModeBuilder.showAllModes = false
        PaymentModeBuilder.sortIndex = -1
        PaymentModeBuilder.emiOptions = null
        PaymentModeBuilder.paymentTypeOptions = HashMap()
        PaymentModeBuilder.enforceIbiboCodes = null
        PaymentModeBuilder.paymentParams = null
        PaymentModeBuilder.bankCodeList = null
        PaymentModeBuilder.isEnabled = true
        PaymentModeBuilder.payuResponse = null
        PaymentModeBuilder.siMode = false
        PaymentModeBuilder.bnplOptions = null
        PaymentModeBuilder.sodexoId = null
        PaymentModeBuilder.siMode = false
        InternalConfig.offerInfo = null
        // Also clears this instance's MCP flags and any payment model parked during a lookup.
        resetMcpFlags()
    }

    override fun deleteSavedOption(
        paymentOption: PaymentOption,
        onDeleteSavedOptionListener: OnDeleteSavedOptionListener
    ) {
        // Only saved cards can be deleted here. For any other payment type no request is made and
        // the listener is never called back.
        when (paymentOption.paymentType) {
            PaymentType.CARD -> {
                // The option must be a SavedCardOption whenever its type is CARD, or the cast
                // throws. The token is written onto the shared params before the handler is built,
                // because the handler is given those params.
                payuBizparams.cardToken =
                    (paymentOption as SavedCardOption).cardToken
                requestHash(
                    DeleteTokenisedCardHandler(
                        payuBizparams,
                        onDeleteSavedOptionListener
                    )
                )
            }
            else -> {

            }
        }
    }

    override fun callLookupApi(
        cardOption: CardOption,
        onLookupApiListener: OnLookupApiListener
    ) {
        // When the map is null or empty, the code below works on a new local map that is not
        // attached to payUPaymentParams. In that case the default access key written into it is
        // not seen anywhere else.
        var additionalParams = payUPaymentParams.additionalParams
        if (additionalParams.isNullOrEmpty()) {
            additionalParams = HashMap()
        }
        val currency = "INR"
        // Reads a String access key from additionalParams. When the key is missing or not a
        // String, an empty string is stored and used, which sends the call to the else branch
        // below: the progress dialog is hidden and onLookupApiCalled is reported without any
        // request being made.
        val merchantAccessKey = "merchantAccessKey".let {
            if (additionalParams[it] != null && additionalParams[it] is String) {
                additionalParams[it] as String
            } else {
                "".also { defaultValue ->
                    additionalParams[it] = defaultValue
                }
            }
        }
        // Clears the earlier lookup result and any parked payment before a new lookup, so a card
        // change never keeps a previous card's conversion offers.
        resetMcpFlags()
        if (currency.isNotEmpty() && merchantAccessKey.isNotEmpty()) {
            // The amount is read from the API layer registered with SdkUiInitializer, not from
            // this instance's own params.
            val apiLayer: BaseApiLayer? = SdkUiInitializer.apiLayer
            val payUPaymentParams: PayUPaymentParams? = apiLayer?.payUPaymentParams
            val amount = payUPaymentParams?.amount
            val doubleAmount = amount?.toDoubleOrNull()
            // The card's bin info must already carry an additional charge, because the value is
            // taken with !!. Example: amount "100.0" and charge 2.5 give a totalAmount of 102.5.
            val totalAmount =
                doubleAmount?.plus(cardOption.cardBinInfo?.additionalCharge!!)
            val currentMillis = System.currentTimeMillis()
            val milliSeconds = currentMillis.toString()
            // The lookup post data is the currency, then the timestamp, then the total, joined
            // with no separator. With a timestamp of 1000 and the example above, it is
            // "INR1000102.5". The same milliSeconds string is passed to the handler, so the
            // request and the hashed string use one timestamp. When additionalParams is null,
            // nothing is stored.
            this.payUPaymentParams.additionalParams?.put("lookup_post_data", currency + milliSeconds + totalAmount.toString())
            requestHash(
                McpLookupHandler(
                    payuBizparams,
                    baseTransactionListener,
                    this,
                    milliSeconds,
                    cardOption,
                    merchantAccessKey,
                    currency,
                    onLookupApiListener
                ))
        } else onLookupApiListener.apply {
            showProgressDialog(false)
            onLookupApiCalled()
        }
    }

    /**
     * The handler is both the task's listener and the error path, so success and failure both
     * reach onIFSCDetailsListener through it.
     */
    override fun fetchIFSCDetails(ifscCode: String, onIFSCDetailsListener: OnIFSCDetailsListener) {
        val ifscDetailsHandler = IfscDetailsHandler(ifscCode, onIFSCDetailsListener)
        // The progress dialog is shown before the task starts. It is left to the handler to hide
        // it when the result or the error is reported.
        onIFSCDetailsListener.showProgressDialog(true)
        try {
            val fetchIFSCTask =
                FetchIFSCDetailsTask(
                    ifscDetailsHandler
                )
            fetchIFSCTask.execute(ifscDetailsHandler.ifscCode)
        } catch (e: Exception) {
            // Catches exceptions thrown while the task is created or started and reports their
            // message through the handler.
            ifscDetailsHandler.notifyError(e.message)
        }
    }

    override fun fetchPaymentOptions(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        // The Sodexo source id is stored in the builder before the request starts, so it is
        // already available when the payment options response is turned into payment modes.
        PaymentModeBuilder.sodexoId =
            PaymentModeBuilder.getSodexoSourceId(payUPaymentParams.additionalParams)

        requestHash(
            PaymentRelatedDetailsFetcher(
                payuBizparams,
                onFetchPaymentOptionsListener,
                this
            )
        )
    }

    /**
     * Passes the back press on to the first matching fragment from an optional module. Each
     * presence check runs before its type test, so the test for a module's fragment class is only
     * reached when that class exists. Any other fragment is ignored.
     */
    override fun onBackPressed(fragment: Fragment) {
        if (CardBinUtils.isPresent("com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment") &&
            fragment is PaymentResponseUpiSdkFragment
        ) {
            fragment.onBackButtonClicked()
        } else if (CardBinUtils.isPresent("com.payu.otpassist.OtpAssistFragment") &&
            fragment is OtpAssistFragment
        ) {
            fragment.onBackButtonClicked()
        } else if (CardBinUtils.isPresent("com.payu.custombrowser.CBFragment") &&
            fragment is CBFragment
        ) {
            fragment.onBackButtonClicked()
        }

    }

    /**
     * Every call uses one shared pool of five threads. The download runs there, and the result is
     * posted to the main looper. When imageURL is null, nothing is delivered.
     */
    fun loadImageAsync(imageParam: ImageParam, listener: OnFetchImageListener) {
        imageLoadExecutor
            .execute {
                // When the option has no image URL, the task does nothing and the listener never
                // hears back. A missing update time is passed as 0L.
                imageParam.paymentOption.imageURL?.let { imageURL ->
                    AssetManager.getInstance(context).getBitmapFromURL(imageURL,
                        imageParam.paymentOption.imageUpdatedOn ?: 0L, imageParam.defaultDrawable, object : BitmapCallback {

                            // Converts the asset provider's drawable type to the base model's
                            // type. The when expression covers the two values it handles,
                            // PictureDrawable and Bitmap.
                            override fun onBitmapReceived(types: String, imageDetails: com.payu.assetprovider.model.ImageDetails) {
                                // Deliver the image on the main thread
                                Handler(Looper.getMainLooper()).post {
                                    listener.onImageGenerated(
                                        ImageDetails(
                                            when (imageDetails.drawableType) {
                                                com.payu.assetprovider.enums.DrawableType.PictureDrawable -> DrawableType.PictureDrawable
                                                com.payu.assetprovider.enums.DrawableType.Bitmap -> DrawableType.Bitmap
                                            }, imageDetails.image
                                        )
                                    )
                                }
                            }
                        })
                }
            }
    }

    /**
     * Unlike loadImageAsync, this does not post to the main looper. The listener runs on whatever
     * thread AssetManager uses for its callback.
     */
    fun loadImageByKey(
        imageKey: String,
        imageParam: ImageParam,
        listener: OnFetchImageListener
    ) {
        // Keys are lowercased with the default locale, so "VISA" and "visa" look up the same
        // asset.
        AssetManager.getInstance(context).get(imageKey.lowercase(Locale.getDefault()),
            imageParam.defaultDrawable, object : BitmapCallback {

                override fun onBitmapReceived(
                    paymentOptionCodeInIcon: String,
                    imageDetails: com.payu.assetprovider.model.ImageDetails
                ) {

                    listener.onImageGenerated(
                        ImageDetails(
                            when (imageDetails.drawableType) {
                                com.payu.assetprovider.enums.DrawableType.PictureDrawable -> DrawableType.PictureDrawable
                                com.payu.assetprovider.enums.DrawableType.Bitmap -> DrawableType.Bitmap
                            }, imageDetails.image
                        )
                    )
                }
            })
    }

    /**
     * Picks a loading path in this order: an explicit imageKey first, then the card-scheme case,
     * then a choice by payment type. Inside each path, a non-empty imageURL means a download
     * through loadImageAsync, and its absence means a key lookup through loadImageByKey.
     */
    override fun getImageForPaymentOption(
        imageParam: ImageParam, onFetchImageListener: OnFetchImageListener
    ) {


        if (imageParam.imageKey != null) {
            if (imageParam.paymentOption.imageURL.isNullOrEmpty()) {
                loadImageByKey(imageParam.imageKey!!, imageParam, onFetchImageListener)
            } else {
                loadImageAsync(imageParam, onFetchImageListener)
            }
        } else if (imageParam.isCardScheme) {
            val bankName = imageParam.paymentOption.bankName
            // The bank name counts as missing when it is empty or the literal text "null".
            // Example: with bankName "null" and a VISA card, the key becomes "VISA", which
            // loadImageByKey lowercases to "visa".
            if (bankName.isNotEmpty() && bankName != "null") {
                loadImageByKey(bankName, imageParam, onFetchImageListener)
            } else (imageParam.paymentOption as CardOption).cardBinInfo?.cardScheme?.name?.let {
                loadImageByKey(
                    it,
                    imageParam,
                    onFetchImageListener
                )
            }
        } else when (imageParam.paymentOption.paymentType) {
            com.payu.base.models.PaymentType.EMI -> {
                val emiOption: EMIOption = imageParam.paymentOption as EMIOption
                if (emiOption.imageURL.isNullOrEmpty()) {
                    // An EMI option that has neither an image URL nor a bank short name gets no
                    // image.
                    emiOption.bankShortName?.let { loadImageByKey(it, imageParam, onFetchImageListener) }
                } else {
                    loadImageAsync(imageParam, onFetchImageListener)
                }
            }
            com.payu.base.models.PaymentType.UPI_INTENT -> {
                val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any>
                val imageURL = imageParam.paymentOption.imageURL
                // A download is used only for an option carrying both "isL1Option" and a String
                // "upiAppName" in otherParams, plus a non-empty image URL. Every other UPI intent
                // option uses the installed app's icon.
                if (otherParams != null && otherParams.containsKey("isL1Option") && otherParams.containsKey(
                        "upiAppName"
                    ) && otherParams["upiAppName"] as? String != null && (imageURL?.isNotEmpty() == true)
                ) {
                    loadImageAsync(imageParam, onFetchImageListener)
                } else {
                    // Looks up the launcher icon of the UPI app's package. If the lookup or the
                    // UPIOption cast throws, the option's default drawable is used instead. Either
                    // result is delivered synchronously on the calling thread.
                    try {
                        val upiOption = imageParam.paymentOption as UPIOption
                        context.applicationContext?.packageManager?.getApplicationIcon(
                            upiOption.packageName
                        )?.toBitmap()
                    } catch (e: Exception) {
                        // If the default drawable cannot be loaded either, the result is null and
                        // no image is sent.
                        AppCompatResources.getDrawable(
                            context,
                            imageParam.defaultDrawable
                        )?.toBitmap()
                    }?.let { bitmap ->
                        onFetchImageListener.onImageGenerated(
                            ImageDetails(
                                DrawableType.Bitmap, bitmap
                            )
                        )
                    }
                }
            }
            com.payu.base.models.PaymentType.SODEXO -> {
                loadImageByKey(
                    (imageParam.paymentOption as SodexoCardOption).bankName,
                    imageParam,
                    onFetchImageListener
                )
            }
            else -> {
                // All other types are identified by a String "bankCode" in otherParams. An option
                // without one gets no image at all.
                val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any>
                if (otherParams != null &&
                    otherParams.containsKey("bankCode") &&
                    otherParams["bankCode"] as? String != null
                ) {
                    val bankCode = otherParams["bankCode"] as String
                    if (imageParam.paymentOption.imageURL.isNullOrEmpty()) loadImageByKey(bankCode, imageParam, onFetchImageListener)
                    else loadImageAsync(imageParam, onFetchImageListener)
                }
            }
        }
    }

    /**
     * Synchronized on this instance, so two callers cannot interleave their quick and more-option
     * deliveries. It sends the builder's current lists as they are, which may be null before
     * payment options have been fetched.
     */
    @Synchronized
    fun showQuickOption(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        onFetchPaymentOptionsListener.onQuickOptionsFetched(
            PaymentModeBuilder.paymentModes,
            false
        )
        onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentModeBuilder.lastPaymentModes)
        onFetchPaymentOptionsListener.showProgressDialog(false)
    }

    fun fetchCheckoutDetails(
        payuResponse: PayuResponse,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    ) {
        // Asks the checkout details API for eligibility, down status, additional charges, extended
        // and extra-field payment details, tax, merchant and SDK details in one request.
        val usecase: Usecase = Usecase.Builder()
            .setCheckCustomerEligibility(true)
            .shouldCheckDownStatus(true)
            .shouldGetAdditionalCharges(true)
            .shouldGetExtendedPaymentDetails(true)
            .shouldGetTaxSpecification(true)
            .shouldGetMerchantDetails(true)
            .shouldGetPaymentDetailsWithExtraFields(true)
            .shouldGetSdkDetails(true)
            .build()

        val transactionDetails: GetTransactionDetails =
            GetTransactionDetails.Builder().setAmount(payuBizparams.amount.toDouble())
                .build()

        val customerDetails =
            CustomerDetails.Builder().setMobile(payUPaymentParams.phone).build()

        val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
            .setUsecase(usecase)
            .setCustomerDetails(customerDetails)
            .setTransactionDetails(transactionDetails).build()

        val checkoutDetailsPostData = getCheckoutDetailsRequest.prepareJSON()
        // The post data is written to additionalParams before requestHash runs, so it is in the
        // map the hash factory is built from. The same string is also passed straight to the
        // fetcher.
        payUPaymentParams.additionalParams?.putAll(mapOf(Pair("get_checkout_details_var1", checkoutDetailsPostData)))
        requestHash(
            CheckoutDetailsFetcher(
                payuResponse,
                this,
                payuBizparams,
                checkoutDetailsPostData,
                onFetchPaymentOptionsListener
            )
        )
    }

    fun checkBalanceForSodexoApiObject(
        payuResponse: PayuResponse,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    ) {
        val sodexoOption = "SodexoSourceId"
        var isSodexoSourceIdPresent = false
        val additionalParams = payUPaymentParams.additionalParams

        // A balance check runs only when the response says Sodexo is available and a non-blank
        // "SodexoSourceId" is present. Example: a value of "  " is blank and skips the check. A
        // stored null becomes the text "null", which is not blank.
        if (payuResponse.isSodexoAvailable && additionalParams != null
            && additionalParams.containsKey(sodexoOption)
            && !additionalParams[sodexoOption].toString().isBlank()) {

            isSodexoSourceIdPresent = true
        }
        if (isSodexoSourceIdPresent) {
            getBalanceFromSodexo(onFetchPaymentOptionsListener)
        }
    }


    override fun getBalanceFromSodexo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        val payloadObject = JSONObject()
        val additionalParams = payUPaymentParams.additionalParams
        // A missing source id is sent as the text "null", because toString is called on the
        // nullable lookup result.
        payloadObject.put("sodexoSourceId", additionalParams?.get("SodexoSourceId").toString())
        val getTxnDetailsPayload = payloadObject.toString()
        // The payload is stored under "check_balance_var1" before the hash request. The
        // closed-loop wallet balance call uses the same key, so whichever of the two runs later
        // replaces the stored value.
        additionalParams?.putAll(mapOf(Pair("check_balance_var1", getTxnDetailsPayload)))
        requestHash(
            CheckBalanceRequest(
                payuBizparams,
                onFetchPaymentOptionsListener,
                { response ->

                    val paymentmodes: java.util.ArrayList<PaymentMode>? =
                        PaymentModeBuilder.paymentModes

                    // On response, only the first SODEXO mode is replaced with a mode built from
                    // the balance response, and the updated list is sent again as quick options.
                    // If no SODEXO mode exists, nothing is reported.
                    paymentmodes?.run {
                        if (isNotEmpty()) {
                            var index = 0
                            loop@ for (item in paymentmodes) {
                                // index is incremented before the type test, so index - 1 is the
                                // position of the current item. Example: for modes [CARD, SODEXO,
                                // UPI], index is 2 at SODEXO and set(1) replaces it. set does not
                                // change the list's size, and the loop breaks right after it.
                                index++
                                if (item.type == com.payu.base.models.PaymentType.SODEXO) {
                                    paymentmodes.set(
                                        index - 1,
                                        PaymentModeBuilder.buildSodexoMode(response)
                                    )
                                    onFetchPaymentOptionsListener.onQuickOptionsFetched(
                                        paymentmodes,
                                        false
                                    )
                                    break@loop
                                }
                            }
                        }
                    }
                },
                getTxnDetailsPayload,
                this
            )
        )
    }

    fun checkBalanceForClosedLoopWalletApiObject(payuResponse: PayuResponse, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        val walletIdentifier = payuResponse.merchantInfo.walletIdentifier
        // The customer phone number is required here because it is read with !!. The ibibo code
        // passed on is the fixed value "PAY".
        val phone = payUPaymentParams.phone!!
        val ibiboCode = "PAY"
        var isWalletIdPresent = false
        // The check is made whenever the response reports closed-loop wallet pay as available. The
        // wallet identifier itself is not checked.
        if (payuResponse.isClosedLoopWalletPayAvailable) {
            isWalletIdPresent = true
        }
        if (isWalletIdPresent) {
            getBalanceForClosedLoopWallet(walletIdentifier, phone, ibiboCode, onFetchPaymentOptionsListener)
        }
    }

    override fun getBalanceForClosedLoopWallet(walletIdentifier: String, mobile: String, ibiboCode: String, onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        val payloadObject = JSONObject()
        payloadObject.put("walletIdentifier", walletIdentifier)
        payloadObject.put("mobile", mobile)
        payloadObject.put("ibibo_code", ibiboCode)
        val getTxnDetailsPayload = payloadObject.toString()
        // The payload with walletIdentifier, mobile and ibibo_code is stored under the same
        // "check_balance_var1" key that the Sodexo balance check uses.
        payUPaymentParams.additionalParams?.putAll(mapOf(Pair("check_balance_var1", getTxnDetailsPayload)))
        requestHash(
            CheckBalanceRequest(
                payuBizparams,
                onFetchPaymentOptionsListener,
                { response ->
                    val paymentmodes: java.util.ArrayList<PaymentMode>? =
                        PaymentModeBuilder.paymentModes
                    // On response, the first CLOSED_LOOP_WALLET mode is updated in place and the
                    // builder's list is sent again as quick options.
                    paymentmodes?.run {
                        if (isNotEmpty()) {
                            var index = 0
                            loop@ for (item in paymentmodes) {
                                index++
                                if (item.type == PaymentType.CLOSED_LOOP_WALLET) {
                                    // That mode's first option detail must be a SodexoCardOption.
                                    // fetchedStatus is set to 0 and only becomes 1 when the
                                    // response carries a card balance, which is then copied into
                                    // the option.
                                    val sodexoInfoOption = item.optionDetail?.get(0) as SodexoCardOption
                                    sodexoInfoOption.fetchedStatus = 0
                                    response?.sodexoCardInfo?.cardBalance?.let { sodexoCardBalance ->
                                        sodexoInfoOption.balance = sodexoCardBalance
                                        sodexoInfoOption.fetchedStatus = 1
                                    }
                                    // The option details are replaced by a one-element list
                                    // holding just the updated option, so any other entries that
                                    // mode had are dropped.
                                    val extraOptions = arrayListOf<PaymentOption>(
                                        sodexoInfoOption)
                                    item.optionDetail = extraOptions
                                    paymentmodes.set(index - 1, item)
                                    onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentModeBuilder.paymentModes, false)
                                    break@loop
                                }
                            }
                        }
                    }
                },
                getTxnDetailsPayload,
                this
            )
        )
    }

    /**
     * Delivers an image only when both the image and its drawable type are non-null. Otherwise the
     * listener is not called.
     */
    override fun getBitmapImageFormURL(imageURL: String, onFetchImageListener: OnFetchImageListener) {
        AssetManager.getInstance(context).getBitmapFromURL(imageURL, object : BitmapCallback {
            override fun onBitmapReceived(
                paymentOptionCodeInIcon: String,
                imageDetails: com.payu.assetprovider.model.ImageDetails,
            ) {
                if (imageDetails.image != null && imageDetails.drawableType != null) {
                    onFetchImageListener.onImageGenerated(
                        ImageDetails(
                            when (imageDetails.drawableType) {
                                com.payu.assetprovider.enums.DrawableType.PictureDrawable -> DrawableType.PictureDrawable
                                com.payu.assetprovider.enums.DrawableType.Bitmap -> DrawableType.Bitmap
                            },
                            imageDetails.image,
                        )
                    )
                }
            }
        })
    }

    /**
     * Called from reset, callLookupApi and getCardBinInfo. Entering a new bin or starting a new
     * lookup therefore discards any parked payment and the earlier lookup details.
     */
    fun resetMcpFlags() {
        PaymentModeBuilder.lookupDetails = null
        isLookupApiInProgress = false
        isMakePaymentCalled = false
        mcpPaymentModel = null
        mcpToolbar = null
    }

    /**
     * Works out which screen should follow the selected option. A model that already has a named
     * flow state always gets Default. Otherwise the state comes from the option's type and
     * category, and the result can be null when the category is absent.
     */
    override fun getPaymentState(paymentModel: PaymentModel): PaymentFlowState? {

        val paymentOption = paymentModel.paymentOption
        val nextStatesName = paymentModel.paymentFlowState?.paymentState?.name ?: ""
        var paymentFlowState: PaymentFlowState? = null
        if (nextStatesName.isEmpty()) {
            when (paymentOption?.paymentType) {
                com.payu.base.models.PaymentType.CARD -> {
                    val cardBin = (paymentOption as CardOption)
                    // MCP is offered only when lookup details exist, their supported schemes
                    // include this card's scheme, and they contain at least one conversion bean.
                    // In every other card case the state is Default.
                    val lookupDetails = PaymentModeBuilder.lookupDetails
                    if (lookupDetails != null && CardBinUtils.isCardSchemeSupported(
                            lookupDetails.supportedCardSchemes,
                            cardBin.cardBinInfo
                        )
                    ) {
                        val mcpBeans = lookupDetails.mcpConversionBeans
                        if (mcpBeans != null && mcpBeans.isNotEmpty()) {
                            val cardOptions = arrayListOf<PaymentOption>()
                            // Builds one card option per conversion bean, each carrying that
                            // bean's lookup id, offer amount and offer currency. Example: two
                            // beans give two options and the state MCP. The saved-card test comes
                            // first, so a saved card's copy also keeps its token.
                            for (conversionBean in mcpBeans) {
                                if (paymentOption is SavedCardOption) {
                                    val mutableCardOption =
                                        CardBinUtils.copyWithLookup(
                                            SavedCardOption(),
                                            cardBin,
                                            conversionBean.lookupId,
                                            conversionBean.offerAmount,
                                            conversionBean.offerCurrency
                                        ) as SavedCardOption
                                    mutableCardOption.cardToken =
                                        paymentOption.cardToken
                                    cardOptions.add(mutableCardOption)
                                } else if (paymentOption is CardOption) {
                                    cardOptions.add(
                                        CardBinUtils.copyWithLookup(
                                            CardOption(),
                                            cardBin, conversionBean.lookupId,
                                            conversionBean.offerAmount,
                                            conversionBean.offerCurrency
                                        )
                                    )
                                }
                            }
                            paymentModel.paymentOptionList = cardOptions
                            paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = PaymentState.MCP
                        } else {
                            paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = PaymentState.Default
                        }
                    } else {
                        paymentFlowState = PaymentFlowState()
                        paymentFlowState.paymentState = PaymentState.Default
                    }
                }
                com.payu.base.models.PaymentType.EMI -> {
                    val emiOption = paymentOption as EMIOption
                    // The EMI option list is built even when the category is null and no state is
                    // returned.
                    paymentModel.paymentOptionList = CardBinUtils.buildEmiOptionList(emiOption)
                    val paymentStates = emiOption.category
                    if (paymentStates != null) {
                        paymentFlowState = PaymentFlowState()
                        // valueOf throws if the category is not the exact name of a PaymentState
                        // constant.
                        paymentFlowState.paymentState = PaymentState.valueOf(paymentStates)
                    }
                }
                com.payu.base.models.PaymentType.WALLET -> {
                    val otherParams = paymentOption!!.otherParams
                    val bankCode: String =
                        (otherParams as java.util.HashMap<String, Any>)["bankCode"].toString()
                    // Ola Money needs its module on the classpath, otherwise fall back to the default flow
                    if (bankCode == "OLAM" && !CardBinUtils.isPresent("com.payu.olamoney.OlaMoney")) {
                        paymentFlowState = PaymentFlowState()
                        paymentFlowState.paymentState = PaymentState.Default
                    } else {
                        // Wallets other than that case use their category, in the same way as the
                        // else branch below.
                        val paymentStateName = paymentOption.category
                        if (paymentStateName != null) {
                            paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = PaymentState.valueOf(paymentStateName)
                        }
                    }
                }
                else -> {
                    val paymentStateName = paymentOption?.category
                    if (paymentStateName != null) {
                        paymentFlowState = PaymentFlowState()
                        paymentFlowState.paymentState = PaymentState.valueOf(paymentStateName)
                    }
                }
            }
        } else {
            paymentFlowState = PaymentFlowState()
            paymentFlowState.paymentState = PaymentState.Default
        }
        return paymentFlowState

    }

    /**
     * Starts the payment for the chosen option. isMakePaymentCalled is set first, so it is true
     * even when the payment is parked.
     */
    override fun updatePaymentState(
        paymentModel: PaymentModel,
        toolbar: PayuToolbar?
    ) {
        isMakePaymentCalled = true
        // While a lookup is running, the model and toolbar are parked and a progress dialog is
        // shown. This method does not resume them itself.
        if (isLookupApiInProgress) {
            baseTransactionListener?.showProgressDialog(true)
            mcpPaymentModel = paymentModel
            mcpToolbar = toolbar
        } else {
            val nextState = getPaymentState(paymentModel)
            val nextStatesName = nextState?.paymentState?.name ?: ""
            // Any state other than Default, INTENT or FullCard means an intermediate screen, such
            // as the MCP currency choice, and is loaded through the listener. Example: a card with
            // MCP beans returns MCP and is shown as that list. A card with no lookup returns
            // Default and goes on to payment below.
            if (nextStatesName.isEmpty().not() &&
                nextStatesName != PaymentState.Default.name &&
                nextStatesName != PaymentState.INTENT.name &&
                nextStatesName != PaymentState.FullCard.name
            ) {
                paymentModel.paymentFlowState = nextState
                baseTransactionListener?.loadNextState(
                    paymentModel
                )
            } else {
                // For a direct payment, a handler is built around the shared params and given the
                // activity, the payment type and the option before its hash name is read.
                val paymentOptionHandler = PaymentOptionHandler(
                    payuBizparams,
                    baseTransactionListener,
                    this
                )

                paymentOptionHandler.activity = context
                val paymentOption = paymentModel.paymentOption
                paymentOptionHandler.paymentType = paymentOption?.paymentType
                paymentOptionHandler.paymentOption = paymentOption

                val phoneNumber = paymentOption?.phoneNumber
                // For EMI and UPI only, a phone number entered on the option replaces the phone in
                // the shared params. An empty number leaves the existing one unchanged.
                if ((paymentOption is EMIOption || paymentOption is UPIOption) && !phoneNumber.isNullOrEmpty()) {
                    paymentOptionHandler.paymentParams.phone = paymentOption.phoneNumber
                }
                toolbar?.let {
                    // The toolbar is passed to the handler only when the config enables the
                    // browser toolbar.
                    if (payUCheckoutProConfig.showCbToolbar) paymentOptionHandler.toolbar = it
                }

                val paymentType = paymentModel.paymentOption
                //Check Payment is of UPI Type and SI Flow is on
                val additionalParams = payUPaymentParams.additionalParams
                // Marks a UPI payment made while SI params are present by adding "isUPISI" to
                // additionalParams. The flag stays in the map for later calls.
                if (payUPaymentParams.payUSIParams != null && paymentType?.paymentType == com.payu.base.models.PaymentType.UPI && additionalParams != null) {
                    additionalParams["isUPISI"] = true
                }

                val paymentOption1 = paymentModel.paymentOption
                //Check Payment is of enach Type and SI Flow is on
                if (payUPaymentParams.payUSIParams != null && paymentOption1?.paymentType == com.payu.base.models.PaymentType.NB) {
                    // An NB payment with SI params sets the shared amount to "0.0" and copies it
                    // into "enach_amount". The change is made on payuBizparams, so later calls on
                    // this instance see the zero amount.
                    payuBizparams.amount = "0.0"
                    payUPaymentParams.additionalParams?.putAll(mapOf(Pair("enach_amount", payuBizparams.amount)))
                }

                // Uses the same lookup as requestHash: a String stored under the handler's hash
                // name is used directly. The difference is that here a found hash turns straight
                // into the payment fragment, which is loaded as the next state.
                val key = paymentOptionHandler.getHashName()
                var hash: String? = null
                val hashParams = payUPaymentParams.additionalParams
                if (!hashParams.isNullOrEmpty() && hashParams.containsKey(key)
                ) {
                    hash = hashParams[key] as? String
                }

                if (hash == null) {
                    val paymentHashFactory = PaymentHashFactory(payUPaymentParams)
                    // With no stored hash, the handler is passed to generateHash, so the listener
                    // delivers the generated hash back to it.
                    baseTransactionListener?.generateHash(
                        paymentHashFactory.buildHashParams(
                            paymentOptionHandler.getHashName(),
                        ),
                        paymentOptionHandler
                    )
                } else {
                    baseTransactionListener?.loadNextState(paymentOptionHandler.createFragment(hash))
                }
            }
        }

    }

    override fun getCardBinInfo(cardBin: String, onCardBinInfoListener: OnCardBinInfoListener) {
        // Bins beginning with 6375 followed by at least one more digit are answered locally as
        // SODEXO, with no request. Example: "637512" matches, while "6375" alone does not. The
        // additional charge, GST and down status come from the payment options response held by
        // the builder, and each is left unset when that data is missing.
        val mcRegex = Regex("^6375[\\d]+")
        if (cardBin.matches(mcRegex)) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.cardScheme=CardScheme.SODEXO
            PaymentModeBuilder.payuResponse?.mealCard?.let { cardBinInfo.additionalCharge = CardBinUtils.getAdditionalCharge("SODEXO", it) }
            PaymentModeBuilder.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()?.let { cardBinInfo.gst = it }
            cardBinInfo.bankDown= PaymentModeBuilder.hasSodexoDown(PaymentModeBuilder.payuResponse)
            onCardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            // Other bins store "var1" as "1", clear MCP state from the previous card and put the
            // bin on the shared params before asking for a hash. The BinInfoFetcher is told
            // whether SI params are present.
            payUPaymentParams.additionalParams?.putAll(mapOf(Pair("var1", "1")))
            resetMcpFlags()
            payuBizparams.cardBin = cardBin
            requestHash(
                BinInfoFetcher(
                    context.applicationContext,
                    payuBizparams,
                    onCardBinInfoListener,
                    payUPaymentParams.payUSIParams != null
                ))
        }
    }

    override fun fetchConfig() {
        requestHash(
            ConfigApiHandler(
                payuBizparams,
                this
            )
        )
    }

    /**
     * Offer details are requested only for a non-empty user token. Otherwise the listener is never
     * called.
     */
    override fun fetchOfferDetails(fetchOffersDetailsListener: OnFetchOffersDetailsListener) {
        val user = payUPaymentParams.userToken
        if (user != null && !user.isEmpty()) {
            requestV2Hash(
                OfferDetailsFetcher(
                    payuBizparams,
                    payUPaymentParams,
                    fetchOffersDetailsListener
                )
            )
        }
    }

    /**
     * The three OTP commands run their tasks directly, without any hash. Only GLOBAL_VAULT_LIST
     * goes through requestV2Hash. Any other command is ignored and gets no callback.
     */
    override fun fetchQuickPay(quickPayEnum: GlobalVaultAPIsCommand, resultMap: HashMap<String, String>, onGVQuickPayListener: OnGVQuickPayListener) {
        Log.d(logTag, "fetchQuickPay function call enum ${quickPayEnum.name}")
        when (quickPayEnum) {
            GlobalVaultAPIsCommand.SEND_OTP ->{ QuickPaySendOtp(payuBizparams, payUPaymentParams, resultMap, onGVQuickPayListener).execute() }
            GlobalVaultAPIsCommand.RESEND_OTP -> { QuickPayResendOtp(payuBizparams, payUPaymentParams, resultMap, onGVQuickPayListener).execute() }
            GlobalVaultAPIsCommand.VERIFY_OTP -> { QuickPayVerifyOtp(payuBizparams, payUPaymentParams, resultMap, onGVQuickPayListener).execute() }
            GlobalVaultAPIsCommand.GLOBAL_VAULT_LIST -> {
                requestV2Hash(
                    QuickPayHandler(payuBizparams, payUPaymentParams, resultMap, onGVQuickPayListener)
                )
            }
            else -> {  }
        }
    }

    /**
     * Runs only for a non-empty user token. Before the request, the offer key and the card or
     * payment fields are written onto the shared params. A null argument overwrites whatever value
     * an earlier call left there.
     */
    override fun validateOfferDetails(category : String, cardNumber : String?, paymentCode: String?, cardToken: String?, validateOfferListener: OnValidateOfferListener) {

        val user = payUPaymentParams.userToken
        if (user != null && !user.isEmpty()) {

            val offerInfo = InternalConfig.offerInfo
            payuBizparams.offerKey = offerInfo?.offerKey
            payuBizparams.category = category
            payuBizparams.cardNumber = cardNumber
            payuBizparams.paymentCode = paymentCode
            payuBizparams.cardToken = cardToken

            requestV2Hash(
                ValidateOfferHandler(
                    payuBizparams,
                    payUPaymentParams,
                    validateOfferListener
                )
            )
        }
    }

    override fun fetchAdsInformation(onFetchAdsInformationListener: OnFetchAdsInformationListener) {
        // When ads are enabled, the request is sent directly without any hash. When they are
        // disabled, the listener is never called.
        if (InternalConfig.isAdsEnabled) {
            AdsInformationHandler(
                payuBizparams,
                payUPaymentParams,
                onFetchAdsInformationListener
            ).callApi()
        }
    }

    override fun saveAdsImpression(requestId: String) {
        val paymentParams = payuBizparams
        val payuConfig = PayuConfig()
        // The environment value depends only on PaymentModeBuilder.isEnabled: 0 when true and 2
        // when false. The event is always recorded as "click", and no result is passed back to the
        // caller.
        if (PaymentModeBuilder.isEnabled) { payuConfig.environment = 0 } else { payuConfig.environment = 2 }
        val v2ApiTask = V2ApiTask(paymentParams.key, payuConfig)
        v2ApiTask.postAdsImpressionEvent(
            AdsImpressionApiRequest.Builder()
                .setEvent("click")
                .setRequestId(requestId)
                .build()
        )
    }

    override fun updateAdsPayUId(adsPayuIdDetailsModel: AdsPayuIdDetailsModel) {
        val paymentParams = payuBizparams
        val payuConfig = PayuConfig()
        // Uses the same environment choice as saveAdsImpression. The update is sent without a
        // callback.
        if (PaymentModeBuilder.isEnabled) { payuConfig.environment = 0 } else { payuConfig.environment = 2 }
        val v2ApiTask = V2ApiTask(paymentParams.key, payuConfig)
        v2ApiTask.updateAdsPayUId(
            AdsPayUIdApiRequest.Builder()
                .setPayUID(adsPayuIdDetailsModel.payuId)
                .setRequestId(adsPayuIdDetailsModel.requestID)
                .setSource(adsPayuIdDetailsModel.source)
                .build()
        )
    }

    /**
     * Prepares the eligibility post data for the option's type and then always asks the listener
     * for a fresh hash for the request's command. Unlike requestHash, this path never uses a hash
     * stored in additionalParams.
     */
    override fun verifyEligibilityAPI(paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener) {
        var postData: String? = null
        Log.d(logTag, "PaymentType =" + paymentOption.paymentType)

        if (paymentOption.paymentType == com.payu.base.models.PaymentType.WALLET) {
            val walletOption = paymentOption as WalletOption
            // For wallets, the option's phone number replaces the phone in the shared params. The
            // payload is stored under "get_eligible_payment_options" only when additionalParams
            // exists, and postData stays null.
            payuBizparams.phone = walletOption.phoneNumber
            val bankCode = "OLAM"
            val additionalParams = payUPaymentParams.additionalParams
            if (additionalParams != null) {
                val apiKey = "get_eligible_payment_options"
                val jsonObject = JSONObject()
                jsonObject.put("amount", payuBizparams.amount)
                jsonObject.put("txnid", payuBizparams.txnId)
                // The mobile number is trimmed of spaces and control characters. A null phone
                // becomes the text "null".
                jsonObject.put("mobile_number", payuBizparams.phone.toString().trim { it <= ' ' })
                jsonObject.put("first_name", payuBizparams.firstName)
                jsonObject.put("bankCode", bankCode)
                jsonObject.put("email", "")
                jsonObject.put("last_name", "")
                val payload = jsonObject.toString()
                additionalParams[apiKey] = payload
            }
        } else if (paymentOption.paymentType == com.payu.base.models.PaymentType.UPI) {
            val upiOption = paymentOption as UPIOption
            // In SI mode, an invalid VPA is rejected at once with a response whose status is
            // false, and no hash is requested. Outside SI mode, the VPA is stored under
            // "validateVPA" whether or not it is valid.
            if (!CardBinUtils.isValidVpa(upiOption.vpa)) {
                if (PaymentModeBuilder.siMode) {
                    val apiResponse = ApiResponse()
                    apiResponse.status = false
                    verifyServiceListener.eligibilityDetails(apiResponse)
                    return
                }
            }
            val additionalParams = payUPaymentParams.additionalParams
            additionalParams?.putAll(mapOf(Pair("validateVPA", upiOption.vpa)))
        }

        else if (paymentOption.paymentType == com.payu.base.models.PaymentType.EMI) {
            val emiOption = paymentOption as EMIOption

            // The EMI subtype and code come from otherParams and may be null. They fill the
            // checkout filter's option type and value under the option name "emi".
            val emiType =
                CardBinUtils.getOtherParamValue("subType", emiOption.otherParams as? HashMap<String, Any>) as String?
            val emiCode = CardBinUtils.getOtherParamValue("emiCode", emiOption.otherParams as? HashMap<String, Any>) as String?
            val checkoutDetailsPostData: String
            val usecase: Usecase = Usecase.Builder()
                .shouldGetTaxSpecification(true)
                .setCheckCustomerEligibility(true)
                .build()

            val customerDetails =
                CustomerDetails.Builder().setMobile(emiOption.phoneNumber).build()

            val checkoutFilter = CheckoutFilter.Builder()
                .setPaymentOptionName("emi")
                .setPaymentOptionType(emiType)
                .setPaymentOptionValue(emiCode)
                .build()

            val transactionDetails = GetTransactionDetails.Builder()
                .setAmount(payuBizparams.amount.toDouble())
                .build()

            val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
                .setUsecase(usecase)
                .setCustomerDetails(customerDetails)
                .setCheckoutFilter(checkoutFilter)
                .setTransactionDetails(transactionDetails)
                .build()

            // The eligibility request is stored under "check_eligibility_var1" and also passed as
            // postData to the payment option request.
            checkoutDetailsPostData = getCheckoutDetailsRequest.prepareJSON().toString()
            postData = checkoutDetailsPostData
            val additionalParams = payUPaymentParams.additionalParams
            additionalParams?.putAll(mapOf(Pair("check_eligibility_var1", checkoutDetailsPostData)))
        }
        else if (paymentOption.paymentType == com.payu.base.models.PaymentType.BNPL) {
            // BNPL builds the same kind of request, filtered by option name "bnpl" with the bank
            // code as its type and no option value. It is also stored under
            // "check_eligibility_var1".
            val bankCode = CardBinUtils.getOtherParamValue("bankCode", paymentOption.otherParams as? HashMap<String, Any>) as String?
            val checkoutDetailsPostData: String
            val usecase: Usecase = Usecase.Builder()
                .shouldGetTaxSpecification(true)
                .setCheckCustomerEligibility(true)
                .build()
            val customerDetails =
                CustomerDetails.Builder().setMobile(paymentOption.phoneNumber).build()
            val checkoutFilter = CheckoutFilter.Builder()
                .setPaymentOptionName("bnpl")
                .setPaymentOptionType(bankCode)
                .build()
            val transactionDetails = GetTransactionDetails.Builder()
                .setAmount(payuBizparams.amount.toDouble())
                .build()
            val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
                .setUsecase(usecase)
                .setCustomerDetails(customerDetails)
                .setCheckoutFilter(checkoutFilter)
                .setTransactionDetails(transactionDetails)
                .build()
            checkoutDetailsPostData = getCheckoutDetailsRequest.prepareJSON().toString()
            postData = checkoutDetailsPostData
            val additionalParams = payUPaymentParams.additionalParams
            additionalParams?.putAll(mapOf(Pair("check_eligibility_var1", checkoutDetailsPostData)))
        }

        // Types other than the four handled above reach this point with a null postData and no new
        // entry in additionalParams.
        val paymentOptionRequest = PaymentOptionRequest(
            paymentOption,
            this,
            postData,
            verifyServiceListener
        )
        paymentOptionRequest.activity = context
        val paymentHashFactory = PaymentHashFactory(payUPaymentParams)
        baseTransactionListener?.generateHash(
            paymentHashFactory.buildHashParams(
                paymentOptionRequest.command
            ),
            paymentOptionRequest
        )
    }

    /**
     * EMI data is fetched at most once at a time. Once a response has been received, the cached
     * options are returned, and nothing is sent if they are null or the listener is null.
     */
    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {

        if (isEligibleBinsApiResponseReceived) {
            val emiOptionData = PaymentModeBuilder.emiOptions
            if (emiOptionData != null && emiDetailsListener != null) {
                emiDetailsListener.emiDetailsReceived(emiOptionData)
            }
        } else if (isEmiDetailsApiInProgress) {
            // While a fetch is running, the new listener replaces the one on that handler. Only
            // the latest caller gets the response, and an earlier listener is dropped.
            emiDetailsListener?.showProgressDialog(true)
            emiDetailsFetcher?.emiListener = emiDetailsListener
        } else {
            // In the remaining case, a new handler is created, kept in emiDetailsFetcher for later
            // callers to join, and sent through requestHash.
            val emiBinsHandler = EmiBinsHandler(
                payuBizparams,
                emiDetailsListener, this
            )
            emiDetailsFetcher = emiBinsHandler
            requestHash(emiBinsHandler)
        }
    }

    /**
     * Returns null when the config has no enforce list. Otherwise a rules holder is built on each
     * call, its two handlers are linked as first, then second, then the end of the chain, and the
     * first handler resolves the state.
     */
    override fun getEnforcedState(): PaymentState? {
        var enforcedRulesHolder: EnforcedRulesHolder? = null
        if (!payUCheckoutProConfig.enforcePaymentList.isNullOrEmpty()) {
            enforcedRulesHolder = EnforcedRulesHolder(payUCheckoutProConfig.enforcePaymentList)
        }
        return enforcedRulesHolder?.let {
            // Chain the two handlers and let the first one resolve the state
            val firstHandler = it.firstHandler
            firstHandler.nextHandler = it.secondHandler
            it.secondHandler.nextHandler = null
            firstHandler.resolveState()
        }
    }
}
