/*
 * Implements the base API layer on top of the SDK request classes. Each operation fills the shared
 * payuBizparams and payUPaymentParams.additionalParams and wraps them in a request object. For
 * most calls it then hands that object to fetchParamValue, which either uses a hash already
 * present in additionalParams or asks PaymentUtils.generateHash to make one. Results reach the
 * caller through the listener passed into each call, while fetched data such as payment modes, the
 * lookup result and the checkout response live in PaymentModeProvider globals that reset clears.
 * makePayment decides whether the chosen option first needs another UI state or can be submitted,
 * and it parks the payment while a lookup is in progress. Image methods resolve logos through
 * AssetManager and forward each bitmap through the ImageForwardingCallback classes.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.graphics.Bitmap
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import com.payu.assetprovider.AssetManager
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.listeners.OnFetchPaymentOptionsListener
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
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.BaseCheckoutRequest
import com.payu.checkoutpro.models.CheckBalanceRequest
import com.payu.checkoutpro.models.ConfigFetchRequest
import com.payu.checkoutpro.models.DeleteSavedOptionRequest
import com.payu.checkoutpro.models.EmiDetailsRequest
import com.payu.checkoutpro.models.EnforcedStateResolver
import com.payu.checkoutpro.models.AdsInformationFetcher
import com.payu.checkoutpro.models.ExternalSdk
import com.payu.checkoutpro.models.IfscDetailsRequest
import com.payu.checkoutpro.models.OffersFetchRequest
import com.payu.checkoutpro.models.PaymentOptionsFetchRequest
import com.payu.checkoutpro.models.CardBinInfoRequest
import com.payu.checkoutpro.models.CheckoutDetailsRequest
import com.payu.checkoutpro.models.LookupApiRequest
import com.payu.checkoutpro.models.CheckoutProPaymentProcessor
import com.payu.checkoutpro.models.HashedCheckoutRequest
import com.payu.checkoutpro.models.ParamsCheckoutRequest
import com.payu.checkoutpro.models.OfferValidator
import com.payu.checkoutpro.models.PaymentEligibilityChecker
import com.payu.checkoutpro.utils.PaymentModeProvider
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Model.CheckoutFilter
import com.payu.india.Model.CustomerDetails
import com.payu.india.Model.GetCheckoutDetailsRequest
import com.payu.india.Model.GetTransactionDetails
import com.payu.india.Model.McpConversionBean
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.Usecase
import com.payu.india.Model.adsinformation.AdsImpressionApiRequest
import com.payu.india.Model.adsinformation.AdsPayUIdApiRequest
import com.payu.india.Payu.Payu
import com.payu.india.Tasks.FetchIFSCDetailsTask
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer
import java.util.Locale
import org.json.JSONObject

class PayUbizApiLayer : BaseApiLayer {

    /**
     * Set by the constructor and replaced on every connectListener call; image lookups, the
     * application context and the processors' apiLayer all use the current value.
     */
    var context: Activity
    var payUCheckoutProConfig: PayUCheckoutProConfig
    /**
     * Built once in the constructor from the payment params, then changed in place by later calls
     * (card token, card bin, phone, amount, offer fields), so a value written for one request
     * stays for every later request until it is overwritten.
     */
    internal val payuBizparams: PaymentParams
    /**
     * Stays null until connectListener runs; generateHash and several request constructors receive
     * whatever value is here at call time.
     */
    internal var baseTransactionListener: BaseTransactionListener? = null
    internal var v2BaseTransactionListener: V2BaseTransactionListener? = null
    /**
     * Holds the last EMI details request so that a second emiDetails call made while it is running
     * can redirect its listener.
     */
    private var emiDetailsTask: EmiDetailsRequest? = null
    /**
     * This class only reads the flag in emiDetails and clears it in reset; when it is true, cached
     * PaymentModeProvider.emiOptions are served without a request.
     */
    internal var isEligibleBinsApiResponseReceived = false
    internal var isEmiDetailsApiInProgress = false

    /**
     * When true, makePayment stores the model and toolbar instead of paying; resetMcpFlags clears
     * it, and this class never sets it to true.
     */
    internal var isLookupApiInProgress = false
    internal var isMakePaymentCalled = false
    /**
     * Parked payment and toolbar from a makePayment call that came while a lookup was running;
     * resetMcpFlags discards both.
     */
    internal var mcpPaymentModel: PaymentModel? = null
    internal var mcpToolbar: PayuToolbar? = null
    internal var checkoutAPICompleted = false
    internal var configAPICompleted = false

    /**
     * Uses a default PayUCheckoutProConfig when the caller gives none.
     */
    constructor(context: Activity, payUPaymentParams: PayUPaymentParams) : this(context, payUPaymentParams, PayUCheckoutProConfig()) {}

    /**
     * Besides filling the fields, this writes process-wide state: Payu's instance,
     * standingInstructionsMode (true exactly when payUSIParams is non-null) and
     * enforceIbiboParams. A second instance therefore overwrites these values for the first one.
     */
    constructor(context: Activity, payUPaymentParams: PayUPaymentParams, payUCheckoutProConfig: PayUCheckoutProConfig) : super(payUPaymentParams, payUCheckoutProConfig) {

        this.payUCheckoutProConfig = payUCheckoutProConfig
        this.context = context
        Payu.setInstance(context)
        PaymentModeProvider.standingInstructionsMode = payUPaymentParams.payUSIParams != null
        PaymentModeProvider.enforceIbiboParams = this.payUCheckoutProConfig.enforcePaymentList
        payuBizparams = PaymentUtils.createPaymentParams(payUPaymentParams, this.context)
    }

    // Uses a hash passed in additionalParams under the request's key, otherwise has one generated.
    fun fetchParamValue(baseCheckoutRequest: HashedCheckoutRequest) {
        var hashName: String? = null
        // Every request passed in must also be a BaseCheckoutRequest, otherwise this cast throws
        // ClassCastException.
        val paramKey = (baseCheckoutRequest as BaseCheckoutRequest).getParamKey()
        val additionalParams = payUPaymentParams!!.additionalParams
        if (additionalParams != null &&
            additionalParams.isNotEmpty() &&
            additionalParams.containsKey(paramKey)
        ) {
            // A non-String value under the key counts as absent. For example, with a key mapped to
            // the number 5 the code still calls generateHash, while a key mapped to the string
            // "abc" leads to executeWithHash("abc").
            val value = additionalParams[paramKey]
            hashName = if (value is String) {
                value
            } else {
                null
            }
        }
        // generateHash receives the request, so the request runs after its hash is produced; with
        // a supplied hash it runs right away with no hash generation.
        if (hashName == null) {
            PaymentUtils.generateHash(payUPaymentParams, baseTransactionListener, baseCheckoutRequest)
        } else {
            baseCheckoutRequest.executeWithHash(hashName)
        }
    }

    /**
     * Runs the request's offer validation step first, then generates a V2 hash only when the
     * factory's hash params for the request's key contain a "hashString" entry; otherwise it does
     * nothing further.
     */
    fun prepareHashedRequest(request: ParamsCheckoutRequest) {
        request.validateOffers2()
        val baseCheckoutRequest = request as BaseCheckoutRequest
        if (PaymentUtils.checkoutFactory.getHashParams(baseCheckoutRequest.getParamKey())["hashString"] != null) {
            EmiDetailsRequest.generateV2Hash(
                PaymentUtils.checkoutFactory.getHashParams(baseCheckoutRequest.getParamKey()),
                request
            )
        }
    }

    /**
     * Replaces both listeners and the Activity; requests built before this call keep the listener
     * values they were given.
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
     * Clears the EMI flags, the global payment-mode caches, the payment filter, the offer info and
     * all MCP state. It leaves emiDetailsTask and the shared payuBizparams fields unchanged.
     */
    override fun reset() {
        isEligibleBinsApiResponseReceived = false
        isEmiDetailsApiInProgress = false

        PaymentModeProvider.savedCardModes = null
        PaymentModeProvider.paymentModes = null
        PaymentModeProvider.payuResponse = null
        PaymentModeProvider.paymentFilter = null
        InternalConfig.offerInfo = null
        resetMcpFlags()
    }

    override fun deleteSavedOption(
        paymentOption: PaymentOption,
        onDeleteSavedOptionListener: OnDeleteSavedOptionListener
    ) {
        // Only card options are handled; for any other payment type nothing happens and the
        // listener is never called. Card options must be SavedCardOption instances or the cast
        // throws.
        if (paymentOption.paymentType === PaymentType.CARD) {
            val savedCardOption = paymentOption as SavedCardOption
            payuBizparams.setCardToken(savedCardOption.getCardToken())
            fetchParamValue(DeleteSavedOptionRequest(payuBizparams, onDeleteSavedOptionListener))
        }
    }

    /**
     * The lookup runs only when additionalParams holds a non-empty String under
     * "merchantAccessKey". Without one, the listener hides progress and is told the lookup step is
     * done, so the flow continues without MCP data.
     */
    override fun callLookupApi(cardOption: CardOption, onLookupApiListener: OnLookupApiListener) {
        var additionalParams = payUPaymentParams!!.additionalParams
        // When the payment params carry no map, an empty local map is used for the key check, and
        // the empty access key written below goes only into that local map.
        if (additionalParams == null || additionalParams.isEmpty()) {
            additionalParams = HashMap()
        }
        val merchantAccessKey: String
        val ANDROID_CURRENCY = "INR"
        val merchantAccessKeyKey = "merchantAccessKey"
        if (additionalParams[merchantAccessKeyKey] is String) {
            merchantAccessKey = additionalParams[merchantAccessKeyKey] as String
        } else {
            merchantAccessKey = ""
            additionalParams[merchantAccessKeyKey] = merchantAccessKey
        }
        // Clears any earlier lookup result and parked payment before a new lookup, so makePayment
        // never uses MCP data from a previous card.
        resetMcpFlags()
        if (ANDROID_CURRENCY.isNotEmpty() && merchantAccessKey.isNotEmpty()) {
            val apiLayer = SdkUiInitializer.apiLayer
            // The amount comes from SdkUiInitializer.apiLayer rather than this instance, and
            // cardBinInfo must be set on the card option or the !! throws.
            val amount = apiLayer?.payUPaymentParams?.amount?.toDoubleOrNull()
            // Example: amount "100.00" with an additionalCharge of 2.5 gives 102.5, and
            // lookup_post_data becomes "INR" followed by the epoch millis and then "102.5".
            val amountFinal = if (amount != null) amount + cardOption.cardBinInfo!!.additionalCharge else null
            // The same epochTime string goes into both lookup_post_data and LookupApiRequest, so
            // the hashed data and the request carry the same time value.
            val epochTime: String = System.currentTimeMillis().toString()
            payUPaymentParams!!.additionalParams?.put(
                "lookup_post_data",
                ANDROID_CURRENCY + epochTime + amountFinal
            )
            fetchParamValue(
                LookupApiRequest(
                    payuBizparams,
                    baseTransactionListener,
                    this, epochTime, cardOption, merchantAccessKey, ANDROID_CURRENCY, onLookupApiListener
                )
            )
        } else {
            onLookupApiListener.showProgressDialog(false)
            onLookupApiListener.onLookupApiCalled()
        }
    }

    override fun fetchIFSCDetails(ifscCode: String, onIFSCDetailsListener: OnIFSCDetailsListener) {
        val ifscDetailsRequest = IfscDetailsRequest(ifscCode, onIFSCDetailsListener)
        // Progress is shown before the task starts; an exception thrown while starting it is
        // reported through the request's onError, the same object the task reports to.
        onIFSCDetailsListener.showProgressDialog(true)
        try {
            FetchIFSCDetailsTask(ifscDetailsRequest).execute(ifscCode)
        } catch (exception: Exception) {
            ifscDetailsRequest.onError(exception.message)
        }
    }

    override fun fetchPaymentOptions(
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    ) {
        // The payment filter is overwritten on every call: it becomes the SodexoSourceId value
        // when that value is non-blank and an empty string otherwise.
        var sodexoSourceId = ""
        val additionalParams = payUPaymentParams!!.additionalParams
        if (additionalParams != null && additionalParams.containsKey("SodexoSourceId") && additionalParams["SodexoSourceId"]?.toString()?.isNotBlank() == true) {
            sodexoSourceId = additionalParams["SodexoSourceId"]?.toString() ?: ""
        }
        PaymentModeProvider.paymentFilter = sodexoSourceId
        fetchParamValue(
            PaymentOptionsFetchRequest(
                payuBizparams, onFetchPaymentOptionsListener,
                this
            )
        )
    }

    /**
     * Chooses between loading another UI state and submitting. A non-null paymentFlowState sends
     * the model to loadNextState, and null submits it. The model comes back here with its new
     * state, and that state decides whether the step is already done.
     */
    override fun makePayment(paymentModel: PaymentModel, toolbar: PayuToolbar) {
        isMakePaymentCalled = true
        if (!isLookupApiInProgress) {
            var paymentFlowState: PaymentFlowState? = null
            val paymentOption = paymentModel.paymentOption
            // otherParams must be a HashMap and bankCode a String or null, or the cast on the next
            // line throws.
            val otherParams = paymentOption?.otherParams as? HashMap<String, Any?>
            val bankCode = PaymentUtils.getMapValue("bankCode", otherParams) as String?
            if ((bankCode != null && bankCode.equals("OLAM", ignoreCase = true) && PaymentUtils.isClassAvailable(
                    ExternalSdk.OLAMONEY.className
                )) || bankCode.equals("TWID", ignoreCase = true)
            ) {
                val paymentState = paymentModel.paymentFlowState?.paymentState
                if (paymentState !== PaymentState.INIT) {
                    paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = PaymentState.PHONE
                }
            } else if (bankCode != null && bankCode.equals(
                    "upi",
                    ignoreCase = true
                ) && PaymentUtils.isClassAvailable(ExternalSdk.UPI.className)
            ) {
                val paymentState = paymentModel.paymentFlowState?.paymentState
                // UPI bank codes go to VPA entry unless the flow is already in a collect step
                // (ACCEPT_COLLECT or VERIFY_COLLECT), in which case the payment is submitted.
                if (paymentState !== PaymentState.ACCEPT_COLLECT && paymentState !== PaymentState.VERIFY_COLLECT) {
                    paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = PaymentState.VPA
                }
            } else if (bankCode != null && bankCode.endsWith("ENCC")) {
                val paymentState = paymentModel.paymentFlowState?.paymentState
                if (paymentState !== PaymentState.NBFORM) {
                    paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = PaymentState.NBFORM
                }
            } else {
                // MCP check: it applies only to card options when a lookup result is stored in
                // PaymentModeProvider.
                val lookupDetails = PaymentModeProvider.lookupDetails
                if (paymentOption is CardOption && lookupDetails != null) {
                    var foundCard = false
                    val lookupDetailsSupportedCardSchemes = lookupDetails.supportedCardSchemes
                    val cardScheme = (paymentModel.paymentOption as CardOption).cardBinInfo
                    if (lookupDetailsSupportedCardSchemes != null &&
                        lookupDetailsSupportedCardSchemes.isNotEmpty() &&
                        cardScheme != null
                    ) {
                        // A card matches only if it is not domestic and its scheme name equals one
                        // of the supported schemes, ignoring case. Example: with supported
                        // ["VISA"], a non-domestic VISA card matches and a domestic one does not.
                        for (anImportantCard in lookupDetailsSupportedCardSchemes) {
                            if (!cardScheme.isDomestic && anImportantCard.equals(
                                    cardScheme.cardScheme?.name, ignoreCase = true
                                )
                            ) {
                                foundCard = true
                                break
                            }
                        }
                    }
                    // For a matching card with conversion offers this path always ends here and
                    // skips the EMI logic. A model already in the MCP state is submitted; any
                    // other model gets one option per offer and moves to MCP.
                    if (foundCard && !PaymentModeProvider.lookupDetails?.mcpConversionBeans.isNullOrEmpty()) {
                        if (paymentModel.paymentFlowState?.paymentState === PaymentState.MCP) {
                            paymentFlowState = null
                        } else {
                            val mcpConversionBeanDetails: List<McpConversionBean>? =
                                PaymentModeProvider.lookupDetails?.mcpConversionBeans
                            var paymentOptions: ArrayList<PaymentOption?>? = null
                            if (null != mcpConversionBeanDetails && mcpConversionBeanDetails.isNotEmpty()) {
                                paymentOptions = ArrayList()
                                for (mcpConversionBean in mcpConversionBeanDetails) {
                                    // Each conversion bean gives one copy of the card carrying
                                    // that bean's lookupId, offerAmount and offerCurrency. For
                                    // saved cards the token is copied onto each copy. Two beans
                                    // yield a two-entry paymentOptionList.
                                    if (paymentModel.paymentOption is SavedCardOption) {
                                        val savedCardOption = PaymentUtils.fillCardOption(
                                            SavedCardOption(), paymentModel.paymentOption as CardOption,
                                            mcpConversionBean.lookupId,
                                            mcpConversionBean.offerAmount,
                                            mcpConversionBean.offerCurrency
                                        ) as SavedCardOption
                                        savedCardOption.setCardToken((paymentModel.paymentOption as SavedCardOption).getCardToken())
                                        paymentOptions.add(savedCardOption)
                                    } else {
                                        paymentOptions.add(
                                            PaymentUtils.fillCardOption(
                                                CardOption(),
                                                paymentModel.paymentOption as CardOption,
                                                mcpConversionBean.lookupId,
                                                mcpConversionBean.offerAmount,
                                                mcpConversionBean.offerCurrency
                                            )
                                        )
                                    }
                                }
                            }
                            paymentModel.paymentOptionList = paymentOptions
                            paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = PaymentState.MCP
                        }
                        finishMakePayment(paymentModel, toolbar, paymentFlowState)
                        return
                    }
                }
                // EMI options that are already in an OTP or tele-verify state keep a null flow
                // state and are submitted.
                if (paymentOption is EMIOption) {
                    val paymentState = paymentModel.paymentFlowState?.paymentState
                    if (paymentState !== PaymentState.MANDATORY_OTP_PARAMS
                        && paymentState !== PaymentState.OTP_INPUTS
                        && paymentState !== PaymentState.TELE_VERIFY
                        && paymentState !== PaymentState.POST_TELE_VERIFY
                        && paymentState !== PaymentState.TELE_VERIFY_SUBMIT_CANCEL
                    ) {
                        if (bankCode != null) {
                            // The bank option list is set for every non-null bank code, including
                            // LAZYPAY, which is then submitted without an input state.
                            paymentModel.paymentOptionList = PaymentUtils.getEmiBankOptions(paymentOption)
                            if (bankCode.equals("LAZYPAY", ignoreCase = true)) {
                                paymentFlowState = null
                            } else {
                                val emiType: EmiType? = (paymentModel.paymentOption as EMIOption).emiType
                                // For mobile EMI, bank codes starting with AXISD or ICICID ask for
                                // full card details and all others ask only for the card number.
                                if (emiType === EmiType.MOBILE) {
                                    if (bankCode.startsWith("AXISD") || bankCode.startsWith("ICICID")) {
                                        paymentFlowState = PaymentFlowState()
                                        paymentFlowState.paymentState = PaymentState.MOBILE_FULL_CARD_DETAILS
                                    } else {
                                        paymentFlowState = PaymentFlowState()
                                        paymentFlowState.paymentState = PaymentState.MOBILE_CARD_NUMBER
                                    }
                                } else if (emiType === EmiType.DEBIT_CARD) {
                                    // For debit-card EMI, BAJFIN codes ask only for the card
                                    // number and ZEST codes only for the mobile number; any other
                                    // code, and any other EMI type, asks for full card details.
                                    if (bankCode.startsWith("BAJFIN")) {
                                        paymentFlowState = PaymentFlowState()
                                        paymentFlowState.paymentState = PaymentState.ONLY_CARD_NUMBER
                                    } else if (bankCode.startsWith("ZEST")) {
                                        paymentFlowState = PaymentFlowState()
                                        paymentFlowState.paymentState = PaymentState.ONLY_MOBILE_NUMBER
                                    } else {
                                        paymentFlowState = PaymentFlowState()
                                        paymentFlowState.paymentState = PaymentState.FULL_CARD_DETAILS
                                    }
                                } else {
                                    paymentFlowState = PaymentFlowState()
                                    paymentFlowState.paymentState = PaymentState.FULL_CARD_DETAILS
                                }
                            }
                        } else {
                            paymentFlowState = null
                        }
                    }
                }
            }
            // Options that match none of the branches above keep a null state and are submitted
            // directly.
            finishMakePayment(paymentModel, toolbar, paymentFlowState)
        } else {
            // While a lookup is running, the payment is not submitted here; the model and toolbar
            // are stored in the MCP fields and progress is shown.
            baseTransactionListener?.showProgressDialog(true)
            mcpPaymentModel = paymentModel
            mcpToolbar = toolbar
        }
    }

    /**
     * A null state builds a payment processor and sends it through fetchParamValue; a non-null
     * state is stored on the model and handed to the transaction listener as the next screen.
     */
    private fun finishMakePayment(
        paymentModel: PaymentModel, toolbar: PayuToolbar,
        paymentFlowState: PaymentFlowState?
    ) {
        if (paymentFlowState == null) {
            val checkoutProPaymentProcessor =
                CheckoutProPaymentProcessor(payuBizparams, baseTransactionListener, this)
            checkoutProPaymentProcessor.apiLayer = context
            checkoutProPaymentProcessor.paymentType = paymentModel.paymentOption?.paymentType
            checkoutProPaymentProcessor.paymentOption = paymentModel.paymentOption
            val phone = paymentModel.paymentOption?.phoneNumber
            // The phone is copied only for EMI and UPI options with a non-empty number; in every
            // other case payuBizparams keeps whatever phone it already had.
            if (paymentModel.paymentOption != null && (paymentModel.paymentOption is EMIOption ||
                        paymentModel.paymentOption is UPIOption) &&
                !phone.isNullOrEmpty()
            ) {
                payuBizparams.setPhone(phone)
            }
            // The toolbar reaches the processor only when showCbToolbar is enabled in the config.
            if (payUCheckoutProConfig.showCbToolbar) {
                checkoutProPaymentProcessor.toolbar = toolbar
            }
            // With standing-instruction params, UPI payments are flagged through isUPISI in
            // additionalParams.
            if (payUPaymentParams!!.payUSIParams != null &&
                (paymentModel.paymentOption?.paymentType
                        === PaymentType.UPI)
            ) {
                payUPaymentParams!!.additionalParams?.put("isUPISI", true)
            }
            // With standing-instruction params, net banking payments change the shared amount to
            // "0.0" and record that same value as enach_amount. For example, an amount of "500" is
            // sent as "0.0", and later calls that read payuBizparams.amount also see "0.0".
            if (payUPaymentParams!!.payUSIParams != null &&
                (paymentModel.paymentOption?.paymentType
                        === PaymentType.NB)
            ) {
                payuBizparams.setAmount("0.0")
                payUPaymentParams!!.additionalParams?.put(
                    "enach_amount",
                    payuBizparams.amount
                )
            }
            fetchParamValue(checkoutProPaymentProcessor)
        } else {
            paymentModel.paymentFlowState = paymentFlowState
            baseTransactionListener?.loadNextState(paymentModel)
        }
    }

    /**
     * Discards the global lookup result and any parked payment. reset, callLookupApi and non-local
     * card bin requests all call this, so MCP data never outlives the card it was fetched for.
     */
    fun resetMcpFlags() {
        PaymentModeProvider.lookupDetails = null
        isLookupApiInProgress = false
        isMakePaymentCalled = false
        mcpPaymentModel = null
        mcpToolbar = null
    }

    /**
     * BINs with the 6375 prefix are answered locally as the SODEXO scheme from the cached payment
     * response, and the listener is called before this method returns; every other BIN goes
     * through a remote CardBinInfoRequest.
     */
    override fun getCardBinInfo(cardBin: String, onCardBinInfoListener: OnCardBinInfoListener) {
        // The prefix must be followed by at least one digit: "637513" matches, while "6375" alone
        // and "4111" both go to the remote request.
        if (cardBin.matches("^6375[\\d]+".toRegex())) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.cardScheme = CardScheme.SODEXO
            // With no cached response or meal-card list, additionalCharge stays at CardBinInfo's
            // own default.
            if (PaymentModeProvider.payuResponse != null && null != PaymentModeProvider.payuResponse?.mealCard) {
                val aMealCardList = PaymentModeProvider.payuResponse?.mealCard
                var bankCode = "SODEXO"
                var additionalCharge = 0.0
                @Suppress("SENSELESS_COMPARISON")
                if (null != aMealCardList && aMealCardList.isNotEmpty() && bankCode.isNotEmpty()) {
                    // Every SODEXO entry is checked with no break, so the last one that parses
                    // wins. Each charge is rounded to two places through String.format, e.g.
                    // "2.456" becomes 2.46. An entry whose charge fails to parse is skipped and
                    // leaves the earlier value.
                    for (amount in aMealCardList) {
                        if (amount.bankCode.equals(bankCode, ignoreCase = true)) {
                            try {
                                additionalCharge = String.format(
                                    "%.2f",
                                    amount.additionalCharge.toDouble()
                                ).toDouble()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
                cardBinInfo.additionalCharge = additionalCharge
            }
            // gst is set only when the tax value parses as a number; otherwise CardBinInfo's
            // default stays.
            val mealCardTaxValue = PaymentModeProvider.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()
            if (mealCardTaxValue != null) {
                cardBinInfo.gst = mealCardTaxValue
            }
            // The bank counts as down if any SODEXO meal-card entry reports it down, and as up
            // otherwise, including when there is no cached response.
            cardBinInfo.isBankDown = false
            if (PaymentModeProvider.payuResponse != null && null != PaymentModeProvider.payuResponse?.mealCard && PaymentModeProvider.payuResponse!!.mealCard.isNotEmpty()) {
                val aMealCardList = PaymentModeProvider.payuResponse!!.mealCard
                for (amount in aMealCardList) {
                    if (amount.bankCode
                            .equals("SODEXO", ignoreCase = true) && amount.isBankDown
                    ) {
                        cardBinInfo.isBankDown = true
                        break
                    }
                }
            }
            onCardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            // Remote path: it writes var1 "1" into additionalParams, clears MCP state, stores the
            // BIN in the shared params, and tells the request whether standing-instruction params
            // are present.
            payUPaymentParams!!.additionalParams?.put("var1", "1")
            resetMcpFlags()
            payuBizparams.setCardBin(cardBin)
            fetchParamValue(
                CardBinInfoRequest(
                    context.applicationContext,
                    payuBizparams,
                    onCardBinInfoListener,
                    payUPaymentParams!!.payUSIParams != null
                )
            )
        }
    }

    /**
     * Synchronized on this instance, so two callers never interleave the three listener calls. The
     * lists come straight from PaymentModeProvider and are null before a fetch or after reset.
     */
    @Synchronized
    fun showQuickOption(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        onFetchPaymentOptionsListener.onQuickOptionsFetched(PaymentModeProvider.savedCardModes, false)
        onFetchPaymentOptionsListener.onMoreOptionsFetched(PaymentModeProvider.paymentModes)
        onFetchPaymentOptionsListener.showProgressDialog(false)
    }

    fun fetchCheckoutDetails(
        payuResponse: PayuResponse,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    ) {
        // The request asks for customer eligibility, down status, additional charges, extended
        // payment details, tax specification and merchant details in one call.
        val usecase = Usecase.Builder()
            .setCheckCustomerEligibility(true)
            .shouldCheckDownStatus(true)
            .shouldGetAdditionalCharges(true)
            .shouldGetExtendedPaymentDetails(true)
            .shouldGetTaxSpecification(true)
            .shouldGetMerchantDetails(true).build()
        // The amount is parsed from payuBizparams.amount, so a non-numeric amount throws
        // NumberFormatException here; after a standing-instruction net-banking payment it is
        // "0.0".
        val transactionDetails =
            GetTransactionDetails.Builder().setAmount(payuBizparams.amount.toDouble()).build()
        val customerDetails =
            CustomerDetails.Builder().setMobile(payUPaymentParams!!.phone).build()
        val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder().setUsecase(usecase)
            .setCustomerDetails(customerDetails)
            .setTransactionDetails(transactionDetails).build()
        // The same JSON string is stored under get_checkout_details_var1 and passed to the
        // request, so both carry the same payload.
        val v1 = getCheckoutDetailsRequest.prepareJSON()
        payUPaymentParams!!.additionalParams?.put("get_checkout_details_var1", v1)
        fetchParamValue(
            CheckoutDetailsRequest(
                payuResponse,
                this, payuBizparams, v1, onFetchPaymentOptionsListener
            )
        )
    }

    fun checkBalanceForSodexoApiObject(
        payuResponse: PayuResponse,
        onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener
    ) {

        val additionalParams = payUPaymentParams!!.additionalParams
        // A balance check runs only when the response marks SODEXO as available and a non-blank
        // SodexoSourceId is configured; otherwise nothing happens and the listener is not called.
        if (payuResponse.isSodexoAvailable && additionalParams != null && additionalParams.containsKey("SodexoSourceId") && additionalParams["SodexoSourceId"].toString()
                .isNotBlank()
        ) {
            getBalanceFromSodexo(onFetchPaymentOptionsListener)
        }
    }

    override fun getBalanceFromSodexo(onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener) {
        // Builds a one-field JSON body with the source id and stores it under check_balance_var1,
        // and passes that same string to the request.
        val jsonObject = JSONObject()
        jsonObject.put(
            "sodexoSourceId",
            payUPaymentParams!!.additionalParams?.get("SodexoSourceId").toString()
        )
        val postData = jsonObject.toString()
        payUPaymentParams!!.additionalParams?.put("check_balance_var1", postData)
        fetchParamValue(
            CheckBalanceRequest(
                payuBizparams,
                onFetchPaymentOptionsListener, postData, this
            )
        )
    }

    override fun fetchOfferDetails(fetchOffersDetailsListener: OnFetchOffersDetailsListener) {
        fetchParamValue(
            OffersFetchRequest(
                payuBizparams, payUPaymentParams,
                fetchOffersDetailsListener
            )
        )
    }

    override fun validateOfferDetails(
        category: String,
        cardNumber: String?,
        paymentCode: String?,
        cardToken: String?,
        validateOfferListener: OnValidateOfferListener
    ) {
        // These fields are overwritten on the shared params on every call, including the card
        // token that deleteSavedOption may have set, and they stay for later requests.
        payuBizparams.setOfferKey(InternalConfig.offerInfo?.offerKey)
        payuBizparams.setCategory(category)
        payuBizparams.setCardNumber(cardNumber)
        payuBizparams.setPaymentCode(paymentCode)
        payuBizparams.setCardToken(cardToken)
        fetchParamValue(
            OfferValidator(
                payuBizparams, payUPaymentParams,
                validateOfferListener
            )
        )
    }

    override fun fetchAdsInformation(onFetchAdsInformationListener: OnFetchAdsInformationListener) {
        // Runs only when payments are enabled in PaymentModeProvider; otherwise the listener is
        // never called. No hash is involved.
        if (PaymentModeProvider.paymentEnabled) {
            AdsInformationFetcher(
                payuBizparams, payUPaymentParams,
                onFetchAdsInformationListener
            ).execute()
        }
    }

    override fun saveAdsImpression(requestId: String) {
        val payuConfig = PayuConfig()
        // The environment number follows PaymentModeProvider.defaultAvailable; the impression is
        // always sent as a "click" event, and no listener learns the outcome.
        if (PaymentModeProvider.defaultAvailable) {
            payuConfig.setEnvironment(0)
        } else {
            payuConfig.setEnvironment(2)
        }
        val adsImpressionApiRequest = AdsImpressionApiRequest.Builder().setEvent("click")
            .setRequestId(requestId).build()
        V2ApiTask(payuBizparams.key, payuConfig).postAdsImpressionEvent(adsImpressionApiRequest)
    }

    override fun getBitmapImageFormURL(imageURL: String, onFetchImageListener: OnFetchImageListener) {
        AssetManager.getInstance(context)
            .getBitmapFromURL(imageURL, ImageForwardingCallbackOne(onFetchImageListener))
    }

    override fun updateAdsPayUId(adsPayuIdDetailsModel: AdsPayuIdDetailsModel) {
        val payuConfig = PayuConfig()
        // Same environment choice as saveAdsImpression; the request carries the model's PayU id,
        // request id and source, and reports to no listener.
        if (PaymentModeProvider.defaultAvailable) {
            payuConfig.setEnvironment(0)
        } else {
            payuConfig.setEnvironment(2)
        }
        val adsPayUIdApiRequest = AdsPayUIdApiRequest.Builder()
            .setPayUID(adsPayuIdDetailsModel.payuId)
            .setRequestId(adsPayuIdDetailsModel.requestID).setSource(adsPayuIdDetailsModel.source)
            .build()
        V2ApiTask(payuBizparams.key, payuConfig).updateAdsPayUId(adsPayUIdApiRequest)
    }

    /**
     * Prepares type-specific data in additionalParams and then calls generateHash directly with an
     * eligibility checker, so a hash supplied in additionalParams is not used here. Types other
     * than wallet, UPI and EMI go straight to hashing with no extra data.
     */
    override fun verifyEligibilityAPI(
        paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener
    ) {
        var v1: String? = null
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {
                val walletOption = paymentOption as WalletOption
                // The wallet phone also overwrites the shared params phone. If additionalParams is
                // null, no eligibility payload is stored.
                payuBizparams.setPhone(walletOption.phoneNumber)
                val accessOlamParams = payUPaymentParams!!.additionalParams
                if (accessOlamParams != null) accessOlamParams["get_eligible_payment_options"] =
                    if (payuBizparams != null) {
                        val jsonObject = JSONObject()
                        jsonObject.put("amount", payuBizparams.amount)
                        jsonObject.put("txnid", payuBizparams.txnId)
                        // The phone is trimmed of leading and trailing characters up to the space
                        // character, including control characters, before it goes into the JSON.
                        jsonObject.put("mobile_number", payuBizparams.phone.toString().trim { it <= ' ' })
                        jsonObject.put("first_name", payuBizparams.firstName)
                        jsonObject.put("bankCode", "OLAM")
                        jsonObject.put("email", "")
                        jsonObject.put("last_name", "")
                        jsonObject.toString()
                    } else {
                        ""
                    }
            }

            PaymentType.UPI -> {
                val upiOption = paymentOption as UPIOption
                // In standing-instruction mode a VPA without a recognised handle fails at once:
                // the listener gets a false status and no request is made.
                if (!PaymentUtils.endsWithUpiHandle(upiOption.vpa) && PaymentModeProvider.standingInstructionsMode) {
                    val apiResponse = ApiResponse()
                    apiResponse.status = java.lang.Boolean.FALSE
                    verifyServiceListener.eligibilityDetails(apiResponse)
                    return
                } else {
                    payUPaymentParams!!.additionalParams?.put("validateVPA", upiOption.vpa)
                }
            }

            PaymentType.EMI -> {
                val emiOption = paymentOption as EMIOption
                // otherParams must be a HashMap with String values for subType and emiCode, or the
                // casts throw.
                val subType = PaymentUtils.getMapValue("subType", emiOption.otherParams as? HashMap<String, Any?>) as String?
                val emiCode = PaymentUtils.getMapValue("emiCode", emiOption.otherParams as? HashMap<String, Any?>) as String?
                val usecase = Usecase.Builder().shouldGetTaxSpecification(true)
                    .setCheckCustomerEligibility(true).build()
                val customerDetails =
                    CustomerDetails.Builder().setMobile(emiOption.phoneNumber).build()
                val checkoutFilter = CheckoutFilter.Builder().setPaymentOptionName("emi")
                    .setPaymentOptionType(subType).setPaymentOptionValue(emiCode).build()
                val transactionDetails =
                    GetTransactionDetails.Builder().setAmount(payuBizparams.amount.toDouble())
                        .build()
                val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
                    .setUsecase(usecase)
                    .setCustomerDetails(customerDetails).setCheckoutFilter(checkoutFilter)
                    .setTransactionDetails(transactionDetails).build()
                // The eligibility JSON goes both into additionalParams and to the checker as v1.
                v1 = getCheckoutDetailsRequest.prepareJSON()
                payUPaymentParams!!.additionalParams?.put("check_eligibility_var1", v1)
            }

            else -> {}
        }
        val paymentEligibilityChecker = PaymentEligibilityChecker(
            paymentOption,
            this, v1, verifyServiceListener
        )
        paymentEligibilityChecker.apiLayer = context
        PaymentUtils.generateHash(
            payUPaymentParams,
            baseTransactionListener, paymentEligibilityChecker
        )
    }

    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
        // There are three cases: serve cached options (nothing is sent if options or listener are
        // null), attach the new listener to the running request, which replaces the previous
        // caller's listener, or start a new request and keep it in emiDetailsTask.
        if (isEligibleBinsApiResponseReceived) {
            val emiOptions = PaymentModeProvider.emiOptions
            if (emiOptions != null && emiDetailsListener != null) {
                emiDetailsListener.emiDetailsReceived(emiOptions)
            }
        } else if (isEmiDetailsApiInProgress) {
            emiDetailsListener?.showProgressDialog(true)
            emiDetailsTask?.emiDetailsListener = emiDetailsListener
        } else {
            val emiDetailsRequest = EmiDetailsRequest(payuBizparams, emiDetailsListener, this)
            emiDetailsTask = emiDetailsRequest
            fetchParamValue(emiDetailsRequest)
        }
    }

    override fun getImageForPaymentOption(
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener
    ) {
        // Precedence is the image key first, then the card scheme, then the payment type; keys and
        // bank names are lowercased with the default locale before lookup.
        if (imageParam.imageKey != null) {
            AssetManager.getInstance(context).get(
                imageParam.imageKey!!.lowercase(Locale.getDefault()),
                imageParam.defaultDrawable, ImageForwardingCallbackTwo(onFetchImageListener)
            )
        } else if (imageParam.isCardScheme) {
            // The payment option must be a CardOption whose bin info has a scheme, or the cast or
            // !! throws.
            val cardType: String? =
                (imageParam.paymentOption as CardOption).cardBinInfo?.cardScheme?.name
            AssetManager.getInstance(context)
                .get(
                    cardType!!.lowercase(Locale.getDefault()), imageParam.defaultDrawable,
                    ImageForwardingCallbackThree(onFetchImageListener)
                )
        } else {
            when (imageParam.paymentOption.paymentType) {
                PaymentType.EMI -> {
                    val bankShortName =
                        (imageParam.paymentOption as EMIOption).bankShortName.lowercase(
                            Locale.getDefault()
                        )
                    AssetManager.getInstance(context).get(
                        bankShortName,
                        imageParam.defaultDrawable, ImageForwardingCallbackFive(onFetchImageListener)
                    )
                }

                PaymentType.UPI_INTENT -> {
                    val upiOption = imageParam.paymentOption as UPIOption
                    if (context == null) return
                    // When otherParams has isL1Option and a String upiAppName, the app name is
                    // used as the asset key unchanged. Otherwise the installed app's icon is
                    // loaded, with the default drawable as fallback if that fails, for example
                    // when the package is not installed.
                    val intentMap = imageParam.paymentOption.otherParams as? HashMap<*, *>
                    val name = intentMap?.get("upiAppName")
                    if (intentMap != null && intentMap.containsKey("isL1Option") && intentMap.containsKey(
                            "upiAppName"
                        ) && name is String
                    ) {
                        AssetManager.getInstance(context)
                            .get(
                                intentMap["upiAppName"] as String,
                                imageParam.defaultDrawable, ImageForwardingCallbackFour(onFetchImageListener)
                            )
                    } else {
                        var bitmap: Bitmap? = null
                        try {
                            if (context.applicationContext != null) {
                                bitmap =
                                    context.applicationContext.packageManager.getApplicationIcon(
                                        upiOption.packageName
                                    ).toBitmap()
                            }
                        } catch (e: Exception) {
                            val drawable = AppCompatResources.getDrawable(
                                context,
                                imageParam.defaultDrawable
                            )
                            bitmap = drawable?.toBitmap()
                        }
                        // If neither the icon nor the fallback drawable produces a bitmap, the
                        // listener is never called.
                        if (bitmap != null) onFetchImageListener.onImageGenerated(bitmap)
                    }
                }

                else -> {
                    // For the remaining types the image key is a String bankCode in otherParams;
                    // without one the listener gets no callback.
                    val param = imageParam.paymentOption.otherParams as? HashMap<*, *>
                    val bankCodeValue = param?.get("bankCode")
                    if (param != null && param.containsKey("bankCode") && bankCodeValue is String) {
                        setPaymentInstrumentImage(
                            param["bankCode"] as String,
                            imageParam, onFetchImageListener
                        )
                    }
                }
            }
        }
    }

    /**
     * Looks up the lowercased bank name, so "HDFC" and "hdfc" resolve to the same asset.
     */
    fun setPaymentInstrumentImage(
        bankName: String,
        imageParam: ImageParam, onFetchImageListener: OnFetchImageListener
    ) {
        AssetManager.getInstance(context)
            .get(
                bankName.lowercase(Locale.getDefault()),
                imageParam.defaultDrawable, ImageForwardingCallbackSix(onFetchImageListener)
            )
    }

    /**
     * Returns null whenever enforcePaymentList is null or empty; otherwise a new resolver is built
     * on every read, so each access returns a freshly built state.
     */
    override val enforcedState: PaymentState?
        get() {
            var enforcedStateResolver: EnforcedStateResolver? = null
            if (!payUCheckoutProConfig.enforcePaymentList.isNullOrEmpty()) {
                enforcedStateResolver =
                    EnforcedStateResolver(payUCheckoutProConfig.enforcePaymentList)
            }
            if (enforcedStateResolver == null) return null
            // Links the resolver's two builders into a chain ending after the second one.
            val stateBuilder = enforcedStateResolver.stateBuilder
            val nextStateBuilder = enforcedStateResolver.nextStateBuilder
            stateBuilder.next = nextStateBuilder
            nextStateBuilder.next = null
            return stateBuilder.build()
        }

    /**
     * Sends the config request through fetchParamValue, so a hash in additionalParams under its
     * key is used when present.
     */
    override fun fetchConfig() {
        fetchParamValue(ConfigFetchRequest(payuBizparams, this))
    }
}
