/*
 * Connects the checkout screens to the PayU payment back end. Each overridden BaseApiLayer call
 * either answers from cached state or builds a request task and passes it to one of three runners:
 * runPaymentTask sends a HashApiRequest through CheckoutUtils2.requestHash, runApiTask stores the
 * merchant listener on CheckoutUtils2 and calls prepareRequest on the caller's thread, and
 * runOnMainThread posts prepareRequest to the main looper. Shared state lives in static holders:
 * PaymentModeBuilder keeps fetched options and lookup details, ResponseCallbackHolder caches
 * responses with their listeners, and InternalConfig keeps offer, enforcement and device flags.
 * updatePaymentState uses getPaymentState to either open another screen or fill payuBizparams and
 * ask the merchant for a hash before paying. reset and resetApiResponseRepo clear those holders
 * between checkouts.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.payu.assetprovider.AssetManager
import com.payu.base.listeners.BaseApiListener
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.listeners.EmiCalculationListener
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.listeners.OnFetchGaidListener
import com.payu.base.listeners.OnFetchImageListener
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.listeners.OnLookupApiListener
import com.payu.base.listeners.OnValidateOfferListener
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.listeners.VerifyServiceListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BinBaseDetails
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.DeviceIdRequestModel
import com.payu.base.models.DrawableType
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.FetchOfferDetails
import com.payu.base.models.GlobalVaultAPIsCommand
import com.payu.base.models.ImageDetails
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuToolbar
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SetMPinResponse
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.VariableDynamics
import com.payu.base.models.WalletOption
import com.payu.base.models.calculateEmi.CalculateEmiRequest
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.BalanceCheckUseCase
import com.payu.checkoutpro.models.BaseHashApi
import com.payu.checkoutpro.models.BinBaseDetailsTask
import com.payu.checkoutpro.models.CheckoutDetailsApiCall
import com.payu.checkoutpro.models.DeviceIdApi
import com.payu.checkoutpro.models.EligibilityRequest
import com.payu.checkoutpro.models.EligibleEmiBinsApi
import com.payu.checkoutpro.models.EmiCalculationTask
import com.payu.checkoutpro.models.FetchConvFeeHandler
import com.payu.checkoutpro.models.FetchOfferDetailsTask
import com.payu.checkoutpro.models.HashApiRequest
import com.payu.checkoutpro.models.GlobalVaultResendOtp
import com.payu.checkoutpro.models.IfscDetailsFetcher
import com.payu.checkoutpro.models.McpLookupHandler
import com.payu.checkoutpro.models.OfferApiHolder
import com.payu.checkoutpro.models.PayUPaymentRouter
import com.payu.checkoutpro.models.QuickPayUseCase
import com.payu.checkoutpro.models.SdkConfigApi
import com.payu.checkoutpro.models.SendOtpUseCase
import com.payu.checkoutpro.models.SendSignInOtpTask
import com.payu.checkoutpro.models.SetMPinApi
import com.payu.checkoutpro.models.ValidateOfferApi
import com.payu.checkoutpro.models.VerifyPaymentHandler
import com.payu.checkoutpro.models.VerifySignInOtpTask
import com.payu.checkoutpro.utils.CheckoutUtils
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.checkoutpro.utils.PayUCheckoutProConstants
import com.payu.checkoutpro.utils.ResponseCallbackHolder
import com.payu.checkoutpro.utils.SecureConfigStore
import com.payu.custombrowser.CBFragment
import com.payu.india.Model.CheckoutFilter
import com.payu.india.Model.CustomerDetails
import com.payu.india.Model.GetCheckoutDetailsRequest
import com.payu.india.Model.GetTransactionDetails
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.Usecase
import com.payu.india.Payu.Payu
import com.payu.otpassist.OtpAssistFragment
import com.payu.paymentparamhelper.OlwParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.managers.OfferFilterManager
import com.payu.ui.model.utils.Utils
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment
import org.json.JSONObject
import java.util.Locale
import java.util.concurrent.Executors
import com.payu.checkoutpro.factory.PayUHashBuilder

/**
 * Keeps the merchant's PayUPaymentParams (through BaseApiLayer) and a PaymentParams built once in
 * init, plus mutable flags for EMI, MCP lookup and quick-pay work. The activity and the
 * transaction listener can be swapped later through connectListener. Because most shared data is
 * static, two instances alive at once read and write the same PaymentModeBuilder,
 * ResponseCallbackHolder and InternalConfig values.
 */
class PayUbizApiLayer(
    var context: Activity,
    payUPaymentParams: PayUPaymentParams,
    var payUCheckoutProConfig: PayUCheckoutProConfig,
    var checkoutListener: PayUCheckoutProListener
) : BaseApiLayer(payUPaymentParams, payUCheckoutProConfig) {
    /**
     * Log tag used by fetchQuickPay, verifyEligibilityAPI and runWithAdvertisingId.
     */
    private val tag = "PayUbizApiLayer"
    /**
     * Built once in init. Many methods then write into it before a request (phone, offerKey,
     * category, cardNumber, cardToken, amount, loggedInPhoneNumber), so a value set for one
     * request stays for every later request until something overwrites it.
     */
    internal val payuBizparams : PaymentParams
    /**
     * Set by connectListener and cleared by reset and resetApiResponseRepo. Every use goes through
     * a safe call, so progress and next-state events raised while it is null are dropped.
     */
    internal var baseTransactionListener: BaseTransactionListener? = null
    /**
     * Kept while the eligible-EMI request runs, so a second emiDetails call can put its own
     * listener on the running task instead of starting another one.
     */
    private var emiDetailsApiObject: EligibleEmiBinsApi? = null
    /**
     * Assigned in fetchOfferDetails each time a new offer request starts. reset and
     * resetApiResponseRepo clear it.
     */
    internal var fetchOfferDetailsApiObject: FetchOfferDetailsTask? = null
    /**
     * Together with isEmiDetailsApiInProgress, selects emiDetails' branch: answer from
     * PaymentModeBuilder.emiOptions, join the running request, or start a new one. reset sets both
     * back to false.
     */
    internal var isEligibleBinsApiResponseReceived = false
    internal var isEmiDetailsApiInProgress = false
    /**
     * While true, updatePaymentState does not pay. It stores the model and toolbar in
     * mcpPaymentModel and mcpToolbar and shows progress instead. resetMcpFlags sets it back to
     * false.
     */
    internal var isLookupApiInProgress = false
    /**
     * Set to true on every updatePaymentState call, whether or not a lookup is running.
     * resetMcpFlags clears it.
     */
    internal var isMakePaymentCalled = false
    /**
     * The payment request parked by updatePaymentState while an MCP lookup runs. mcpToolbar holds
     * the toolbar that came with it.
     */
    internal var mcpPaymentModel: PaymentModel? = null
    internal var mcpToolbar: PayuToolbar? = null
    internal var checkoutAPICompleted = false
    internal var configAPICompleted = false
    /**
     * cancelQuickPayTask reaches the running quick-pay task through this holder.
     * resetApiResponseRepo drops it.
     */
    internal var quickPayTaskHolder: QuickPayUseCase? = null

    init {
        // Sets up the Payu instance from the activity before anything else runs. The SI mode and
        // the enforce codes are then written into the static PaymentModeBuilder.
        Payu.setInstance(context)
        PaymentModeBuilder.updateSiMode(payUPaymentParams.payUSIParams != null)
        // A null or empty enforce list leaves InternalConfig's enforced flag unchanged. Only a
        // non-empty list sets it to true.
        if (payUCheckoutProConfig.enforcePaymentList?.isNotEmpty() == true) {
            InternalConfig.setEnforced(true)
        }
        PaymentModeBuilder.updateEnforceIbiboCodes(payUCheckoutProConfig.enforcePaymentList)
        // payuBizparams is derived from the merchant params, the activity and the isQrScan
        // setting. It is a val, so this is the only place the object itself is created.
        payuBizparams = CheckoutUtils2.buildPaymentParams(
            payUPaymentParams,
            context,
            payUCheckoutProConfig.isQrScan
        )
    }

    /**
     * Same as the primary constructor with a default PayUCheckoutProConfig, so no enforce list, no
     * toolbar option and no QR scan unless the default sets them.
     */
    constructor(
        context: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutListener: PayUCheckoutProListener
    ) : this(context, payUPaymentParams, PayUCheckoutProConfig(), checkoutListener)

    /**
     *  For updating context and listener from Activity/Fragment
     *  @param baseTransactionListener
     */
    override fun connectListener(
        context: Activity,
        baseTransactionListener: BaseTransactionListener
    ) {
        // Both are replaced, so hash requests, image loads and device lookups started after this
        // call use the new activity, and state changes go to the new listener.
        this.baseTransactionListener = baseTransactionListener
        this.context = context
    }

    /**
     *  For clearing context on cancel and revert to initial state
     */
    override fun reset() {
        // Sets every static holder back to its starting value, so the next checkout does not see
        // options, offers, listeners or lookup state from this one. Of this instance's own fields,
        // only the EMI flags, the offer task, the MCP fields and the transaction listener are
        // cleared here.
        isEligibleBinsApiResponseReceived = false
        isEmiDetailsApiInProgress = false
        PaymentModeBuilder.paymentModes = null
        PaymentModeBuilder.lastPaymentModes = null
        PaymentModeBuilder.payuResponse = null
        PaymentModeBuilder.sodexoId = null
        PaymentModeBuilder.siMode = false
        // sortIndex also serves as the retry count read by getRetryCount, so getRetryCount returns
        // -1 after a reset.
        PaymentModeBuilder.sortIndex = -1
        PaymentModeBuilder.emiOptions = null
        PaymentModeBuilder.paymentTypeOptions = HashMap()
        PaymentModeBuilder.enforceIbiboCodes = null
        PaymentModeBuilder.paymentParams = null
        PaymentModeBuilder.bankCodeList = null
        PaymentModeBuilder.isEnabled = true
        PaymentModeBuilder.isLoaded = false
        PaymentModeBuilder.bnplOptions = null
        InternalConfig.setSelectedOfferInfo(null)
        InternalConfig.setEmiOfferInfo(null)
        InternalConfig.setNoCostEmi(null)
        InternalConfig.setInterestCharged(null)
        fetchOfferDetailsApiObject = null
        InternalConfig.setOfferEnabled(false)
        InternalConfig.setUserSelectedOfferInfo(null)
        InternalConfig.setOutletId(null)
        InternalConfig.setOfferBankListEmi(null)
        InternalConfig.setPaymentOptionSelected(false)

        // Also sets PaymentModeBuilder.lookupDetails to null, so getPaymentState keeps cards on
        // the Default state until a new lookup finishes.
        resetMcpFlags()

        // Dropping the cached list, offer and quick-pay responses means the next
        // fetchPaymentOptions, fetchOfferDetails and fetchGvQuickPay calls each start a fresh
        // request instead of replaying a stored answer.
        ResponseCallbackHolder.pendingListener = null
        ResponseCallbackHolder.secondaryListener = null
        ResponseCallbackHolder.primaryListener = null
        ResponseCallbackHolder.upiResponse = null
        ResponseCallbackHolder.listResponse = null
        ResponseCallbackHolder.latestResponse = null
        InternalConfig.setEnforced(false)
        // Clear PaymentModeBuilder static references
        PaymentModeBuilder.fallbackResponse = null
        PaymentModeBuilder.showAllModes = false
        PaymentModeBuilder.callback = null
        PaymentModeBuilder.apiLayer = null
        InternalConfig.setEnforced(false)
        InternalConfig.setRetryTxn(false)
        // After this, transaction events are dropped until connectListener supplies a new
        // listener.
        baseTransactionListener = null

        InternalConfig.setCouponsAvailable(false)
        InternalConfig.setAppliedCouponOfferKey(null)

        InternalConfig.setUserPersonalizedOffersAvailable(false)
        InternalConfig.setUserConsentAvailableForPersonalisedOffers(false)

        // Coupon results cached by OfferFilterManager are cleared together with the coupon and
        // personalised-offer flags above.
        OfferFilterManager.clearCouponCache()
    }

    override fun deleteSavedOption(
        paymentOption: PaymentOption,
        onDeleteSavedOptionListener:
        OnDeleteSavedOptionListener
    ) {
        // The delete work is wrapped in an advertising-id callback. It therefore starts on the
        // background thread opened by runWithAdvertisingId, once the id, null, or the Android id
        // fallback is known.
        val cb = SavedOptionDeleteCallback((this), paymentOption, onDeleteSavedOptionListener)

        runWithAdvertisingId(cb)
    }

    override fun callLookupApi(cardOption: CardOption, onLookupApiListener: OnLookupApiListener) {
        val additionalParams = payUPaymentParams.additionalParams
        // A null or empty map becomes a fresh HashMap, so getStringOrEmpty always has a map to
        // read. A missing key yields an empty access key.
        val additionalParamsMap = if (additionalParams != null && additionalParams.isNotEmpty()) additionalParams else HashMap()
        val merchantAccessKey = CheckoutUtils2.getStringOrEmpty("merchantAccessKey", additionalParamsMap)

        val currency = "INR"

        // Earlier lookup details and any parked MCP payment are dropped before each lookup, so a
        // new card never reuses another card's conversion offers.
        resetMcpFlags()

        // Without a merchant access key no lookup is sent. Progress is hidden and
        // onLookupApiCalled reports completion at once. lookupDetails stays null, so
        // getPaymentState keeps the card on the Default flow.
        if (currency.isEmpty() || merchantAccessKey.isEmpty()) {
            onLookupApiListener.showProgressDialog(false);
            onLookupApiListener.onLookupApiCalled()
            return
        }

        // The amount comes from the API layer registered in SdkUiInitializer, is parsed as a
        // Double and has the card's additional charge added. For example, amount "100.00" with
        // charge 2.5 gives 102.5. cardBinInfo and its additionalCharge must be non-null or the !!
        // throws. An amount that does not parse gives null.
        val amountToDisplay : Double?  = SdkUiInitializer.getApiLayer()?.payUPaymentParams?.amount?.toDoubleOrNull()?.plus(cardOption.cardBinInfo?.additionalCharge!!)
        // The current time in milliseconds becomes the merchant order id. The same value goes into
        // the stored post data and into McpLookupHandler, so both describe one request.
        val merchantOrderId = System.currentTimeMillis().toString()
        // Currency, order id and amount are joined with no separator. For example, "INR", "42" and
        // 102.5 give "INR42102.5". Nothing is stored when additionalParams is null.
        payUPaymentParams.additionalParams?.put("lookup_post_data", currency + merchantOrderId + amountToDisplay)
        runPaymentTask(McpLookupHandler(payuBizparams, baseTransactionListener, this, merchantOrderId, cardOption, merchantAccessKey, currency, onLookupApiListener))
    }

    override fun fetchIFSCDetails(ifscCode: String, onIFSCDetailsListener: OnIFSCDetailsListener) {
        // Unlike most requests here, this one is posted to the main looper. It starts after the
        // current main-thread work finishes, even when fetchIFSCDetails is itself called on the
        // main thread.
        runOnMainThread(IfscDetailsFetcher(payuBizparams, payUPaymentParams, ifscCode, onIFSCDetailsListener))
    }

    /**
     * fetching Eligible EMI bins api
     * If api has already been called then response it stored and in that case response will be sent
     *
     * @param emiDetailsListener
     */
    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
        // Three cases. If a stored result exists, it is returned at once, and nothing is sent when
        // emiOptions is null. If a request is running, it takes over the new listener, so only the
        // latest caller gets the answer. Otherwise a new task starts. A null listener is accepted
        // in every case.
        if (isEligibleBinsApiResponseReceived) {
           PaymentModeBuilder.emiOptions?.let {
                if(emiDetailsListener != null)
                    emiDetailsListener.emiDetailsReceived(it)
            }

        } else if (isEmiDetailsApiInProgress) {
            emiDetailsListener?.showProgressDialog(true)
            emiDetailsApiObject?.listener = emiDetailsListener
        } else {
            // The task gets this layer so it can report back. The object is kept in
            // emiDetailsApiObject for the in-progress branch above.
            emiDetailsApiObject = EligibleEmiBinsApi(
                payuBizparams,
                emiDetailsListener,
                this
            )
            runPaymentTask(emiDetailsApiObject)
        }
    }

    /**
     * to get the state of the payment based on the payment option chosen.
     */
    override fun getPaymentState(paymentModel: PaymentModel): PaymentFlowState? {
        // Any state name already on the model short-circuits to Default. Calling this again on a
        // model that already has a state therefore never recomputes MCP or category states.
        val paymentOption = paymentModel.paymentOption
        val currentState = paymentModel.paymentFlowState?.paymentState?.name
        var paymentFlowState: PaymentFlowState? = null
        if (!currentState.isNullOrEmpty()) {
            paymentFlowState = PaymentFlowState()
            paymentFlowState.paymentState = PaymentState.Default
            return paymentFlowState
        }
        // A null option or payment type falls into the else branch, where a null category makes
        // the result null.
        when (paymentOption?.paymentType) {
            PaymentType.CARD -> {
                // Card payments start as Default and switch to MCP only when the stored lookup
                // found a matching international scheme and at least one conversion offer.
                paymentFlowState  = PaymentFlowState()
                paymentFlowState .paymentState = PaymentState.Default
                val lookupDetails = PaymentModeBuilder.lookupDetails
                if (lookupDetails != null) {
                    val supportedCardSchemes = lookupDetails.supportedCardSchemes
                    val cardBinInfo = paymentOption?.cardBinInfo
                    var isMcpSupported = false
                    // MCP needs a card that is not domestic and whose scheme name matches one of
                    // the lookup's supported schemes, ignoring case. For example, an international
                    // VISA card matches "visa". A domestic card never matches.
                    if (!supportedCardSchemes.isNullOrEmpty() && cardBinInfo != null) {
                        for (card in supportedCardSchemes) {
                            if (!cardBinInfo.isDomestic && card.equals(
                                    cardBinInfo.cardScheme?.name,
                                    ignoreCase = true
                                )
                            ) {
                                isMcpSupported = true
                                break
                            }
                        }
                    }
                    val mcpConversionBeans = lookupDetails.mcpConversionBeans
                    if (isMcpSupported && !mcpConversionBeans.isNullOrEmpty()) {
                        val mcpOptions = ArrayList<PaymentOption>()
                        // One option is built per conversion offer, each copy carrying that
                        // offer's lookup id, amount and currency. The SavedCardOption check comes
                        // first, and the card token is copied across onto the new saved-card
                        // option.
                        for (bean in mcpConversionBeans) {
                            if (paymentOption is SavedCardOption) {
                                val savedCardOption = CheckoutUtils2.copyCardOption(SavedCardOption(), paymentOption, bean.lookupId, bean.offerAmount, bean.offerCurrency) as SavedCardOption
                                savedCardOption.cardToken = paymentOption.cardToken
                                mcpOptions.add(savedCardOption)
                            } else if (paymentOption is CardOption) {
                                mcpOptions.add(CheckoutUtils2.copyCardOption(CardOption(), paymentOption, bean.lookupId, bean.offerAmount, bean.offerCurrency))
                            }
                        }
                        // The model's option list is replaced by the MCP choices, so the next
                        // screen shows one entry per currency offer.
                        paymentModel.paymentOptionList = mcpOptions
                        paymentFlowState .paymentState = PaymentState.MCP
                    }
                }
            }
            PaymentType.EMI -> {
                // The cast requires every EMI-type option to be an EMIOption. The category must be
                // the exact name of a PaymentState constant, otherwise valueOf throws
                // IllegalArgumentException. A null category leaves the result null while the
                // option list is still replaced.
                val emiOption = paymentOption as EMIOption
                paymentModel.paymentOptionList = CheckoutUtils2.getEmiOptionsForType(emiOption)
                val category = emiOption.category
                if (category != null) {
                    paymentFlowState  = PaymentFlowState()
                    paymentFlowState .paymentState = PaymentState.valueOf(category)
                }
            }
            PaymentType.WALLET -> {
                // OlaMoney is only routed to its own state when the OlaMoney SDK is present
                val otherParams = paymentOption?.otherParams as HashMap<String, Any>
                if ("OLAM" == otherParams["bankCode"].toString() &&
                    !CheckoutUtils2.isClassAvailable("com.payu.olamoney.OlaMoney")
                ) {
                    paymentFlowState  = PaymentFlowState()
                    paymentFlowState .paymentState = PaymentState.Default
                } else {
                    // Other wallets, and OlaMoney when its SDK class is present, take the state
                    // named by their category. A null category leaves the result null.
                    val category = paymentOption.category
                    if (category != null) {
                        paymentFlowState  = PaymentFlowState()
                        paymentFlowState .paymentState = PaymentState.valueOf(category)
                    }
                }
            }
            PaymentType.SODEXO -> {
                // Load-and-pay is chosen only when fetchedStatus equals 1, both balance and amount
                // parse as numbers, the balance is below the amount, and no load amount is set
                // yet. For example, balance "50" against amount "120" with an empty loadAmount
                // gives ClosedLoopWalletLoadAndPay; the same numbers with a loadAmount set give
                // Default. Every other case also gives Default.
                if(PaymentModeBuilder.sodexoOption.fetchedStatus == 1){
                    val bal = PaymentModeBuilder.sodexoOption.balance
                    val paymentParams = PaymentModeBuilder.paymentParams
                    val amount = paymentParams?.amount
                    if(paymentParams != null && amount != null && bal.toDoubleOrNull()!=null && amount.toDoubleOrNull()!=null  && bal.toDouble() < amount.toDouble() ){
                        val loadAmount = (paymentOption as? SodexoCardOption)?.loadAmount;
                        if(loadAmount.isNullOrEmpty())
                        {
                            paymentFlowState = PaymentFlowState();
                            paymentFlowState.paymentState = PaymentState.ClosedLoopWalletLoadAndPay;
                        }
                        else
                        {
                            paymentFlowState = PaymentFlowState();
                            paymentFlowState.paymentState = PaymentState.Default;
                        }
                    }else{
                        paymentFlowState = PaymentFlowState();
                        paymentFlowState.paymentState = PaymentState.Default;
                    }
                }else{
                    paymentFlowState = PaymentFlowState();
                    paymentFlowState.paymentState = PaymentState.Default;
                }
            }
            else -> {
                // For any other type, a category that is present must name a PaymentState
                // constant; a null category gives a null state.
                val category = paymentOption?.category
                if (category != null) {
                    paymentFlowState  = PaymentFlowState()
                    paymentFlowState .paymentState = PaymentState.valueOf(category)
                }
            }
        }
        return paymentFlowState
    }

    override fun setRetryCount(retryCount: Int) {
        // The retry count is kept in the static PaymentModeBuilder.sortIndex, so every instance
        // shares it and reset sets it to -1.
        PaymentModeBuilder.sortIndex = retryCount
    }

    override fun getRetryCount(): Int = PaymentModeBuilder.sortIndex

    override fun onBackPressed(fragment: Fragment) {
        // Each fragment class is checked with isClassAvailable before the is-check, so a module
        // that is absent at run time is never touched. Any other fragment is ignored and the back
        // press does nothing here.
        if (CheckoutUtils2.isClassAvailable("com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment")
            && fragment is PaymentResponseUpiSdkFragment
        ) {
            fragment.onBackButtonClicked()
        } else if (CheckoutUtils2.isClassAvailable("com.payu.otpassist.OtpAssistFragment")
            && fragment is OtpAssistFragment
        ) {
            fragment.onBackButtonClicked()
        } else if (CheckoutUtils2.isClassAvailable("com.payu.custombrowser.CBFragment")
            && fragment is CBFragment
        ) {
            fragment.onBackButtonClicked()
        }
    }

    override fun updatePaymentState(paymentModel: PaymentModel, toolbar: PayuToolbar?) {
        // Set even when the payment is parked below, so other code can tell that the user already
        // asked to pay.
        isMakePaymentCalled = true
        if (!isLookupApiInProgress) {
            val paymentFlowState = getPaymentState(paymentModel)
            // Only states other than Default, INTENT and FullCard lead to another screen. For
            // example, MCP from getPaymentState goes to loadNextState, while Default falls through
            // and starts the payment here.
            if (paymentFlowState != null && paymentFlowState.paymentState != null && paymentFlowState.paymentState?.let {
                    !arrayOf<String>(
                        PaymentState.Default.name,
                        PaymentState.INTENT.name,
                        PaymentState.FullCard.name
                    ).contains(
                        it.name)
                } == true
            ) {
                paymentModel.paymentFlowState = paymentFlowState
                baseTransactionListener?.loadNextState(paymentModel)
                return
            }
            // The router receives the shared payuBizparams, the transaction listener, this layer
            // and the merchant listener. The activity, payment type and selected option are set on
            // it just below.
            val payUPaymentRouter = PayUPaymentRouter(
                payuBizparams, baseTransactionListener, this,
                checkoutListener
            )
            payUPaymentRouter.activity = context
            payUPaymentRouter.paymentType = paymentModel.paymentOption?.paymentType
            payUPaymentRouter.selectedOption = paymentModel.paymentOption
            // IFSC code and account number overwrite the params only when non-empty, so an empty
            // value keeps whatever an earlier payment set.
            if (paymentModel.paymentOption?.ifscCode?.isNotEmpty() == true) {
                payuBizparams.ifscCode = paymentModel.paymentOption?.ifscCode
            }
            if (paymentModel.paymentOption?.accountNumber?.isNotEmpty() == true){
                payuBizparams.beneficiaryAccountNumber = paymentModel.paymentOption?.accountNumber
            }

            // With neither a system-selected nor a user-selected offer, the offer key is cleared
            // so no offer is sent with this payment.
            if (InternalConfig.getSelectedOfferInfo() == null && InternalConfig.getUserSelectedOfferInfo() == null) {
                payuBizparams.offerKey = null
            }

            (paymentModel.paymentOption)?.let { paymentOption ->
                val isEmiOrUPI = ((paymentOption as? com.payu.base.models.EMIOption) != null) || (
                        (paymentOption as? com.payu.base.models.UPIOption) != null)

                // For EMI and UPI options, a non-empty phone on the option replaces the payer
                // phone in payuBizparams.
                val mobileNumber = paymentOption.phoneNumber

                if (isEmiOrUPI && mobileNumber?.isNotEmpty() == true) {
                    payuBizparams.phone = mobileNumber
                }

                // UPI intent payments use the mobile saved in SecureConfigStore when one exists.
                // This runs after the EMI/UPI step, so it wins when both apply.
                if(paymentOption.paymentType == PaymentType.UPI_INTENT) {
                    val mobile: String? = context.applicationContext?.let { SecureConfigStore.getMobileNumber(it) }
                    if (!mobile.isNullOrEmpty()) {
                        payuBizparams.phone = mobile
                    }
                }
            }

            val selectedOfferInfo = InternalConfig.getSelectedOfferInfo()
            // For an SKU offer, cart details are sent only when the user also chose an SKU offer,
            // and then the offer key is cleared. Without that user choice, skuCartDetails keeps
            // its earlier value. Any non-SKU offer, or no offer, clears the cart details.
            if (selectedOfferInfo != null && selectedOfferInfo.isSkuOffer) {
                if (InternalConfig.getUserSelectedOfferInfo()?.isSkuOffer == true) {
                    val skuPayload = PaymentModeBuilder.buildSkuPayload((payUPaymentParams), false)
                    val skuRequest = skuPayload.first
                    val cartPair = CheckoutUtils2.buildSkuCartDetails(payUPaymentParams)
                    // The SKU request gets the merchant amount and the first element of the cart
                    // pair as its items before being stored as a string.
                    skuRequest?.put("amount", payUPaymentParams.amount)
                    skuRequest?.put("items", cartPair?.first)
                    payuBizparams.skuCartDetails = skuRequest?.toString()
                    payuBizparams.offerKey = null
                }
            } else {
                payuBizparams.skuCartDetails = null
            }

            val outletId = InternalConfig.getOutletId()

            if (outletId != null) {
                // The outlet id passes through toInt before becoming a string, so the params
                // always receive a whole-number form of it.
                payuBizparams.outletId =
                    outletId.toInt().toString()
            }

            // An offer flagged invalid clears the key even if the steps above kept it.
            if (InternalConfig.getSelectedOfferInfo()?.isValid == false) {
                payuBizparams.offerKey = null
            }
            // shouldSaveCard is read with !!, so a model without a payment option throws here. 1
            // asks for the card to be stored, 0 does not.
            payuBizparams.storeCard = if (paymentModel.paymentOption?.shouldSaveCard!!) 1 else 0

            if (!paymentModel.paymentOption!!.shouldSaveCard){
                // Device details are sent only when the card is being saved.
                payuBizparams.deviceDetails = null
            }

            val isPricingCFCall = InternalConfig.isPricingCFCall()

            // When pricing-based convenience fees apply, the router's params receive the request
            // and combination UUIDs from the option's fee combinations, plus the charge UUIDs if
            // there are any. A null isPricingCFCall or false skips all of this.
            isPricingCFCall?.let {
                if (isPricingCFCall) {
                    val chargesUUID = ArrayList<String>()
                    val charges = paymentModel.paymentOption?.feeCombinations?.convenienceFeeCharges
                    charges?.forEach { charge ->
                        chargesUUID.add(charge.chargeUuid)
                    }
                    payUPaymentRouter.paymentParams.requestUUID =
                        paymentModel.paymentOption?.feeCombinations?.requestUuid
                    payUPaymentRouter.paymentParams.combinationUUID =
                        paymentModel.paymentOption?.feeCombinations?.combinationUUID

                    if (chargesUUID.isNotEmpty()) {
                        payUPaymentRouter.paymentParams.chargeUUIDs = chargesUUID
                    }
                }
            }

            // Add OLW params based on selected option.
            if(paymentModel.paymentOption?.paymentType == PaymentType.OPEN_LOOP_WALLET){
                (paymentModel.paymentOption as? OlwPaymentOption)?.let {
                    val olwParams = OlwParams()
                    olwParams.otp = it.otp
                    olwParams.token = it.token
                    olwParams.mPin = it.mPin
                    // The device id comes from InternalConfig and is null if none has been stored,
                    // for example before runWithAdvertisingId has finished for DeviceIdSetter.
                    olwParams.deviceId = InternalConfig.getDeviceId()
                    payUPaymentRouter.paymentParams.olwParams = olwParams
                }

            }

            // The merchant's toolbar is passed on only when both a toolbar is given and the config
            // enables the custom-browser toolbar.
            if (toolbar != null && payUCheckoutProConfig.showCbToolbar) {
                payUPaymentRouter.toolbar = toolbar
            }

            // Standing-instruction payments through UPI or UPI intent add isUPISI to
            // additionalParams. Nothing is added when that map is null.
            if (payUPaymentParams.payUSIParams != null && (paymentModel.paymentOption?.paymentType == PaymentType.UPI ||
                        paymentModel.paymentOption?.paymentType === PaymentType.UPI_INTENT) && payUPaymentParams.additionalParams != null) {
                payUPaymentParams.additionalParams?.put("isUPISI", true)
            }

            if (payUPaymentParams.payUSIParams != null && paymentModel.paymentOption?.paymentType == PaymentType.NB) {
                // Standing-instruction net-banking payments are sent with amount "0.0", recorded
                // under enach_amount. fetchRetryOptions later restores the amount from
                // payUPaymentParams and removes the key.
                payuBizparams.amount = "0.0"
                payUPaymentParams.additionalParams?.put("enach_amount", payuBizparams.amount!!)
            }

            val paymentStateCallback = PaymentLayer(this, payUPaymentRouter)
            // The hash is generated by the merchant listener. PaymentLayer carries the
            // router so the payment continues once the hash returns.
            checkoutListener.generateHash(
                PayUHashBuilder(payUPaymentParams, payuBizparams, paymentModel.paymentOption).buildHashParams(
                    payUPaymentRouter.getPaymentSource()
                ),
                paymentStateCallback
            )

        } else {
            // While the lookup runs, the latest model and toolbar are parked. Each call overwrites
            // them, so only the last request is kept.
            baseTransactionListener?.showProgressDialog(true)
            mcpPaymentModel = paymentModel
            mcpToolbar = toolbar
        }
    }

    /**
     * Resets the MCP flags
     */
    fun resetMcpFlags() {
        // Called before every lookup and from reset. It drops the lookup details as well as the
        // parked payment, so a parked payment cannot outlive its lookup.
        PaymentModeBuilder.lookupDetails = null
        isLookupApiInProgress = false
        isMakePaymentCalled = false
        mcpPaymentModel = null
        mcpToolbar = null
    }

    override fun fetchPaymentOptions(
        baseApiListener: BaseApiListener,
        listener: Function1<ArrayList<PaymentMode?>?, Unit?>
    ) {
        val isExisting: Boolean
        // The cast accepts a null or empty cached list; only a non-empty cached list counts as
        // existing.
        isExisting =
            !(ResponseCallbackHolder.listResponse?.response as ArrayList<*>?).isNullOrEmpty()

        if (isExisting) {
            // secondaryListener points at this listener only while it runs, then is cleared again.
            ResponseCallbackHolder.secondaryListener = listener
            listener(ResponseCallbackHolder.listResponse?.response as ArrayList<PaymentMode?>?)
            ResponseCallbackHolder.secondaryListener = null
        } else {
            // A list request that is already in progress starts no new task. In both cases the
            // holder is then replaced by a new in-progress entry with this listener and an empty
            // list, so the latest caller's listener is the one stored.
            if (ResponseCallbackHolder.listResponse?.inProgress != true) {
                val usecase: Usecase = Usecase.Builder().setCheckCustomerEligibility(true)
                    .shouldCheckDownStatus(true).shouldGetAdditionalCharges(true)
                    .shouldGetExtendedPaymentDetails(true).shouldGetTaxSpecification(true)
                    .shouldGetMerchantDetails(true).shouldGetPaymentDetailsWithExtraFields(true)
                    .shouldGetSdkDetails(true).build()
                val transactionDetails: GetTransactionDetails = GetTransactionDetails.Builder()
                    .setAmount(payuBizparams.amount.toDouble())
                    .setAdditionalCharges(payuBizparams.additionalCharges)
                    .setPercentageAdditionalCharges(payuBizparams.percentageAdditionalCharges)
                    .setPreAuthorize(if (payUPaymentParams.payUSIParams != null) payUPaymentParams.payUSIParams?.isPreAuthTxn ?: false else false)
                    .build()
                val customerDetailsBuilder =
                    CustomerDetails.Builder().setMobile(payUPaymentParams.phone)
                val ifscCodes = CheckoutUtils2.getBeneficiaryIfscList(payUPaymentParams)
                // Kotlin evaluates && before ||. The request is refused with
                // CP_ERROR_INVALID_BENEFICIARY_DETAILS when beneficiaries are given but yield no
                // IFSC codes, or when wealth products are given without any beneficiaries.
                if (payUPaymentParams.beneficiaryDetailList?.isNotEmpty() == true && ifscCodes.isNullOrEmpty() ||
                    payUPaymentParams.beneficiaryDetailList.isNullOrEmpty() && payUPaymentParams.payUWealthProducts?.isNotEmpty() == true
                ) {
                    baseApiListener.showProgressDialog(false)
                    val error = ErrorResponse()
                    error.errorCode = PayUCheckoutProConstants.CP_ERROR_INVALID_BENEFICIARY_DETAILS
                    error.errorMessage = "Invalid Beneficiary Details"
                    baseApiListener.onError(error)
                } else {
                    // The IFSC codes from the beneficiary list go on the customer details, so the
                    // checkout details are fetched for those banks.
                    customerDetailsBuilder.setIfscCodes(ifscCodes)

                    val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
                        .setUsecase(usecase).setCustomerDetails(customerDetailsBuilder.build()).setTransactionDetails(
                            transactionDetails
                        )
                        .setRequestId(payuBizparams.txnId + System.currentTimeMillis()).build()
                    // The same JSON is stored under get_checkout_details_var1 and passed to the
                    // task, so the stored value and the sent body match.
                    val checkoutDetailsRequest = getCheckoutDetailsRequest.prepareJSON()
                    payUPaymentParams.additionalParams?.put(
                        "get_checkout_details_var1",
                        checkoutDetailsRequest
                    )
                    val v2Task: CheckoutDetailsApiCall =
                        CheckoutDetailsApiCall(this, payuBizparams, checkoutDetailsRequest, baseApiListener, listener)
                    runPaymentTask(v2Task)
                }
            }
            ResponseCallbackHolder.listResponse = PayUApiResponse(listener, true, ArrayList<PaymentOption>())
        }
    }

    override fun getBalanceFromSodexo(sodexoBalanceListener: Function1<QuickOptionsModel?, Unit?>) {
        val additionalParams = payUPaymentParams.additionalParams
        // Runs only when the fetched response says Sodexo is available and additionalParams
        // contains SodexoSourceId. Otherwise no request starts and the listener is never called.
        val payuResponse = PaymentModeBuilder.payuResponse
        if (payuResponse?.let {response ->
                response.isSodexoAvailable == true && additionalParams != null && additionalParams.containsKey("SodexoSourceId")
            } == true) {

                val ob = JSONObject()
                // String.valueOf turns a present but null source id into the text "null".
                ob.put("sodexoSourceId", (java.lang.String.valueOf((payUPaymentParams.additionalParams?.get("SodexoSourceId")))) )
                val checkBalanceJSONBody = ob.toString()
                // check_balance_var1 is shared by the Sodexo, closed-loop and open-loop balance
                // calls; each call overwrites the previous body.
                payUPaymentParams.additionalParams
                    ?.put("check_balance_var1", checkBalanceJSONBody)

                val sodexoModeCallback = SodexoModeCallback(sodexoBalanceListener)
                val balanceCheckUseCase = BalanceCheckUseCase(payuBizparams, sodexoModeCallback, checkBalanceJSONBody )
                runPaymentTask(balanceCheckUseCase)
        }
    }

    override fun getBalanceForClosedLoopWallet(walletIdentifier: String?,
                                      mobile: String,
                                      onGVQuickPayListener: Function1<QuickOptionsModel?, Unit>
    ) {
        // A null id or the text "null" returns at once, as does a missing response or one without
        // closed-loop wallet pay. In all these cases the listener is not called.
        if (walletIdentifier == null || "null" == walletIdentifier) return

        val payuResponse = PaymentModeBuilder.payuResponse ?: return

        if (!payuResponse.isClosedLoopWalletPayAvailable) return
        val closedLoopWallet = payuResponse.closedLoopWallet
        // The ibibo code is the bank code of the first closed-loop wallet entry. It is empty when
        // the list or that code is null; an empty list throws on get(0).
        val ibiboCode = (closedLoopWallet?.get(0) as PaymentDetails?)?.bankCode ?: ""

        val ob = JSONObject()
        ob.put("walletIdentifier", walletIdentifier)
        ob.put("mobile", mobile)
        ob.put("ibibo_code", ibiboCode)
        val checkBalanceJSONBody: String = ob.toString()
        payUPaymentParams.additionalParams
            ?.put("check_balance_var1", checkBalanceJSONBody)

        val closedLoopWalletCallback = ClosedLoopWalletCallback(onGVQuickPayListener)

        val balanceCheckUseCase = BalanceCheckUseCase(payuBizparams, closedLoopWalletCallback, checkBalanceJSONBody )
        runPaymentTask(balanceCheckUseCase)

    }

    override fun fetchGaid(onFetchGaidListener: OnFetchGaidListener) {
        val fetchGaidCallback = GaidFetchCallback(onFetchGaidListener)

        // The lookup runs through CheckoutUtils with the current activity. The result reaches the
        // listener through GaidFetchCallback.
        CheckoutUtils.fetchGoogleAdIdInfoAsync(context, fetchGaidCallback)
    }

    /**
     * Initiate the deviceId api call
     */
    override fun callDeviceInfoApi(payuId: String, gaid: String) {
        // Sent directly through runApiTask, with no listener to report back to.
        runApiTask(DeviceIdApi(DeviceIdRequestModel(payuId, gaid), payUPaymentParams, payuBizparams))
    }

    override fun calculateEmiApi(calculateEmiRequest: CalculateEmiRequest, emiCalculationListener: EmiCalculationListener) {
        // The calculation request goes through runApiTask, which sets the checkout listener before
        // prepareRequest.
        runApiTask(
            EmiCalculationTask(
                 payuBizparams,
                 payUPaymentParams,
                calculateEmiRequest,
                emiCalculationListener
            )
        )

    }

    override fun fetchOfferDetails(
        resetCache : Boolean?,
        loggedInPhoneNumber : String?,
        offerListener: Function1<FetchOfferDetails?, Unit>
    ) {
        // Cached offers are returned unless resetCache is true. primaryListener is set only around
        // that call.
        val offerDetails = ResponseCallbackHolder.upiResponse?.response as FetchOfferDetails?

        if (offerDetails != null && resetCache != true) {
            ResponseCallbackHolder.primaryListener = offerListener
            offerListener(ResponseCallbackHolder.upiResponse?.response as FetchOfferDetails?)
            ResponseCallbackHolder.primaryListener = null
        } else if (
            payUPaymentParams.payUSIParams == null && payUPaymentParams.beneficiaryDetailList.isNullOrEmpty()
        ) {
            // A new request starts only when none is in flight, and it stores the logged-in phone
            // on the shared params. Either way the holder is then replaced with this listener and
            // a null response, so an earlier waiting listener is no longer stored.
            if (ResponseCallbackHolder.upiResponse?.inProgress != true) {
                payuBizparams.loggedInPhoneNumber = loggedInPhoneNumber
                fetchOfferDetailsApiObject = FetchOfferDetailsTask(
                    payuBizparams,
                    payUPaymentParams
                )
                runApiTask(fetchOfferDetailsApiObject)
            }
            ResponseCallbackHolder.upiResponse = PayUApiResponse(offerListener, true, null)
        } else {
            // Standing-instruction checkouts and beneficiary checkouts get no offers: the listener
            // receives null at once.
            offerListener(null)
        }
    }

    /**
     * Call payment verification api to verify the payment is done or not
     *
     */
    override fun verifyPayment( paymentVerificationListener: PaymentVerificationListener) {
        // The handler gets the current activity and runs through the hash path like other command
        // requests.
        runPaymentTask(
            VerifyPaymentHandler(
                context,
                payuBizparams,
                paymentVerificationListener
            )
        )
    }

    override fun fetchQuickPay(
        quickPayEnum: GlobalVaultAPIsCommand,
        resultMap: HashMap<String, String>,
        onGVQuickPayListener: OnGVQuickPayListener
    ) {
        // Logs the command name before dispatch.
        Log.d(tag, "fetchQuickPay function call enum " + quickPayEnum.name)
        // The switch map gives 1 (send sign-in OTP), 2 (resend OTP) or 3 (verify
        // OTP). Any other result starts no task.
        when (PaymentSwitchMaps.`$SwitchMap$com$payu$base$models$GlobalVaultAPIsCommand`[quickPayEnum.ordinal]) {
            1 -> {
                runApiTask(
                    SendSignInOtpTask(
                         payuBizparams,
                        payUPaymentParams,
                        resultMap,
                        onGVQuickPayListener
                    )
                )
            }
            2 -> {
                runApiTask(
                    GlobalVaultResendOtp(
                         payuBizparams,
                        payUPaymentParams,
                        resultMap,
                        onGVQuickPayListener
                    )
                )
            }
            3 -> {
                runApiTask(
                    VerifySignInOtpTask(
                         payuBizparams,
                        payUPaymentParams,
                        resultMap,
                        onGVQuickPayListener
                    )
                )
            }
        }
    }

    /**
     * Calls the validate offer api for the selected offer
     *
     * @param category
     * @param cardNumber
     * @param paymentCode
     * @param cardToken
     * @param loggedInPhoneNumber
     */

    override fun validateOfferDetails(
        category: String,
        cardNumber: String?,
        paymentCode: String?,
        cardToken: String?,
        loggedInPhoneNumber: String?,
        validateOfferListener: OnValidateOfferListener
    ) {

        // NEFTRTGS and mc offers are skipped while offers are disabled
        if (!InternalConfig.isOfferEnabled() && ArrayList<String>(listOf(
                "NEFTRTGS".lowercase(
                    Locale.ROOT
                ), "mc")
            ).contains(category.lowercase(Locale.ROOT))
        ) {
            validateOfferListener.onValidateOfferResponse(null)
            return
        }

        // Saved card tokens are not validated when beneficiary details are present
        if (cardToken != null && cardToken.isNotEmpty()
            && payUPaymentParams.beneficiaryDetailList?.isNotEmpty() == true
        ) {
            validateOfferListener.onValidateOfferResponse(null)
            return
        }

        // The offer inputs are written into the shared payuBizparams before the request. They
        // remain there for later requests until overwritten, including a null card token.
        payuBizparams.category = category
        payuBizparams.cardNumber = cardNumber
        payuBizparams.paymentCode = paymentCode
        payuBizparams.cardToken = cardToken
        payuBizparams.loggedInPhoneNumber = loggedInPhoneNumber
        runApiTask(
            ValidateOfferApi(payuBizparams, payUPaymentParams, validateOfferListener)
        )
    }



    /**
     * Calls [AssetManager.getBitmapFromURL]
     *
     * @param imageURL
     * @param onFetchImageListener
     */

    override fun getBitmapImageFormURL(
        imageURL: String,
        onFetchImageListener: OnFetchImageListener
    ) {
        // The listener is wrapped so the asset manager's result reaches it. The current activity
        // is used to get the AssetManager instance.
        val assetFetchListener = ImageFetchCallback(onFetchImageListener)
        AssetManager.getInstance(context).getBitmapFromURL(imageURL,assetFetchListener)
    }

    /**
     * Runs the eligibility check for the selected payment option
     *
     * @param paymentOption
     * @param verifyServiceListener
     */

    override fun verifyEligibilityAPI(
        paymentOption: PaymentOption, verifyServiceListener: VerifyServiceListener
    ) {
        // Each supported type first prepares data in additionalParams, then a single
        // EligibilityRequest goes out. Types other than wallet, UPI, EMI and BNPL send it with a
        // null request string.
        var checkoutDetailsRequestString: String? = null
        Log.d(tag, "PaymentType =" + paymentOption.paymentType)
        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {
                val walletOption = paymentOption as? WalletOption
                walletOption?.also {
                    // The wallet's phone replaces payuBizparams.phone even when additionalParams
                    // is null. The eligibility body is built only when that map exists.
                    payuBizparams.phone = walletOption.phoneNumber
                    val additionalParams = payUPaymentParams.additionalParams
                    if (additionalParams != null) {
                        //for OLAMONEY custom filter
                        val jsonBody = JSONObject()
                        jsonBody.put("amount", payuBizparams.amount)
                        jsonBody.put("txnid", payuBizparams.txnId)
                        jsonBody.put(
                            "mobile_number",
                            payuBizparams.phone.toString().trim { it <= ' ' })
                        jsonBody.put("first_name", payuBizparams.firstName)
                        // bankCode is always OLAM in this body, whatever wallet was chosen.
                        jsonBody.put("bankCode", "OLAM")
                        jsonBody.put("email", "")
                        jsonBody.put("last_name", "")
                        additionalParams["get_eligible_payment_options"] =
                            jsonBody.toString()
                    }
                }
            }
            PaymentType.UPI -> {

                val upiOption = paymentOption as? UPIOption
                upiOption?.let {
                    // An unsupported VPA handle is rejected locally once the options are loaded
                    if (!CheckoutUtils2.endsWithSupportedUpiHandle(upiOption.vpa) && PaymentModeBuilder.isLoaded) {
                        val apiResponse = ApiResponse()
                        apiResponse.status = false
                        verifyServiceListener.eligibilityDetails(apiResponse)
                        // Returning here skips the hash request, so the listener sees only status
                        // false.
                        return
                    }
                    // The VPA is handed to the eligibility request through additionalParams under
                    // validateVPA.
                    payUPaymentParams.additionalParams?.put("validateVPA", upiOption.vpa)
                }
            }
            PaymentType.EMI -> {
                val emiOption = paymentOption as? EMIOption
                emiOption?.let {
                    // subType and emiCode from the option's otherParams become the filter's type
                    // and value for the emi option name.
                    val emiSubType = CheckoutUtils2.getMapValue("subType", emiOption.otherParams as? HashMap<String, String>) as String?
                    val emiCode = CheckoutUtils2.getMapValue("emiCode", emiOption.otherParams as? HashMap<String, String>) as String?
                    val usecase: Usecase =
                        Usecase.Builder().shouldGetTaxSpecification(true)
                            .setCheckCustomerEligibility(true).build()
                    val customerDetails: CustomerDetails = CustomerDetails.Builder()
                        .setMobile(emiOption.phoneNumber).build()
                    val filter: CheckoutFilter = CheckoutFilter.Builder()
                        .setPaymentOptionName("emi")
                        .setPaymentOptionType(emiSubType)
                        .setPaymentOptionValue(emiCode).build()
                    val transactionDetails: GetTransactionDetails = GetTransactionDetails.Builder()
                        .setAmount(payuBizparams.amount.toDouble()).build()
                    val getCheckoutDetailsRequest =
                        GetCheckoutDetailsRequest.Builder()
                            .setUsecase(usecase)
                            .setCustomerDetails(customerDetails)
                            .setRequestId(
                                payuBizparams.txnId + System.currentTimeMillis()
                            ).setCheckoutFilter(filter).setTransactionDetails(transactionDetails)
                            .build()
                    // The request string is both stored under check_eligibility_var1 and passed to
                    // EligibilityRequest below.
                    checkoutDetailsRequestString = getCheckoutDetailsRequest.prepareJSON()
                    payUPaymentParams.additionalParams?.put(
                        "check_eligibility_var1",
                        checkoutDetailsRequestString!!
                    )
                }
             }
            PaymentType.BNPL -> {
                // Unlike the EMI request, this one carries no request id, and its filter uses only
                // the bank code as the type.
                val bankCode =
                    CheckoutUtils2.getMapValue("bankCode", paymentOption.otherParams as? HashMap<String, String>)  as String?
                val usecase: Usecase =
                    Usecase.Builder().shouldGetTaxSpecification(true)
                        .setCheckCustomerEligibility(true).build()
                val customerDetails =
                    CustomerDetails.Builder().setMobile(paymentOption.phoneNumber).build()
                val filter: CheckoutFilter = CheckoutFilter.Builder()
                    .setPaymentOptionName("bnpl")
                    .setPaymentOptionType(bankCode).build()
                val transactionDetails: GetTransactionDetails = GetTransactionDetails.Builder()
                    .setAmount(payuBizparams.amount.toDouble()).build()
                val getCheckoutDetailsRequest =
                    GetCheckoutDetailsRequest.Builder()
                        .setUsecase(usecase)
                        .setCustomerDetails(customerDetails)
                        .setCheckoutFilter(filter)
                        .setTransactionDetails(transactionDetails)
                        .build()
                checkoutDetailsRequestString = getCheckoutDetailsRequest.prepareJSON()
                payUPaymentParams.additionalParams?.put(
                    "check_eligibility_var1",
                    checkoutDetailsRequestString!!
                )
            }
            else -> {
            }
        }

        val eligibilityRequest = EligibilityRequest(paymentOption, this,
            checkoutDetailsRequestString, verifyServiceListener)
        eligibilityRequest.activity = context
        // The request carries the current activity and goes through the same requestHash path that
        // runPaymentTask uses.
        CheckoutUtils2.requestHash(context, payUPaymentParams, checkoutListener, eligibilityRequest)
    }

    /**
     * Loads the image for a payment option
     *
     * @param imageParam
     * @param onFetchImageListener
     */
    override fun getImageForPaymentOption(imageParam: ImageParam, onFetchImageListener: OnFetchImageListener
    ) {
          // Image lookup order. With an image key, a URL on the option wins over the bundled asset
          // named by the key. Without a key, card schemes use the bank name and then the scheme
          // name, and other types choose by payment type.
          imageParam.imageKey?.let {
              if (!imageParam.paymentOption.imageURL.isNullOrEmpty()) {
                  fetchImageInBackground(imageParam, onFetchImageListener)
              } else {
                  loadImageAsset(it, imageParam, onFetchImageListener)
              }
          } ?: run {
              if (imageParam.isCardScheme) {
                  val cardBankName = imageParam.paymentOption.bankName
                  // The text "null" counts as a missing bank name, so the card scheme name is
                  // tried instead.
                  if(cardBankName?.isNotEmpty() == true && "null" != cardBankName) {
                     loadImageAsset(cardBankName, imageParam, onFetchImageListener)
                  } else if (imageParam.paymentOption is CardOption) {
                      (imageParam.paymentOption as CardOption).cardBinInfo?.cardScheme?.name?.let {
                          loadImageAsset(it, imageParam, onFetchImageListener)
                      }
                  }
              } else {
                  when (imageParam.paymentOption.paymentType) {
                      PaymentType.UPI, PaymentType.UPI_INTENT -> {
                          context?.let {
                              val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any>
                              // UPI quick-pay options download their image only when they have
                              // isL1Option, a String upiAppName and an image URL. Otherwise the
                              // bank-code asset is used, then the installed app's icon.
                              val isQuickPay = otherParams?.containsKey("isL1Option") == true
                              val isFirstLookUpAvl = otherParams?.containsKey("upiAppName") == true
                              val upiAppName = otherParams?.get("upiAppName")
                              if (isQuickPay && isFirstLookUpAvl && upiAppName is String &&
                                      !imageParam.paymentOption.imageURL.isNullOrEmpty()) {
                                  fetchImageInBackground(imageParam, onFetchImageListener)
                              } else{
                                  if (imageParam.paymentOption.bankCode != null) {
                                      loadImageAsset(imageParam.paymentOption.bankCode!!, imageParam, onFetchImageListener)
                                  } else{
                                      try {
                                          if (imageParam.paymentOption is UPIOption) {
                                               val option = imageParam.paymentOption as UPIOption
                                              // getApplicationIcon throws when the package is not
                                              // installed. The catch then uses the bankCode asset
                                              // from otherParams, or the default drawable. An
                                              // option that is not a UPIOption gets no image from
                                              // this branch.
                                              val icon = context.applicationContext?.let { appContext ->
                                                  appContext.packageManager.getApplicationIcon(option.packageName).toBitmap()
                                              }
                                              icon?.let {
                                                  val imageDetails = ImageDetails(
                                                      DrawableType.Bitmap, it
                                                  )
                                                  onFetchImageListener.onImageGenerated(imageDetails)
                                              }
                                          }
                                      } catch (e:Exception) {
                                          if (otherParams?.get("bankCode") != null) {
                                              loadImageAsset(otherParams.get("bankCode").toString(),
                                                  imageParam, onFetchImageListener
                                              )
                                          } else {
                                              AppCompatResources.getDrawable(context, imageParam.defaultDrawable)?.toBitmap()
                                                  ?.let { onFetchImageListener.onImageGenerated(ImageDetails(DrawableType.Bitmap, it)) }
                                          }
                                      }
                                  }
                              }
                          }
                      }
                      PaymentType.EMI -> {
                          val emiOption = imageParam.paymentOption as? EMIOption
                          emiOption?.let {
                              // EMI options without a URL use the bank short name as the asset
                              // key. No short name means no image.
                              if (emiOption.imageURL.isNullOrEmpty()) {
                                  emiOption.bankShortName?.let { loadImageAsset(it, imageParam, onFetchImageListener) }
                              } else {
                                  fetchImageInBackground(imageParam, onFetchImageListener)
                              }
                          }
                      }
                      PaymentType.SODEXO -> { (imageParam.paymentOption as? SodexoCardOption)?.let {
                              // Sodexo options always use their bank name as the asset key.
                              loadImageAsset(it.bankName, imageParam, onFetchImageListener)
                          }
                      }
                      else -> {
                          val otherParams = imageParam.paymentOption.otherParams as? HashMap<String, Any>
                          val codeParam  = otherParams?.get("bankCode")
                          // Other types need a String bankCode in otherParams. Without one no
                          // image is sent; with one, a URL still takes precedence over the bundled
                          // asset.
                          if (otherParams?.containsKey("bankCode") == true && codeParam is String) {
                              val bankCode = (otherParams["bankCode"] as? String)?:""
                              if(!imageParam.paymentOption.imageURL.isNullOrEmpty()){
                                  fetchImageInBackground(imageParam, onFetchImageListener)
                              } else {
                                  loadImageAsset(bankCode, imageParam, onFetchImageListener)
                              }
                          }
                      }
                  }
              }
          }
    }

    /**
     * Downloads the payment option image from its URL on a worker thread
     */
    fun fetchImageInBackground(
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener
    ) {
        // A new pool of five threads is made on each call and shut down right after the task is
        // queued. shutdown lets the queued download finish before the pool ends.
        val executor = Executors.newFixedThreadPool(5)
        executor.execute {
            val imageURL = imageParam.paymentOption.imageURL
            if (imageURL != null) {
                // A missing imageUpdatedOn is passed as 0. The default drawable is given along
                // with it. A null URL sends nothing to the listener.
                AssetManager.getInstance(context).getBitmapFromURL(
                    imageURL,
                    imageParam.paymentOption.imageUpdatedOn ?: 0L,
                    imageParam.defaultDrawable,
                    MainThreadBitmapCallback(onFetchImageListener)
                )
            }
        }
        executor.shutdown()
    }

    /**
     * Loads an image asset by its key
     */

    fun loadImageAsset(key: String, imageParam: ImageParam, onFetchImageListener: OnFetchImageListener) {
        val assetFetchCallback = DirectImageCallback(onFetchImageListener)
        // Asset keys are lowercased with Locale.ROOT, so bank codes such as "HDFC" are looked up
        // as "hdfc" whatever the device's language.
        AssetManager.getInstance(context).get(key.lowercase(Locale.ROOT), imageParam.defaultDrawable, assetFetchCallback)
    }

    /**
     * Every command-hashed request goes through CheckoutUtils2.requestHash with the merchant
     * listener that generates the hash.
     */
    fun runPaymentTask(apiRequest: HashApiRequest?) {
        // A null request is ignored with no error or callback.
        apiRequest?.let { CheckoutUtils2.requestHash(context, payUPaymentParams, checkoutListener, it) }
    }

    /**
     * Runs a signing-string request on the calling thread; it asks for its hash itself through the
     * checkout listener, which is set first.
     */
    fun runApiTask(apiRequest: BaseHashApi?) {
        // The listener field on CheckoutUtils2 is static, so the last API layer to run a task
        // decides which merchant listener answers later hash requests.
        CheckoutUtils2.checkoutProListener = checkoutListener
        apiRequest?.prepareRequest()
    }

    /**
     * Posts a request that needs no hash to the main thread
     */
    fun runOnMainThread(apiRequest: BaseHashApi) {
        CheckoutUtils2.checkoutProListener = checkoutListener
        // prepareRequest runs later on the main looper, even when this is called on the main
        // thread.
        Handler(Looper.getMainLooper()).post { apiRequest.prepareRequest() }
    }

    /**
     * Resolves the advertising id on a new thread and hands it to [callback];
     * null when ad tracking is limited, the Android id when the lookup fails.
     */
    fun runWithAdvertisingId(callback: Function1<String?, Unit>) {
        // The advertising id lookup blocks, so it runs on its own thread, and the callback also
        // runs on that thread, not the main one.
        Thread {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                    callback(null)
                    return@Thread
                }
                callback(advertisingIdInfo.id.toString())
            } catch (e: Exception) {
                e.message?.let { Log.d(tag, it) }
                callback(Utils.getAndroidId(context))
            } catch (e: Throwable) {
                e.message?.let { Log.d(tag, it) }
                callback(Utils.getAndroidId(context))
            }
        }.start()
    }

    /**
     * Call to get the enforced payment state
     */

    override fun getEnforcedState(): PaymentState? {
        val enforcedList = payUCheckoutProConfig.enforcePaymentList
        var parentNode: OfferApiHolder? = null
        // Without an enforce list the result is null. Otherwise the state comes from the resolver
        // chain built over that list.
        if (!enforcedList.isNullOrEmpty()) {
            // The net-banking resolver is pointed at the UPI resolver, which ends the chain.
            parentNode = OfferApiHolder((payUCheckoutProConfig.enforcePaymentList))
        }
        if (parentNode != null) {
            val paymentStateResolver = parentNode.offerHelper
            paymentStateResolver.parent = parentNode.hashHelper
            parentNode.hashHelper.parent = null
            return paymentStateResolver.getPaymentState()
        } else {
            return null
        }
    }

    override fun fetchConfig(){
        // The config request goes through the hash path and gets this layer to report back.
        runPaymentTask(SdkConfigApi(payuBizparams, this))
    }

    override fun cancelQuickPayTask() {
        // Does nothing when no quick-pay task or inner task is held.
        quickPayTaskHolder?.apiTask?.cancelQuickPayTask()
    }

    override fun fetchGvQuickPay(
        resultMap: HashMap<String, String?>,
        isNeedToApiCall : Boolean,
        onGvQuickPayListener: Function1<QuickOptionsModel?, Unit>) {

        // Beneficiary checkouts skip quick pay: the listener receives null at once.
        if ( payUPaymentParams.beneficiaryDetailList?.isNotEmpty() == true) {
            onGvQuickPayListener(null);
        }
        else {
            // A cached quick-pay response is replayed unless the caller forces a new call.
            // pendingListener is set only for the length of that call.
            if (ResponseCallbackHolder.latestResponse !=  null && !isNeedToApiCall)
            {
                ResponseCallbackHolder.pendingListener = onGvQuickPayListener;
                onGvQuickPayListener(ResponseCallbackHolder.latestResponse?.response as QuickOptionsModel?);
                ResponseCallbackHolder.pendingListener = null;

            }
            else
            {
                // SodexoSourceId is kept only when present and not blank, else an empty string. It
                // is stored on PaymentModeBuilder before the advertising id is resolved and passed
                // to DeviceIdCallback with the result map and listener.
                val lastValue = (payUPaymentParams.additionalParams?.takeIf { it.containsKey("SodexoSourceId") }
                    ?.get("SodexoSourceId")?.toString()?.takeIf { it.isNotBlank() })
                    ?: ""
                PaymentModeBuilder.sodexoId = lastValue
                runWithAdvertisingId(DeviceIdCallback(resultMap, this, onGvQuickPayListener));
            }
        }
    }

    override fun resetApiResponseRepo() {
        // Unlike reset, this also clears CheckoutUtils2's hash factory, pending hash requests and
        // listener, and this instance's task objects. PaymentModeBuilder options and
        // InternalConfig offer flags, other than the enforced flag, are left as they are.
        ResponseCallbackHolder.pendingListener = null
        ResponseCallbackHolder.secondaryListener = null
        ResponseCallbackHolder.primaryListener = null
        ResponseCallbackHolder.upiResponse = null
        ResponseCallbackHolder.listResponse = null
        ResponseCallbackHolder.latestResponse = null
        InternalConfig.setEnforced(false)
        PaymentModeBuilder.fallbackResponse = null
        PaymentModeBuilder.showAllModes = false
        PaymentModeBuilder.callback = null
        PaymentModeBuilder.apiLayer = null
        CheckoutUtils2.hashFactory = null
        CheckoutUtils2.pendingHashRequests.clear()
        CheckoutUtils2.checkoutProListener = null

        quickPayTaskHolder = null
        mcpToolbar = null
        mcpPaymentModel = null
        fetchOfferDetailsApiObject=null
        emiDetailsApiObject=null
        baseTransactionListener=null
    }

    override fun fetchRetryOptions(
        quickOptionsListener: Function1<QuickOptionsModel?, Unit?>,
        listener: Function1<ArrayList<PaymentMode?>?, Unit?>
        ) {

        // Restores the amount that the SI net-banking branch of updatePaymentState set to "0.0",
        // and drops enach_amount.
        payuBizparams.amount = payUPaymentParams.amount
        if (payUPaymentParams.additionalParams != null &&
            payUPaymentParams.additionalParams!!.containsKey("enach_amount")
        ) {
            payUPaymentParams.additionalParams?.remove("enach_amount")
        }

        // showAllModes is switched on before the modes are rebuilt from the stored response, so
        // the retry list is built with it set.
        PaymentModeBuilder.showAllModes = true

        val paymentModes = PaymentModeBuilder.buildPaymentModes(this, PaymentModeBuilder.payuResponse)
        // The list holder becomes a finished response with this listener. It is no longer in
        // progress, so later fetchPaymentOptions calls replay it.
        ResponseCallbackHolder.listResponse = PayUApiResponse(listener, true, paymentModes)
        ResponseCallbackHolder.listResponse?.response = paymentModes
        ResponseCallbackHolder.secondaryListener = ResponseCallbackHolder.listResponse?.listener
         ResponseCallbackHolder.listResponse?.inProgress = false
        // When quick pay with the bottom sheet is on and no user accounts are stored, the list is
        // delivered only together with a cached quick-pay response. If none is cached,
        // secondaryListener stays set. In every other case the list is delivered at once.
        if (InternalConfig.getUserAccountInfoList().isNullOrEmpty()
            && InternalConfig.isQuickPayEnabled() &&
            InternalConfig.isQuickPayBottomSheetEnabled()
        ) {
            if( ResponseCallbackHolder.latestResponse != null) {
                ResponseCallbackHolder.pendingListener?.invoke(ResponseCallbackHolder.latestResponse?.response)

                ResponseCallbackHolder.secondaryListener?.invoke(ResponseCallbackHolder.listResponse?.response as ArrayList<PaymentMode?>?)
                ResponseCallbackHolder.pendingListener = null
                ResponseCallbackHolder.secondaryListener = null
            }
        } else {
            ResponseCallbackHolder.secondaryListener?.invoke(ResponseCallbackHolder.listResponse?.response as ArrayList<PaymentMode?>?)
            ResponseCallbackHolder.secondaryListener = null
        }

        // Quick options are sent only when the stored response has saved options. Recommended
        // options go along with them.
        PaymentModeBuilder.payuResponse?.savedOption?.let {
            PaymentModeBuilder.dispatchQuickOptions(
                this.context,
                it,
                PaymentModeBuilder.payuResponse?.recommendedOptions,
                quickOptionsListener
            )
        }
    }


    /**
     * Call this function to get conv fee for specified payment mode
     **/
    override
    fun fetchConvenienceFee(
        mode: String,
         variableDynamicList: java.util.ArrayList<VariableDynamics>,
        onFetchConvFeeResponse: (HashMap<String, List<ConvenienceFeeCharges>?>?) -> Unit) {
        // The fee request goes through runApiTask, and the result map reaches the callback.
        runApiTask(FetchConvFeeHandler(payuBizparams, payUPaymentParams, mode, variableDynamicList, onFetchConvFeeResponse))
    }

    /**
     * Call this function to get bin details for specified cardNumber
     * Sodexo bins are resolved locally, other bins are fetched from remote source
     **/
    override fun fetchBinBaseDetails(
        cardNumber: String,
        cardToken: String?,
        category: String?,
        paymentCode: String?,
        onBinBaseDetailsResponse: (BinBaseDetails) -> Unit
    ) {
        // Card numbers made of 6375 followed by at least one more digit are answered locally as
        // SODEXO, without a request. For example, "637512" matches but "6375" alone does not.
        // Charge, GST and down status come from the stored response and stay unset when it is
        // missing.
        if (Regex("^6375[\\d]+").matches(cardNumber)) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.cardScheme = CardScheme.SODEXO
            PaymentModeBuilder.payuResponse?.mealCard?.let {
                cardBinInfo.additionalCharge = CheckoutUtils2.getAdditionalCharge("SODEXO", it)
            }
           PaymentModeBuilder.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()?.let {
                cardBinInfo.gstPercentageValue =
                    it
            }
            cardBinInfo.isBankDown =
                PaymentModeBuilder.hasSodexoDown(PaymentModeBuilder.payuResponse)
           // The callback runs on the caller's thread before this method returns.
           onBinBaseDetailsResponse.invoke( BinBaseDetails(cardBinInfo)  )
        }else {
            // All other card numbers go to the remote bin task together with the activity, token,
            // category and payment code.
            runApiTask(
                BinBaseDetailsTask(
                    context, cardNumber, cardToken, category, paymentCode, payuBizparams, payUPaymentParams, onBinBaseDetailsResponse
                )
            )
        }
    }

    /**
     * Call open loop wallet send OTP API.
     */

    override fun sendOlwOtp(
        walletIdentifier : String,
        bankCode : String,
        mobile : String,
        v2ApiResponseListener: (OlwAPIResponse?) -> Unit
    ) {
        // Device id resolution runs on its own thread while the OTP request starts at once, so the
        // two are not ordered.
        runWithAdvertisingId(DeviceIdSetter)
        runApiTask(
            SendOtpUseCase( walletIdentifier, bankCode, mobile, payuBizparams, payUPaymentParams, v2ApiResponseListener)
        )
    }

    /**
     * Call open loop wallet set MPIN API.
     **/

    override fun setMPin(
        otp : String,
        mPin : String,
        mobile : String,
        walletIdentifier : String,
        bankCode : String,
        action : String,
        v2ApiResponseListener: (SetMPinResponse?) -> Unit
    ) {
        val deviceId = InternalConfig.getDeviceId()
        // Without a stored device id no request is made and the listener is never called.
        deviceId?.let {
            runApiTask(
                SetMPinApi(otp, deviceId,mPin,mobile, action, walletIdentifier, bankCode, payuBizparams, payUPaymentParams, v2ApiResponseListener)
            )
        }
    }

    /**
     * Call Verify MPIN API to validate Mpin for OLW wallet
     **/

    override fun verifyMPin(
        mPin: String,
        walletIdentifier : String,
        bankCode: String,
        mobile : String,
        v2ApiResponseListener: (OlwAPIResponse?) -> Unit
    ) {
        // The MPIN request is built only after the advertising id, or its fallback, is known on
        // the background thread.
        runWithAdvertisingId(
            BizRequestSubmitter(mPin, walletIdentifier, bankCode, mobile, this,  v2ApiResponseListener)
        )
    }

    /**
     * Call this function to get balance in case of open loop wallet is supported
     **/

    override fun fetchBalanceForOlw(
        olwPaymentOption: OlwPaymentOption?,
        mobile : String,
        bankCode: String,
        v2ApiResponseListener: (OlwPaymentOption?) -> Unit
    ) {
        val jsonBody = JSONObject()
        // The wallet identifier is the option's category in lower case. A null option or category
        // gives null, and JSONObject.put with null removes the key, so the body then has no
        // walletIdentifier.
        jsonBody.put("walletIdentifier", olwPaymentOption?.category?.lowercase(Locale.ROOT))
        jsonBody.put("mobile", mobile)
        jsonBody.put("ibibo_code", bankCode)
        val v2DataSetBody = jsonBody.toString()

        payUPaymentParams.additionalParams
            ?.put("check_balance_var1", v2DataSetBody)

        // The updater gets the option and the listener, so the fetched balance can be reported
        // against that option.
        val balanceFetchCallback = OlwBalanceUpdater(olwPaymentOption, v2ApiResponseListener)

        val balanceCheckUseCase = BalanceCheckUseCase(payuBizparams, balanceFetchCallback, v2DataSetBody)
        // Unlike the closed-loop call, this runs through the hash path with no checks on the
        // stored response.
        runPaymentTask(balanceCheckUseCase)
    }

}
