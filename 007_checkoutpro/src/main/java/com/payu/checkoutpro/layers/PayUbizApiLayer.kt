/*
 * Implements the BaseApiLayer contract that the checkout UI calls. Each override either answers
 * from shared state in PaymentOptionsManager, ApiResponseHolder and InternalConfig, or builds a
 * request object and hands it to runRequest, which passes it to CommonUtils.requestHash. Two
 * parameter sets travel together. payUPaymentParams comes from the base class, and its
 * additionalParams map collects per-call post data under keys such as check_balance_var1.
 * payuBizparams is built once in the constructor and then changed by several calls before their
 * requests run. Results reach callers through listener objects or lambdas, and cached responses in
 * ApiResponseHolder are replayed instead of repeating a call. connectListener must supply the
 * transaction listener before updatePaymentState, and reset or resetApiResponseRepo clears the
 * shared singleton state between sessions.
 */
package com.payu.checkoutpro.layers

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.toBitmap
import androidx.fragment.app.Fragment
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.payu.assetprovider.AssetManager
import com.payu.assetprovider.BitmapCallback
import com.payu.assetprovider.model.ImageDetails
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
import com.payu.base.models.ImageParam
import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.OlwPaymentOption
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PayUBeneficiaryDetail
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
import com.payu.checkoutpro.factory.PaymentHashBuilder
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.BaseHashModel
import com.payu.checkoutpro.models.BinCheckHandler
import com.payu.checkoutpro.models.HashRequestModel
import com.payu.checkoutpro.models.ValidateOfferTask
import com.payu.checkoutpro.models.CalculateEmiTask
import com.payu.checkoutpro.models.BalanceChecker
import com.payu.checkoutpro.models.PaymentVerifier
import com.payu.checkoutpro.models.EligibilityApiObject
import com.payu.checkoutpro.models.DeviceIdTask
import com.payu.checkoutpro.models.EmiBinsTask
import com.payu.checkoutpro.models.PaymentBundle
import com.payu.checkoutpro.models.ConvFeeFetchTask
import com.payu.checkoutpro.models.IfscFetchTask
import com.payu.checkoutpro.models.FetchOfferDetailsTask
import com.payu.checkoutpro.models.CheckoutDetailsProcessor
import com.payu.checkoutpro.models.ResendSignInOtp
import com.payu.checkoutpro.models.SendSignInOtp
import com.payu.checkoutpro.models.VerifySignInOtp
import com.payu.checkoutpro.models.PaymentProcessor
import com.payu.checkoutpro.models.QuickPayApi
import com.payu.checkoutpro.models.SendOtpApi
import com.payu.checkoutpro.models.SetMPinApi
import com.payu.checkoutpro.models.ConfigFetchTask
import com.payu.checkoutpro.utils.AppInstallHelper
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.AesKeyStoreHelper
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.custombrowser.CBFragment
import com.payu.india.Model.CheckoutFilter
import com.payu.india.Model.CustomerDetails
import com.payu.india.Model.GetCheckoutDetailsRequest
import com.payu.india.Model.GetTransactionDetails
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

/**
 * The internal fields are visible to the request classes this layer passes itself to, such as
 * CheckoutDetailsProcessor, EmiBinsTask, PaymentProcessor and ConfigFetchTask. They are plain
 * mutable fields that track which asynchronous steps are pending.
 */
class PayUbizApiLayer : BaseApiLayer {
    /**
     * connectListener replaces this activity. Later requests, image loads and the PaymentProcessor
     * therefore use whichever activity was connected last, not the one given to the constructor.
     */
    var context: Activity
    var payUCheckoutProConfig: PayUCheckoutProConfig
    var checkoutListener: PayUCheckoutProListener
    /**
     * Log tag for fetchQuickPay, verifyEligibilityAPI and the advertising-id fallback, taken from
     * the class's simple name.
     */
    private val tag = PayUbizApiLayer::class.java.simpleName
    /**
     * Built once from the constructor arguments. Later calls overwrite its fields, such as phone,
     * category, cardNumber, cardToken, loggedInPhoneNumber and amount, so a value set by one call
     * stays in every later request until something overwrites it.
     */
    internal val payuBizparams: PaymentParams
    /**
     * Null until connectListener runs, and null again after reset or resetApiResponseRepo. While
     * it is null, updatePaymentState returns at the loadNextState step and PaymentProcessor
     * receives null.
     */
    internal var baseTransactionListener: BaseTransactionListener? = null
    /**
     * Kept so that an emiDetails call made while this task is still running can attach its own
     * listener to it instead of starting a second task.
     */
    private var emiDetailsApiObject: EmiBinsTask? = null
    /**
     * The most recent task started by fetchOfferDetails. reset and resetApiResponseRepo set it
     * back to null.
     */
    internal var fetchOfferDetailsApiObject: FetchOfferDetailsTask? = null
    /**
     * When true, emiDetails serves PaymentOptionsManager.emiOptions directly. In this class only
     * reset sets it back to false.
     */
    internal var isEligibleBinsApiResponseReceived = false
    /**
     * While true, emiDetails shows a progress dialog and moves the new listener onto the running
     * EmiBinsTask.
     */
    internal var isEmiDetailsApiInProgress = false
    /**
     * While true, updatePaymentState computes nothing. It stores the model and toolbar in
     * mcpPaymentModel and mcpToolbar instead.
     */
    internal var isLookupApiInProgress = false
    /**
     * Raised on every updatePaymentState call, including calls parked during a lookup.
     * resetMcpFlags clears it.
     */
    internal var isMakePaymentCalled = false
    /**
     * The payment request parked while a lookup is in progress. Only the latest call is kept,
     * together with mcpToolbar. resetMcpFlags and resetApiResponseRepo clear both.
     */
    internal var mcpPaymentModel: PaymentModel? = null
    internal var mcpToolbar: PayuToolbar? = null
    internal var checkoutAPICompleted = false
    internal var configAPICompleted = false
    /**
     * cancelQuickPayTask cancels through this reference's inner apiTask. resetApiResponseRepo
     * drops the reference, which turns a later cancel into a no-op.
     */
    internal var apiTask: QuickPayApi? = null

    /**
     * Delegates with a freshly constructed PayUCheckoutProConfig, for callers that have no config
     * of their own.
     */
    constructor(
        context: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutListener: PayUCheckoutProListener
    ) : this(context, payUPaymentParams, PayUCheckoutProConfig(), checkoutListener)

    /**
     * Besides storing its arguments, the constructor changes process-wide state. Payu.setInstance
     * receives the activity, and the standing-instruction mode and enforce maps go into
     * PaymentOptionsManager, where they affect every later call until reset.
     */
    constructor(
        context: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig,
        checkoutListener: PayUCheckoutProListener
    ) : super(payUPaymentParams, payUCheckoutProConfig) {
        this.context = context
        this.payUCheckoutProConfig = payUCheckoutProConfig
        this.checkoutListener = checkoutListener
        Payu.setInstance(this.context)
        // Standing-instruction mode is on exactly when payUSIParams is non-null.
        PaymentOptionsManager.setStandingInstructionMode(payUPaymentParams.payUSIParams != null)
        // In this class InternalConfig.isEnforced is raised only here and lowered only by reset. A
        // config without an enforce list leaves any earlier value in place.
        if (!payUCheckoutProConfig.enforcePaymentList.isNullOrEmpty()) InternalConfig.isEnforced = true
        PaymentOptionsManager.setEnforceMaps(payUCheckoutProConfig.enforcePaymentList)
        // The activity and the config's isQrScan flag are passed through when the working
        // parameter set is built.
        this.payuBizparams =
            CommonUtils.buildPaymentParams(payUPaymentParams, this.context, payUCheckoutProConfig.isQrScan)
    }

    /**
     * Must run before updatePaymentState can move to a next state, because the transaction
     * listener drives loadNextState and is handed to PaymentProcessor. It also swaps the activity
     * used by later requests.
     */
    override fun connectListener(context: Activity, baseTransactionListener: BaseTransactionListener) {
        this.baseTransactionListener = baseTransactionListener
        this.context = context
    }

    /**
     * Clears session state kept in PaymentOptionsManager, InternalConfig and this instance, so a
     * new checkout starts without cached modes, offers, enforced modes, coupon data or lookup
     * details. Some fields get non-null defaults rather than null. offerMap becomes a new empty
     * map, showQuickOptions returns to true, and selectedIndex returns to -1, which getRetryCount
     * then reports. baseTransactionListener is dropped, so connectListener is needed again before
     * payment.
     */
    override fun reset() {
        isEligibleBinsApiResponseReceived = false
        isEmiDetailsApiInProgress = false
        PaymentOptionsManager.paymentModeList = null
        PaymentOptionsManager.checkoutDetails = null
        PaymentOptionsManager.payuResponse = null
        PaymentOptionsManager.gvQuickPayRequest = null
        PaymentOptionsManager.isQuickPayFetched = false
        PaymentOptionsManager.selectedIndex = -1
        PaymentOptionsManager.emiOptions = null
        PaymentOptionsManager.offerMap = HashMap()
        PaymentOptionsManager.savedOptions = null
        PaymentOptionsManager.recommendedOptions = null
        PaymentOptionsManager.quickOptionsModel = null
        PaymentOptionsManager.showQuickOptions = true
        PaymentOptionsManager.flagEnabled = false
        PaymentOptionsManager.enforcedPaymentModes = null
        InternalConfig.selectedOfferInfo = null
        InternalConfig.emiOfferInfo = null
        InternalConfig.noCostEmi = null
        InternalConfig.interestCharged = null
        fetchOfferDetailsApiObject = null
        InternalConfig.isOfferEnabled = false
        InternalConfig.userSelectedOfferInfo = null
        InternalConfig.outletId = null
        InternalConfig.offerBankListEmi = null
        InternalConfig.isPaymentOptionSelected = false
        // Also clears the lookup details and any parked payment model and toolbar.
        resetMcpFlags()
        PaymentOptionsManager.resetState()
        InternalConfig.isEnforced = false
        InternalConfig.isRetryTxn = false
        baseTransactionListener = null
        InternalConfig.isCouponsAvailable = false
        InternalConfig.appliedCouponOfferKey = null
        InternalConfig.isUserPersonalizedOffersAvailable = false
        InternalConfig.userConsentAvailableForPersonalisedOffers = false
        OfferFilterManager.clearCouponCache()
    }

    /**
     * Deletes the given saved payment option.
     *
     * @param paymentOption: paymentOption will the object of {@link PaymentOption} or any of it's child
     */
    override fun deleteSavedOption(paymentOption: PaymentOption, onDeleteSavedOptionListener: OnDeleteSavedOptionListener) {
        // SavedOptionDeleteAction receives this layer, the option and the listener. Like most
        // requests here, it goes through runRequest.
        runRequest(SavedOptionDeleteAction(this, paymentOption, onDeleteSavedOptionListener))
    }

    /**
     * resetMcpFlags runs first on both paths, dropping earlier lookup details. With a
     * merchantAccessKey in additionalParams, the lookup post data is stored and
     * CommonUtils.createPayuConfig is called. Without the key, the listener hides its progress
     * dialog and onLookupApiCalled fires at once.
     */
    override fun callLookupApi(
        cardOption: CardOption,
        onLookupApiListener: OnLookupApiListener
    ) {
        // A null or empty map is replaced by a new local map only so the key can be read. It is
        // not stored back, so the put below still targets payUPaymentParams.additionalParams.
        var additionalParam = payUPaymentParams.additionalParams
        if (additionalParam == null || additionalParam.isEmpty()) {
            additionalParam = java.util.HashMap()
        }

        val currency = "INR"
        val merchantAccessKey: String =
            CommonUtils.getStringOrEmpty(additionalParam, "merchantAccessKey")

        resetMcpFlags()
        // currency is fixed above, so only the presence of merchantAccessKey decides the branch.
        if (!currency.isNullOrEmpty() && !merchantAccessKey.isNullOrEmpty()) {
            val apiLayer: BaseApiLayer? = SdkUiInitializer.getApiLayer()
            // The amount comes from the layer held by SdkUiInitializer, not from this instance. A
            // missing layer or a non-numeric amount gives null.
            val amount = apiLayer?.payUPaymentParams?.amount
            val amountDouble = amount?.toDoubleOrNull()
            // Adds the card's additionalCharge to the amount. For example, amount "100" with a
            // charge of 2.5 gives 102.5. A null charge adds 0.0, and a null amount gives null,
            // which the concatenation below writes as the text "null".
            var finalAmount = if (amountDouble != null) {
                amountDouble + (cardOption.cardBinInfo?.additionalCharge ?: 0.0)
            } else {
                null
            }
            // The post data is the currency, then the current time in milliseconds, then the final
            // amount, joined with no separator. For example, INR, 12345 and 102.5 become
            // INR12345102.5. If additionalParams is null, nothing is stored.
            val postDataHashKey: String = System.currentTimeMillis().toString()
            payUPaymentParams.additionalParams?.put("lookup_post_data", currency + postDataHashKey + finalAmount)
            CommonUtils.createPayuConfig()
        } else {
            // without currency and access key the lookup can't run, so hide the progress dialog
            onLookupApiListener.showProgressDialog(false)
            onLookupApiListener.onLookupApiCalled()
        }
    }

    /**
     * The IFSC code goes to IfscFetchTask exactly as given, with no trimming or case change,
     * unlike getIfscList, which uppercases beneficiary codes.
     */
    override fun fetchIFSCDetails(ifscCode: String, onIFSCDetailsListener: OnIFSCDetailsListener) {
        runRequest(
            IfscFetchTask(
                payuBizparams,
                payUPaymentParams,
                ifscCode,
                onIFSCDetailsListener
            )
        )
    }

    /**
     * Serves the payment modes from ApiResponseHolder when a non-empty list is cached. Otherwise
     * it starts a checkout-details request, unless one is already marked in progress. In every
     * non-cached case, including the beneficiary error and the already-running case, it then
     * stores an in-progress placeholder holding this listener and an empty list. A caller arriving
     * while a request runs therefore only replaces the listener in that placeholder.
     */
    override fun fetchPaymentOptions(
        baseApiListener: BaseApiListener,
        listener: (paymentOptions: ArrayList<PaymentMode>?) -> Unit
    ) {
        val cachedPaymentModes = ApiResponseHolder.paymentModesResponse?.response as ArrayList<PaymentMode>?
        if (!cachedPaymentModes.isNullOrEmpty()) {
            // The listener is registered in the holder only for the synchronous replay, then
            // cleared.
            ApiResponseHolder.paymentModesListener = listener
            val paymentModes = ApiResponseHolder.paymentModesResponse?.response as ArrayList<PaymentMode>?
            listener(paymentModes)
            ApiResponseHolder.paymentModesListener = null
        } else {
            // An existing in-progress marker stops a duplicate request. The placeholder below is
            // still rewritten with the newest listener.
            if (ApiResponseHolder.paymentModesResponse?.inProgress != true) {
                // Asks for eligibility, down status, additional charges, extended and extra-field
                // payment details, tax specification, merchant details and SDK details in one
                // call.
                val usecase = Usecase.Builder()
                    .setCheckCustomerEligibility(true)
                    .shouldCheckDownStatus(true)
                    .shouldGetAdditionalCharges(true)
                    .shouldGetExtendedPaymentDetails(true)
                    .shouldGetTaxSpecification(true)
                    .shouldGetMerchantDetails(true)
                    .shouldGetPaymentDetailsWithExtraFields(true)
                    .shouldGetSdkDetails(true)
                    .build()
                val transactionDetails =
                    GetTransactionDetails.Builder()
                        .setAmount(payuBizparams.amount.toDouble())
                        .setAdditionalCharges(payuBizparams.additionalCharges)
                        .setPercentageAdditionalCharges(payuBizparams.percentageAdditionalCharges)
                        .setPreAuthorize(payUPaymentParams.payUSIParams?.isPreAuthTxn ?: false)
                        .build()
                val customerDetailsBuilder = CustomerDetails.Builder()
                    .setMobile(payUPaymentParams.phone)
                // If beneficiaries are present but none has both an IFSC and an account number,
                // the call ends with error code 20 and no request. If there are no beneficiaries
                // at all, ifscList is null and the request goes out without IFSC codes.
                val ifscList: ArrayList<String>? = getIfscList(payUPaymentParams)
                if (!payUPaymentParams.beneficiaryDetailList.isNullOrEmpty() && (ifscList == null || ifscList.isEmpty())) {
                    baseApiListener.showProgressDialog(false)
                    val errorResponse = ErrorResponse()
                    errorResponse.errorCode = 20
                    errorResponse.errorMessage = "Invalid Beneficiary Details"
                    baseApiListener.onError(errorResponse)
                } else {
                    customerDetailsBuilder.setIfscCodes(ifscList)
                    val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder()
                        .setUsecase(usecase)
                        .setCustomerDetails(customerDetailsBuilder.build())
                        .setTransactionDetails(transactionDetails)
                        .setRequestId(payuBizparams.txnId + System.currentTimeMillis())
                        .build().prepareJSON()
                    // The prepared JSON is stored under get_checkout_details_var1 and is also
                    // passed to CheckoutDetailsProcessor together with this layer and both
                    // listeners.
                    payUPaymentParams.additionalParams?.put("get_checkout_details_var1", getCheckoutDetailsRequest)
                    runRequest(
                        CheckoutDetailsProcessor(
                            this@PayUbizApiLayer,
                            payuBizparams,
                            getCheckoutDetailsRequest, baseApiListener,
                            listener
                        )
                    )
                }
            }
            // Written after the request is started, so the holder reports in progress until the
            // processor replaces this response.
            ApiResponseHolder.paymentModesResponse = PayUApiResponse(
                listener, true, ArrayList<PaymentMode>()
            )
        }
    }

    /**
     * Collects the uppercased IFSC codes of beneficiaries that have both an IFSC and an account
     * number. For example, "abc1" becomes "ABC1". Locale.ROOT keeps the case mapping independent
     * of the device language. An empty result is turned into null, so "none usable" and "no
     * beneficiaries" look the same to the caller.
     */
    private fun getIfscList(payUPaymentParams: PayUPaymentParams): ArrayList<String>? {
        val beneficiaryDetailList: ArrayList<PayUBeneficiaryDetail>? = payUPaymentParams.beneficiaryDetailList
        var ifscList: ArrayList<String>? = ArrayList()
        beneficiaryDetailList?.forEach { beneficiaryDetail ->
            val beneficiaryIfsc = beneficiaryDetail.beneficiaryIfsc
            val beneficiaryAccountNumber = beneficiaryDetail.beneficiaryAccountNumber
            if (!beneficiaryIfsc.isNullOrEmpty() && !beneficiaryAccountNumber.isNullOrEmpty()) {
                beneficiaryDetail.beneficiaryIfsc?.uppercase(Locale.ROOT)?.let { ifscList?.add(it) }
            }
        }
        if (ifscList != null && ifscList.isEmpty()) {
            ifscList = null
        }
        return ifscList
    }

    /**
     * Chooses the next UI state for a selected option. An existing state always gives Default.
     * Cards give MCP when the lookup lists conversions for a foreign scheme. The closed-loop card
     * type may give ClosedLoopWalletLoadAndPay. EMI, wallet and other types map their category
     * string onto PaymentState by enum name, and return null when the category is null. A category
     * that names no PaymentState constant makes valueOf throw IllegalArgumentException.
     */
    override fun getPaymentState(paymentModel: PaymentModel): PaymentFlowState? {
        val paymentOption: PaymentOption? = paymentModel.paymentOption
        val paymentFlowState: PaymentFlowState? = paymentModel.paymentFlowState
        var flowState: PaymentFlowState? = null
        // Any model that already carries a paymentState, whatever its name, goes straight to
        // Default. This way the state chosen on an earlier pass is not offered again.
        if (!paymentFlowState?.paymentState?.name.isNullOrEmpty()) {
            flowState = PaymentFlowState()
            flowState.paymentState = PaymentState.Default
            return flowState
        }

        when (paymentOption?.paymentType) {
            PaymentType.CARD -> {

                // for a foreign card with MCP conversions, offer the converted card options
                if (PaymentOptionsManager.lookupDetails != null) {
                    // Lookup details exist only after a lookup has filled them. Until then, and
                    // after resetMcpFlags, every card takes the Default path below.
                    val supportedCardSchemes =
                        PaymentOptionsManager.lookupDetails?.supportedCardSchemes

                    val isForeignCard = CommonUtils.isForeignSchemeListed(
                        supportedCardSchemes,
                        paymentOption.cardBinInfo
                    )
                    if (isForeignCard) {
                        val mcpConversionBean =
                            PaymentOptionsManager.lookupDetails?.mcpConversionBeans
                        // Builds one card option per conversion bean, each carrying that bean's
                        // lookupId, offer amount and offer currency. Two beans give two options
                        // and the MCP state. The list replaces paymentModel.paymentOptionList.
                        if (mcpConversionBean != null && mcpConversionBean.isNotEmpty()) {
                            val mcpConversionBeans =
                                PaymentOptionsManager.lookupDetails?.mcpConversionBeans
                            var mcpPaymentOptions: ArrayList<PaymentOption>? = null

                            if (mcpConversionBeans != null && mcpConversionBeans.size > 0) {
                                mcpPaymentOptions = ArrayList()
                                for (conversionBean in mcpConversionBeans) {
                                    // SavedCardOption is tested first. It is also cast to
                                    // CardOption here, so testing CardOption first would send
                                    // saved cards down the plain branch and lose the card token
                                    // copied below.
                                    if (paymentOption is SavedCardOption) {
                                        val savedCardOption: SavedCardOption =
                                            CommonUtils.copyCardOption(
                                                SavedCardOption(),
                                                paymentOption as CardOption,
                                                conversionBean.lookupId,
                                                conversionBean.offerAmount,
                                                conversionBean.offerCurrency
                                            ) as SavedCardOption
                                        savedCardOption.cardToken =
                                            (paymentOption as SavedCardOption).cardToken
                                        mcpPaymentOptions.add(savedCardOption)
                                    } else if (paymentOption is CardOption) mcpPaymentOptions.add(
                                        CommonUtils.copyCardOption(
                                            CardOption(),
                                            paymentOption,
                                            conversionBean.lookupId,
                                            conversionBean.offerAmount,
                                            conversionBean.offerCurrency
                                        )
                                    )
                                }
                            }
                            paymentModel.paymentOptionList = mcpPaymentOptions
                            val paymentFlowState = PaymentFlowState()
                            paymentFlowState.paymentState = PaymentState.MCP
                            return paymentFlowState
                        }
                    }
                }
                // A domestic card, a foreign card with no conversions, or a call with no lookup
                // details all pay directly.
                flowState = PaymentFlowState()
                flowState.paymentState = PaymentState.Default
                return flowState
            }
            PaymentType.EMI -> {
                // The cast assumes every EMI-type option is an EMIOption. paymentOptionList is
                // replaced with the bank options even when the category is null and null is
                // returned.
                val emiOption = paymentOption as EMIOption
                paymentModel.paymentOptionList = CommonUtils.getEmiBankOptions(emiOption)
                val paymentFlowState = PaymentFlowState()
                val emiCategory = emiOption.category
                if (emiCategory != null) {
                    paymentFlowState
                        .paymentState =
                        PaymentState.valueOf(emiCategory)
                    return paymentFlowState
                } else {
                    return null
                }
            }
            PaymentType.WALLET -> {
                // otherParams must be a HashMap here, or the cast throws. A missing bankCode
                // prints as "null" and fails the comparison.
                val otherParams = paymentOption.otherParams as HashMap<String, Any>
                // Ola Money can only be paid through its own SDK
                if (otherParams["bankCode"].toString() == "OLAM" &&
                    !CommonUtils.isClassAvailable("com.payu.olamoney.OlaMoney")
                ) {
                    flowState = PaymentFlowState()
                    flowState.paymentState = PaymentState.Default
                    return flowState
                }
                val category = paymentOption.category
                if (category != null) {
                    val paymentFlowState = PaymentFlowState()
                    paymentFlowState.paymentState = PaymentState.valueOf(category)
                    return paymentFlowState
                } else {
                    return null
                }
            }
            PaymentType.SODEXO -> {
                flowState = PaymentFlowState()
                // Load-and-pay is chosen only when the balance fetch reported status 1,
                // isAmountLessThan holds for the stored balance, and the option has no load
                // amount. Every other combination, including a non-matching option type, gives
                // Default.
                if ((PaymentOptionsManager.sodexoOption?.fetchedStatus == 1) &&
                    (PaymentOptionsManager.isAmountLessThan(PaymentOptionsManager.sodexoOption?.balance))
                ) {
                    val sodexoCardOption =
                        (paymentOption as? SodexoCardOption)

                    val loadAmount: String? = sodexoCardOption?.loadAmount
                    // check if loadAmount is not available
                    if (loadAmount == null || loadAmount == "") {
                        flowState.paymentState = PaymentState.ClosedLoopWalletLoadAndPay
                        return flowState
                    }
                }
                flowState.paymentState = PaymentState.Default
                return flowState
            }
            else -> {
                // Other payment types, including a null option, use the category. A null option
                // has a null category and so yields null.
                val paymentFlowState = PaymentFlowState()
                val category = paymentOption?.category
                if (category != null) {
                    paymentFlowState.paymentState =
                        PaymentState.valueOf(category)
                    return paymentFlowState
                } else {
                    return null
                }
            }
        }
    }

    /**
     * Each isClassAvailable check runs before the `is` test, so the test that needs the fragment
     * class is evaluated only when that class can be found at runtime. Fragments of any other type
     * are ignored.
     */
    override fun onBackPressed(fragment: Fragment) {
        if (CommonUtils.isClassAvailable("com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment") && fragment is PaymentResponseUpiSdkFragment) {
            fragment.onBackButtonClicked()
        } else if (CommonUtils.isClassAvailable("com.payu.otpassist.OtpAssistFragment") && fragment is OtpAssistFragment) {
            fragment.onBackButtonClicked()
        } else if (CommonUtils.isClassAvailable("com.payu.custombrowser.CBFragment") && fragment is CBFragment) {
            fragment.onBackButtonClicked()
        }
    }

    /**
     * Moves to the next payment state, or fills the payment params from the paymentModel and
     * asks the merchant to generate the payment hash.
     * @param paymentModel Instance of the <code>PaymentModel </code> Holding all the PaymentOption Data along with CardDetails
     */
    override fun updatePaymentState(
        paymentModel: PaymentModel,
        toolbar: PayuToolbar?
    ) {
        // Raised on every call, including calls parked while a lookup runs. resetMcpFlags clears
        // it.
        this@PayUbizApiLayer.isMakePaymentCalled = true

        // While a lookup is in flight nothing is priced or sent. The else branch keeps the model
        // and toolbar instead.
        if (!this@PayUbizApiLayer.isLookupApiInProgress) {
            val paymentFlowState = getPaymentState(paymentModel)
            // Any state other than Default, INTENT and FullCard, for example MCP, an EMI category
            // or ClosedLoopWalletLoadAndPay, needs another screen, so the model goes to
            // loadNextState. A null state or one of those three goes on to payment.
            if (paymentFlowState?.paymentState?.name != null && !arrayOf(
                    PaymentState.Default.name,
                    PaymentState.INTENT.name,
                    PaymentState.FullCard.name
                )
                    .contains(paymentFlowState.paymentState?.name)
            ) {
                paymentModel.paymentFlowState = paymentFlowState
                // With no transaction listener connected, the call returns here without paying.
                this@PayUbizApiLayer.baseTransactionListener?.loadNextState(paymentModel) ?: return
            } else {
                // Everything below sets fields on processor.payuBizParams and on
                // payUPaymentParams. These must be in place before getPaymentPostParams reads them
                // at the hash step at the end of this block.
                PaymentProcessor(
                    payuBizparams,
                    this@PayUbizApiLayer.baseTransactionListener,
                    this@PayUbizApiLayer,
                    checkoutListener
                ).also { processor ->
                    processor.activity = context
                    processor.paymentType = paymentModel.paymentOption?.paymentType
                    processor.paymentOption = paymentModel.paymentOption
                    // Only a non-empty IFSC or account number overrides. Empty or null values
                    // leave whatever the params already hold.
                    if (paymentModel.paymentOption?.ifscCode != null && !paymentModel.paymentOption?.ifscCode.isNullOrEmpty()) {
                        processor.payuBizParams.ifscCode = paymentModel.paymentOption?.ifscCode
                    }
                    if (paymentModel.paymentOption?.accountNumber != null && !paymentModel.paymentOption?.accountNumber.isNullOrEmpty()) {
                        processor.payuBizParams.beneficiaryAccountNumber = paymentModel.paymentOption?.accountNumber
                    }
                    // With no offer chosen by the system or by the user, no offerKey is sent.
                    if (InternalConfig.selectedOfferInfo == null && InternalConfig.userSelectedOfferInfo == null) {
                        processor.payuBizParams.offerKey = null
                    }

                    val paymentOption = paymentModel.paymentOption
                    if (paymentOption != null) {
                        // For EMI and UPI options, a non-empty phone number on the option replaces
                        // the transaction phone.
                        val isValidUpiSi = paymentOption is EMIOption || paymentOption is UPIOption

                        if (isValidUpiSi) {
                            val phoneNumber = (paymentOption).phoneNumber
                            if (!phoneNumber.isNullOrEmpty()) {
                                processor.payuBizParams.phone = (paymentOption).phoneNumber
                            }
                        }

                        val paymentType = paymentOption.paymentType
                        // For UPI intent, a mobile number stored in the userTokenPref preferences
                        // takes precedence over any phone set above. AesKeyStoreHelper.getKey runs
                        // first and its result is not used here. If the read throws, for example
                        // because the key holds a non-string value, the entry is removed and the
                        // phone stays unchanged.
                        if (paymentType == PaymentType.UPI_INTENT) {
                            var storedMobileNumber: String? = ""
                            val context: Context? = processor.activity?.applicationContext
                            if (context != null) {
                                AesKeyStoreHelper.getKey(context)
                                val encryptedPreferences = context.getSharedPreferences("userTokenPref", Context.MODE_PRIVATE)

                                storedMobileNumber = try {
                                    encryptedPreferences.getString("mobileNumber", "") ?: ""
                                } catch (e: Exception) {
                                    val editor = encryptedPreferences.edit()
                                    editor?.remove("mobileNumber")
                                    editor?.apply()
                                    ""
                                }
                            }
                            if (!storedMobileNumber.isNullOrEmpty()) { // overriding the mobile number
                                processor.payuBizParams.phone = storedMobileNumber
                            }
                        }
                    }

                    // only when both the selected and the user selected offers are SKU offers, the SKU cart json is sent
                    val selectedOfferInfo = InternalConfig.selectedOfferInfo
                    // The SKU cart is sent only when both the system-selected and the
                    // user-selected offers are SKU offers. It is filled with the current amount
                    // and the built cart items, and offerKey is cleared. If only the system offer
                    // is SKU, skuCartDetails keeps its previous value. If the system offer is not
                    // SKU or is absent, it is set to null.
                    if (selectedOfferInfo?.isSkuOffer == true) {
                        val userSelectedOfferInfo = InternalConfig.userSelectedOfferInfo
                        if (userSelectedOfferInfo?.isSkuOffer == true) {
                            val (skuDetails, _) = PaymentOptionsManager.buildSkuDetails(
                                processor.apiLayer.payUPaymentParams,
                                false
                            )
                            val buildSkuCartDetails =
                                CommonUtils.buildSkuCartDetails(processor.apiLayer.payUPaymentParams)

                            skuDetails?.put("amount", processor.apiLayer.payUPaymentParams.amount)
                            skuDetails?.put("items", buildSkuCartDetails?.first)

                            processor.payuBizParams.skuCartDetails = skuDetails?.toString()
                            processor.payuBizParams.offerKey = null
                        }
                    } else {
                        // if selected offer is null or isSkuOffer is false then send null in skuCart
                        processor.payuBizParams.skuCartDetails = null
                    }

                    val outletId = InternalConfig.outletId
                    if (outletId != null) {
                        // The outlet id passes through toInt() and back to a string, so the params
                        // receive its integer form.
                        processor.payuBizParams.outletId = outletId.toInt().toString()
                    }
                    // An offer marked invalid clears offerKey, even after the SKU branch above has
                    // run.
                    if (InternalConfig.selectedOfferInfo?.isValid == false) {
                        processor.payuBizParams.offerKey = null
                    }

                    // storeCard is 1 only when saving was requested. Device details are removed
                    // only for an explicit false, so a null shouldSaveCard gives storeCard 0 but
                    // keeps the device details.
                    processor.payuBizParams.storeCard = if (paymentModel.paymentOption?.shouldSaveCard == true) 1 else 0
                    if (paymentModel.paymentOption?.shouldSaveCard == false) {
                        processor.payuBizParams.deviceDetails = null
                    }
                    val isPricingCFCall = InternalConfig.isPricingCFCall
                    // With pricing-based convenience fees, the selected fee combination's request
                    // and combination UUIDs are sent. chargeUUIDs is set only when at least one
                    // charge exists, so two charges give a two-item list. A null feeCombinations
                    // sends null request and combination UUIDs.
                    if (isPricingCFCall != null && isPricingCFCall) {
                        val chargeUuidList = ArrayList<String?>()

                        paymentModel.paymentOption?.feeCombinations?.convenienceFeeCharges?.forEach {
                            chargeUuidList.add(it.chargeUuid)
                        }

                        processor.payuBizParams.requestUUID = paymentModel.paymentOption?.feeCombinations?.requestUuid
                        processor.payuBizParams.combinationUUID = paymentModel.paymentOption?.feeCombinations?.combinationUUID
                        if (chargeUuidList.isNotEmpty()) {
                            processor.payuBizParams.chargeUUIDs = chargeUuidList
                        }
                    }

                    // Open-loop wallet payments carry the OTP, token and mPin from the option. A
                    // different option class leaves olwParams untouched.
                    if (paymentModel.paymentOption?.paymentType == PaymentType.OPEN_LOOP_WALLET) {
                        val olwPaymentOption = paymentModel.paymentOption as? OlwPaymentOption
                        if (olwPaymentOption != null) {
                            val olwParams = OlwParams()
                            olwParams.otp = olwPaymentOption.otp
                            olwParams.token = olwPaymentOption.token
                            olwParams.mPin = olwPaymentOption.mPin
                            // The value is the one stored by the callback that sendOlwOtp passes
                            // to fetchAdvertisingIdAsync. It is null if that never ran, has not
                            // finished yet, or returned null.
                            olwParams.deviceId = InternalConfig.deviceId
                            processor.payuBizParams.olwParams = olwParams
                        }
                    }

                    // The custom-browser toolbar is passed on only when the config enables
                    // showCbToolbar.
                    if (toolbar != null && this@PayUbizApiLayer.payUCheckoutProConfig.showCbToolbar) processor.toolbar =
                        toolbar
                    // Marks UPI standing-instruction payments in additionalParams. This class
                    // never removes the flag, so it stays for the rest of the session.
                    if (payUPaymentParams.payUSIParams != null &&
                        (paymentModel.paymentOption?.paymentType == PaymentType.UPI ||
                                paymentModel.paymentOption?.paymentType == PaymentType.UPI_INTENT)
                    ) {
                        payUPaymentParams.additionalParams?.put("isUPISI", true)
                    }
                    // For net-banking standing instructions, the shared payuBizparams.amount is
                    // set to "0.0" and mirrored under enach_amount. Because this field is shared,
                    // later calls in this class that read payuBizparams.amount, such as
                    // fetchPaymentOptions, also see 0.0.
                    if (payUPaymentParams.payUSIParams != null &&
                        (paymentModel.paymentOption?.paymentType == PaymentType.NB)
                    ) {
                        payuBizparams.amount = "0.0"
                        payUPaymentParams.additionalParams?.put("enach_amount", payuBizparams.amount)
                    }
                    // HashGeneratedHandler receives this layer and the fully prepared processor.
                    // PaymentHashBuilder turns the processor's post params and the selected option
                    // into hash params, and checkoutListener.generateHash receives them together
                    // with the handler.
                    val generatedHashListener = HashGeneratedHandler(this, processor)
                    val hashBuilder = PaymentHashBuilder(
                        payUPaymentParams,
                        paymentModel.paymentOption
                    )
                    checkoutListener.generateHash(hashBuilder.buildHashParams(processor.getPaymentPostParams()), generatedHashListener)
                }
            }
        } else {
            // Shows progress and keeps only the latest model and toolbar. A second call while the
            // lookup runs replaces the first one.
            this@PayUbizApiLayer.baseTransactionListener?.showProgressDialog(true)
            this@PayUbizApiLayer.mcpPaymentModel = paymentModel
            this@PayUbizApiLayer.mcpToolbar = toolbar
        }
    }

    /**
     * method to clear member variables initialized after lookUp API.
     */
    fun resetMcpFlags() {
        // Called by reset and at the start of callLookupApi, so each lookup starts without earlier
        // lookup details or a parked payment.
        PaymentOptionsManager.lookupDetails = null
        isLookupApiInProgress = false
        isMakePaymentCalled = false
        this@PayUbizApiLayer.mcpPaymentModel = null
        this@PayUbizApiLayer.mcpToolbar = null
    }


    /**
     * This method is to get the balance from the sodexo option.
     *
     * @param sodexoBalanceListener the callback of the check_Balance API.
     */
    override fun getBalanceFromSodexo(sodexoBalanceListener: (quickOptionsModel: QuickOptionsModel?) -> Unit) {

        // Runs only when the cached response reports the card type as available and
        // additionalParams contains SodexoSourceId. Otherwise it returns without ever calling the
        // listener.
        val additionalParams = payUPaymentParams.additionalParams
        if (PaymentOptionsManager.payuResponse?.isSodexoAvailable == true && additionalParams != null && additionalParams.containsKey(
                "SodexoSourceId"
            )
        ) {
            val jsonObject = JSONObject()
            // The value is converted with toString, so a key present with a null value is sent as
            // the text "null".
            jsonObject.put("sodexoSourceId", payUPaymentParams.additionalParams?.get("SodexoSourceId").toString())
            val balancePostData: String = jsonObject.toString()
            // The same key is overwritten by the other balance calls, so the stored post data
            // always belongs to the most recent balance request.
            payUPaymentParams.additionalParams?.put("check_balance_var1", balancePostData)
            val listener = SodexoQuickOptionsUpdate(sodexoBalanceListener)
            runRequest(BalanceChecker(payuBizparams, listener, balancePostData))
        }
    }

    /**
     * This method is to get the balance from the closed loop wallet option.
     *
     * @param walletIdentifier      this is unique identifier of the passbook card.
     * @param mobile                mobile number of the user.
     * @param onGVQuickPayListener  the callback of the check_Balance API.
     */
    override fun getBalanceForClosedLoopWallet(
        walletIdentifier: String?,
        mobile: String,
        onGVQuickPayListener: (QuickOptionsModel?) -> Unit
    ) {
        // The text "null" counts as absent, just like a real null. This early return and the
        // availability check below both end without calling the listener.
        if (walletIdentifier == null || walletIdentifier == "null") {
            return
        }

        val payuResponse = PaymentOptionsManager.payuResponse
        if (payuResponse == null || !payuResponse.isClosedLoopWalletPayAvailable) {
            return
        }

        val closedLoopWalletList = PaymentOptionsManager.payuResponse?.closedLoopWallet
        // The bank code comes from the first closed-loop wallet in the cached response. A null
        // list gives an empty code.
        val bankCode = closedLoopWalletList?.get(0)?.bankCode ?: ""

        val jsonObject = JSONObject()
        jsonObject.put("walletIdentifier", walletIdentifier)
        jsonObject.put("mobile", mobile)
        jsonObject.put("ibibo_code", bankCode)

        val balancePostData: String = jsonObject.toString()
        payUPaymentParams.additionalParams?.put("check_balance_var1", balancePostData)

        // WalletQuickOptionsUpdate adapts the balance result to the caller's lambda.
        val listener = WalletQuickOptionsUpdate(onGVQuickPayListener)
        runRequest(BalanceChecker(payuBizparams, listener, balancePostData))
    }


    /**
     * GaidResponseCallback adapts the helper's result to the listener, and the helper is given the
     * activity held at call time.
     */
    override fun fetchGaid(onFetchGaidListener: OnFetchGaidListener) {
        val callback = GaidResponseCallback(onFetchGaidListener)

        AppInstallHelper.fetchAdvertisingIdAsync(context, callback)
    }

    /**
     * Unlike most calls here, DeviceIdTask is executed directly instead of going through
     * runRequest.
     */
    override fun callDeviceInfoApi(payuId: String, gaid: String) {
        DeviceIdTask(
            DeviceIdRequestModel(payuId, gaid),
            payUPaymentParams,
            payuBizparams
        ).execute()
    }

    /**
     * CalculateEmiTask receives both parameter sets and the request, and goes through runRequest
     * like the other tasks.
     */
    override fun calculateEmiApi(
        calculateEmiRequest: CalculateEmiRequest,
        emiCalculationListener: EmiCalculationListener
    ) {
        runRequest(
            CalculateEmiTask(
                payuBizparams,
                payUPaymentParams,
                calculateEmiRequest,
                emiCalculationListener
            )
        )
    }

    /**
     * Cached details are replayed unless resetCache is true. Standing-instruction or beneficiary
     * transactions get null immediately and nothing is cached. In all other cases, one task runs
     * unless one is already in progress, and an in-progress placeholder holding the latest
     * listener replaces any cached result.
     */
    override fun fetchOfferDetails(
        resetCache: Boolean?,
        loggedInPhoneNumber: String?,
        offerListener: (fetchOfferDetails: FetchOfferDetails?) -> Unit
    ) {
        val cachedOfferDetails = ApiResponseHolder.offerDetailsResponse?.response as FetchOfferDetails?

        if (cachedOfferDetails != null && resetCache != true) {
            ApiResponseHolder.offerDetailsListener = offerListener
            val details = ApiResponseHolder.offerDetailsResponse?.response as FetchOfferDetails?
            offerListener(details)
            ApiResponseHolder.offerDetailsListener = null
        } else {
            if ((payUPaymentParams.payUSIParams != null) || !payUPaymentParams.beneficiaryDetailList.isNullOrEmpty()) {
                offerListener(null)
            } else {
                if (ApiResponseHolder.offerDetailsResponse?.inProgress != true) {
                    // The phone number stays on the shared params for later requests, such as
                    // validateOfferDetails, until one of them overwrites it.
                    payuBizparams.loggedInPhoneNumber = loggedInPhoneNumber
                    val offerDetailsTask = FetchOfferDetailsTask(
                        payuBizparams,
                        payUPaymentParams, offerListener
                    )
                    fetchOfferDetailsApiObject = offerDetailsTask
                    runRequest(offerDetailsTask)
                }
                // Its response is null, so a second call made before the task finishes finds no
                // cached details, skips starting a task because inProgress is true, and only swaps
                // in its own listener.
                ApiResponseHolder.offerDetailsResponse = PayUApiResponse(
                    offerListener, true, null
                )
            }
        }
    }

    /**
     * This method will verify if the payment is successful or failed
     */
    override fun verifyPayment(paymentVerificationListener: PaymentVerificationListener) {
        // PaymentVerifier receives the activity held at call time, plus the working params and the
        // listener.
        runRequest(
            PaymentVerifier(
                context,
                payuBizparams,
                paymentVerificationListener
            )
        )
    }

    /**
     * The retry count is stored in PaymentOptionsManager.selectedIndex. reset sets it to -1, so -1
     * is reported until setRetryCount is called.
     */
    override fun getRetryCount(): Int {
        return PaymentOptionsManager.selectedIndex
    }

    override fun setRetryCount(retryCount: Int) {
        PaymentOptionsManager.selectedIndex = retryCount
    }

    /**
     * SEND_OTP, RESEND_OTP and VERIFY_OTP each run their own request with the same inputs. Any
     * other command is only logged, and the listener is never called.
     */
    override fun fetchQuickPay(
        quickPayEnum: GlobalVaultAPIsCommand,
        resultMap: HashMap<String, String>,
        onGVQuickPayListener: OnGVQuickPayListener
    ) {
        Log.d(
            tag,
            "fetchQuickPay function call enum " + quickPayEnum.name
        )
        when (quickPayEnum) {
            GlobalVaultAPIsCommand.SEND_OTP -> {
                runRequest(
                    SendSignInOtp(
                        payuBizparams, payUPaymentParams, resultMap,
                        onGVQuickPayListener
                    )
                )
            }

            GlobalVaultAPIsCommand.RESEND_OTP -> {
                runRequest(
                    ResendSignInOtp(
                        payuBizparams, payUPaymentParams, resultMap,
                        onGVQuickPayListener
                    )
                )
            }

            GlobalVaultAPIsCommand.VERIFY_OTP -> {
                runRequest(
                    VerifySignInOtp(
                        payuBizparams, payUPaymentParams, resultMap,
                        onGVQuickPayListener
                    )
                )
            }

            else -> {}
        }
    }

    /**
     * The listener gets null without any request in two cases: offers are disabled and the
     * category is NEFTRTGS or mc in any letter case, or a saved-card token is used on a
     * beneficiary transaction. For example, "NeftRtgs" lowercases to "neftrtgs" and matches.
     * Otherwise the inputs are written to the shared payuBizparams, where they stay for later
     * requests, and ValidateOfferTask runs.
     */
    override fun validateOfferDetails(
        category: String,
        cardNumber: String?,
        paymentCode: String?,
        cardToken: String?,
        loggedInPhoneNumber: String?,
        validateOfferListener: OnValidateOfferListener
    ) {
        if (!InternalConfig.isOfferEnabled
            && (arrayOf("NEFTRTGS".lowercase(Locale.ROOT), "mc").contains(category.lowercase(Locale.ROOT)))
        ) {
            validateOfferListener.onValidateOfferResponse(null)
        } else {
            if (!cardToken.isNullOrEmpty() && !payUPaymentParams.beneficiaryDetailList.isNullOrEmpty()) {
                validateOfferListener.onValidateOfferResponse(null)

            } else {
                payuBizparams.category = category
                payuBizparams.cardNumber = cardNumber
                payuBizparams.paymentCode = paymentCode
                payuBizparams.cardToken = cardToken
                payuBizparams.loggedInPhoneNumber = loggedInPhoneNumber
                runRequest(
                    ValidateOfferTask(
                        payuBizparams,
                        payUPaymentParams, validateOfferListener
                    )
                )
            }
        }
    }

    /**
     * CheckedImageCallback wraps the listener. AssetManager is obtained with the activity held at
     * call time.
     */
    override fun getBitmapImageFormURL(
        imageURL: String,
        onFetchImageListener: OnFetchImageListener
    ) {
        AssetManager.getInstance(context)
            .getBitmapFromURL(imageURL, CheckedImageCallback(onFetchImageListener))
    }

    /**
     * Prepares eligibility data for the payment type, then sets the activity on an
     * EligibilityApiObject and passes it to CommonUtils.requestHash, the same call runRequest
     * makes. Wallets store JSON under get_eligible_payment_options. UPI stores the VPA under
     * validateVPA. EMI and BNPL store checkout-details JSON under check_eligibility_var1 and also
     * pass it to the object. Other types pass null post data.
     */
    override fun verifyEligibilityAPI(
        paymentOption: PaymentOption,
        verifyServiceListener: VerifyServiceListener
    ) {
        var getCheckoutPostDataString: String? = null
        Log.d(tag, "PaymentType =" + paymentOption.paymentType)

        when (paymentOption.paymentType) {
            PaymentType.WALLET -> {
                val walletOption = paymentOption as WalletOption
                // The cast assumes every WALLET-type option is a WalletOption. Its phone replaces
                // the shared phone for later requests as well.
                payuBizparams.phone = walletOption.phoneNumber
                payUPaymentParams.additionalParams?.put(
                    "get_eligible_payment_options",
                    getWalletEligibilityPostData(payuBizparams)
                )
            }
            PaymentType.UPI -> {
                val upiOption = paymentOption as UPIOption
                // An unsupported UPI handle is rejected with status false only when
                // PaymentOptionsManager.flagEnabled is set. With the flag off, it still goes on to
                // validation.
                if (!CommonUtils.isUpiHandleSupported(upiOption.vpa)) {
                    if (PaymentOptionsManager.flagEnabled) {
                        val apiResponse = ApiResponse()
                        apiResponse.status = false
                        verifyServiceListener.eligibilityDetails(apiResponse)
                        return
                    }
                }
                payUPaymentParams.additionalParams?.put("validateVPA", upiOption.vpa)
            }
            PaymentType.EMI -> {
                val emiOption = paymentOption as EMIOption
                // The filter narrows eligibility to one EMI option: the name is "emi", the type
                // comes from subType and the value from emiCode in otherParams.
                val paymentOptionType = CommonUtils.getMapValue(
                    "subType", emiOption.otherParams as? HashMap<String, Any?>
                ) as String?
                val emiCode = CommonUtils.getMapValue(
                    "emiCode",
                    emiOption.otherParams as? HashMap<String, Any?>
                ) as String?
                val usecase = Usecase.Builder().shouldGetTaxSpecification(true)
                    .setCheckCustomerEligibility(true).build()
                val customerDetails = CustomerDetails.Builder().setMobile(emiOption.phoneNumber).build()
                val checkoutFilter =
                    CheckoutFilter.Builder().setPaymentOptionName("emi").setPaymentOptionType(paymentOptionType)
                        .setPaymentOptionValue(emiCode)
                        .build()
                val transactionDetails =
                    GetTransactionDetails.Builder().setAmount(payuBizparams.amount.toDouble())
                        .build()
                // Unlike the BNPL request, the EMI request carries a request id made of txnId plus
                // the current milliseconds.
                val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder().setUsecase(usecase)
                    .setCustomerDetails(customerDetails)
                    .setRequestId(payuBizparams.txnId + System.currentTimeMillis())
                    .setCheckoutFilter(checkoutFilter)
                    .setTransactionDetails(transactionDetails)
                    .build()

                getCheckoutPostDataString = getCheckoutDetailsRequest.prepareJSON()
                payUPaymentParams.additionalParams?.put(
                    "check_eligibility_var1", getCheckoutPostDataString
                )
            }
            // BNPL eligibility filters by the option name "bnpl" with the bankCode from
            // otherParams as its type. No request id is set.
            PaymentType.BNPL -> {
                val bankCode = CommonUtils.getMapValue(
                    "bankCode", paymentOption.otherParams as? HashMap<String, Any?>
                ) as String?
                val usecase = Usecase.Builder().shouldGetTaxSpecification(true)
                    .setCheckCustomerEligibility(true).build()
                val customerDetails = CustomerDetails.Builder().setMobile(paymentOption.phoneNumber).build()
                val checkoutFilter =
                    CheckoutFilter.Builder().setPaymentOptionName("bnpl")
                        .setPaymentOptionType(bankCode)
                        .build()
                val transactionDetails =
                    GetTransactionDetails.Builder().setAmount(payuBizparams.amount.toDouble())
                        .build()
                val getCheckoutDetailsRequest = GetCheckoutDetailsRequest.Builder().setUsecase(usecase)
                    .setCustomerDetails(customerDetails)
                    .setCheckoutFilter(checkoutFilter)
                    .setTransactionDetails(transactionDetails)
                    .build()

                getCheckoutPostDataString = getCheckoutDetailsRequest.prepareJSON()
                payUPaymentParams.additionalParams?.put(
                    "check_eligibility_var1", getCheckoutPostDataString
                )
            }
            else -> {}
        }

        val obj = EligibilityApiObject(
            paymentOption,
            this@PayUbizApiLayer,
            getCheckoutPostDataString,
            verifyServiceListener
        )
        obj.activity = context
        CommonUtils.requestHash(context, payUPaymentParams, checkoutListener, obj)
    }

    /**
     * The phone is trimmed of leading and trailing spaces and control characters. A null phone
     * becomes the text "null" through toString. The email and last name are sent empty, and the
     * bank code is a fixed constant.
     */
    private fun getWalletEligibilityPostData(paymentParams: PaymentParams): String {
        val jsonObject = JSONObject()
        jsonObject.put("amount", paymentParams.amount)
        jsonObject.put("txnid", paymentParams.txnId)
        jsonObject.put("mobile_number", paymentParams.phone.toString().trim { it <= ' ' })
        jsonObject.put("first_name", paymentParams.firstName)
        jsonObject.put("bankCode", "OLAM")
        jsonObject.put("email", "")
        jsonObject.put("last_name", "")
        return jsonObject.toString()
    }

    /**
     * Three cases. If results were already received, they are served from
     * PaymentOptionsManager.emiOptions, and nothing is called when that is null. If a request is
     * in progress, a progress dialog is shown and the new listener is attached to the running
     * task, replacing any earlier caller's listener. Otherwise a new EmiBinsTask is started and
     * kept for later callers.
     */
    override fun emiDetails(emiDetailsListener: OnEmiDetailsListener?) {
        if (isEligibleBinsApiResponseReceived) {
            val emiOptions = PaymentOptionsManager.emiOptions
            if (emiOptions != null) emiDetailsListener?.emiDetailsReceived(emiOptions)
        } else if (isEmiDetailsApiInProgress) {
            emiDetailsListener?.showProgressDialog(true)
            emiDetailsApiObject?.listener = emiDetailsListener
        } else if (!isEligibleBinsApiResponseReceived) {
            val emiBinsTask =
                EmiBinsTask(
                    payuBizparams,
                    emiDetailsListener,
                    this@PayUbizApiLayer
                )
            emiDetailsApiObject = emiBinsTask
            runRequest(emiBinsTask)
        }
    }

    /**
     * Resolution order: an imageKey uses the option's URL when present, otherwise the key as an
     * asset name. A card-scheme request uses the bank name, otherwise the BIN scheme name.
     * Everything else is decided by payment type. Asset names go through loadImageByName and URLs
     * through loadImageAsync. Several paths end without calling the listener.
     */
    override fun getImageForPaymentOption(
        imageParam: ImageParam,
        onFetchImageListener: OnFetchImageListener
    ) {
        if (imageParam.imageKey != null) {
            if (!imageParam.paymentOption.imageURL.isNullOrEmpty()) {
                loadImageAsync(imageParam, onFetchImageListener)
            } else {
                loadImageByName(imageParam.imageKey!!, imageParam, onFetchImageListener)
            }
        } else if (imageParam.isCardScheme) {
            val bankName = imageParam.paymentOption.bankName
            // The text "null" is treated the same as an empty bank name.
            if (bankName.isNotEmpty() && bankName != "null") {
                loadImageByName(bankName, imageParam, onFetchImageListener)
            } else {
                val cardOption = imageParam.paymentOption as? CardOption
                // A non-card option or missing BIN information ends without calling the listener.
                val schemeName = cardOption?.cardBinInfo?.cardScheme?.name
                if (schemeName != null) {
                    loadImageByName(schemeName, imageParam, onFetchImageListener)
                }
            }
        } else {
            when (imageParam.paymentOption.paymentType) {
                PaymentType.UPI_INTENT, PaymentType.UPI -> {

                    val context = this@PayUbizApiLayer.context
                    val otherParam: HashMap<String, Any?>? = imageParam.paymentOption.otherParams as? HashMap<String, Any?>
                    val upiAppName = otherParam?.get("upiAppName")
                    val imageURl = imageParam.paymentOption.imageURL

                    // A UPI option flagged isL1Option, with a string upiAppName and an image URL,
                    // loads from the URL. Other UPI options use bankCode, and without one the
                    // installed app's icon is looked up by packageName.
                    if (otherParam != null && otherParam.isNotEmpty() &&
                        (otherParam.containsKey("isL1Option")) &&
                        (otherParam.containsKey("upiAppName")) &&
                        (upiAppName is String) && !imageURl.isNullOrEmpty()
                    ) {
                        loadImageAsync(imageParam, onFetchImageListener)
                    } else {
                        val upiBankCode = imageParam.paymentOption.bankCode
                        if (upiBankCode != null) {
                            loadImageByName(upiBankCode, imageParam, onFetchImageListener)
                        } else {
                            try {
                                val upiOption = imageParam.paymentOption as UPIOption
                                // getApplicationIcon throws when the package is not installed, and
                                // a null packageName becomes an empty name. A non-UPIOption fails
                                // the cast. Both cases land in the catch below. The value named
                                // packageName here holds the icon Drawable.
                                val packageName = context.applicationContext?.packageManager?.getApplicationIcon(
                                        upiOption.packageName ?: ""
                                    )

                                val bitmap = packageName?.toBitmap()
                                // A null bitmap ends without calling the listener.
                                if (bitmap != null) onFetchImageListener.onImageGenerated(
                                    com.payu.base.models.ImageDetails(
                                        DrawableType.Bitmap, bitmap
                                    )
                                )
                            } catch (e: Exception) {
                                // A missing bankCode hands on the default drawable as a bitmap; only a
                                // default that cannot be loaded ends without calling the listener.
                                val bankCode: Any? = otherParam?.get("bankCode")
                                if (bankCode != null) {
                                    loadImageByName(bankCode.toString(), imageParam, onFetchImageListener)
                                } else {
                                    val placeHolder =
                                        AppCompatResources.getDrawable(context, imageParam.defaultDrawable) ?: return
                                    onFetchImageListener.onImageGenerated(
                                        com.payu.base.models.ImageDetails(
                                            DrawableType.Bitmap, placeHolder.toBitmap()
                                        )
                                    )
                                }
                            }
                        }
                    }
                }

                PaymentType.EMI -> {
                    // With no URL, a missing or non-EMI option, or one without bankShortName,
                    // returns without a callback.
                    val emiOption = imageParam.paymentOption as? EMIOption
                    if (emiOption?.imageURL.isNullOrEmpty()) {
                        loadImageByName(emiOption?.bankShortName ?: return, imageParam, onFetchImageListener)
                    } else {
                        loadImageAsync(imageParam, onFetchImageListener)
                    }
                }

                PaymentType.SODEXO -> {
                    val sodexoOption = imageParam.paymentOption as? SodexoCardOption
                    // A missing bank name is passed on as an empty key.
                    loadImageByName(sodexoOption?.bankName ?: "", imageParam, onFetchImageListener)
                }

                else -> {
                    // Only options whose otherParams hold a String bankCode get an image: from the
                    // URL when one is set, otherwise by the bank code as an asset name. The `also`
                    // inside the condition stores the value before the type test. Any other option
                    // is left without a callback.
                    var bankCode: Any? = null
                    val otherParam: HashMap<String, Any?>? = imageParam.paymentOption.otherParams as? HashMap<String, Any?>
                    if (otherParam != null && otherParam.isNotEmpty() && (otherParam.containsKey("bankCode")) && ((otherParam.get(
                            "bankCode"
                        )).also { bankCode = it } is String)
                    ) {
                        bankCode = otherParam.get("bankCode") as? String ?: ""

                        if (!imageParam.paymentOption.imageURL.isNullOrEmpty()) {
                            loadImageAsync(imageParam, onFetchImageListener)
                        } else {
                            loadImageByName(bankCode?.toString() ?: "", imageParam, onFetchImageListener)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null when no enforce list is configured. Otherwise it builds a new PaymentBundle
     * from the list on every call and links the section helper under the data helper, clearing the
     * data helper's parent, before reading the section helper's state.
     */
    override fun getEnforcedState(): PaymentState? {
        var paymentBundle: PaymentBundle? = null
        if (!payUCheckoutProConfig.enforcePaymentList.isNullOrEmpty()) {
            paymentBundle = payUCheckoutProConfig.enforcePaymentList?.let { PaymentBundle(it) }
        }
        if (paymentBundle == null) {
            return null
        }
        val enforceHelper = paymentBundle.sectionHelper
        enforceHelper.parent = paymentBundle.dataHelper
        paymentBundle.dataHelper.parent = null
        return enforceHelper.paymentState
    }

    override fun fetchConfig() {
        // ConfigFetchTask receives this layer as well as the working params.
        runRequest(ConfigFetchTask(this@PayUbizApiLayer.payuBizparams, this@PayUbizApiLayer))
    }

    override fun cancelQuickPayTask() {
        // Does nothing when apiTask or its inner task is null, for example after
        // resetApiResponseRepo.
        apiTask?.apiTask?.cancelQuickPayTask()
    }

    /**
     * Beneficiary transactions get null with no request. Otherwise a cached quick-options response
     * is replayed unless isNeedToApiCall is true. A fresh call first prepares gvQuickPayRequest
     * from additionalParams, then runs DeviceDetailsCallback. Unlike fetchPaymentOptions and
     * fetchOfferDetails, no in-progress check prevents a duplicate call.
     */
    override fun fetchGvQuickPay(
        resultMap: HashMap<String, String>,
        isNeedToApiCall: Boolean,
        onGvQuickPayListener: (quickOptionsModel: QuickOptionsModel?) -> Unit
    ) {

        val beneficiaryDetailList: ArrayList<PayUBeneficiaryDetail>? = payUPaymentParams.beneficiaryDetailList
        if (!beneficiaryDetailList.isNullOrEmpty()) {
            onGvQuickPayListener(null)
        } else {
            if (ApiResponseHolder.quickOptionsResponse != null && isNeedToApiCall.not()) {
                ApiResponseHolder.quickOptionsListener = onGvQuickPayListener
                val quickOptionsModel = ApiResponseHolder.quickOptionsResponse?.response as QuickOptionsModel?
                onGvQuickPayListener(quickOptionsModel)
                ApiResponseHolder.quickOptionsListener = null

            } else {
                PaymentOptionsManager.gvQuickPayRequest =
                    PaymentOptionsManager.prepareGvQuickPayRequest(payUPaymentParams.additionalParams)
                runRequest(DeviceDetailsCallback(resultMap, this@PayUbizApiLayer, onGvQuickPayListener))
            }
        }
    }

    /**
     * Narrower than reset. It calls PaymentOptionsManager.resetState, clears CommonUtils' pending
     * request and listeners, and drops this instance's task references and transaction listener.
     * It does not touch the InternalConfig values that reset clears.
     */
    override fun resetApiResponseRepo() {
        PaymentOptionsManager.resetState()
        CommonUtils.pendingRequest = null
        CommonUtils.listeners.clear()
        CommonUtils.listener = null
        apiTask = null
        mcpToolbar = null
        mcpPaymentModel = null
        fetchOfferDetailsApiObject = null
        emiDetailsApiObject = null
        baseTransactionListener = null
    }

    /**
     * Marks the retry flow, then rebuilds the modes from the cached payuResponse, stores them in
     * the holder and dispatches them. Quick options are processed only when the cached response
     * has saved options. Otherwise quickOptionsListener is never called.
     */
    override fun fetchRetryOptions(
        quickOptionsListener: (quickOptionsModel: QuickOptionsModel?) -> Unit,
        listener: (paymentModes: ArrayList<PaymentMode>?) -> Unit
    ) {
        PaymentOptionsManager.isRetryFlow = true
        val paymentModes = PaymentOptionsManager.getPaymentModes(this, PaymentOptionsManager.payuResponse)
        ApiResponseHolder.paymentModesResponse = PayUApiResponse(
            listener, true, paymentModes
        )
        ApiResponseHolder.dispatchPaymentModes(paymentModes)
        val savedOption = PaymentOptionsManager.payuResponse?.savedOption ?: return
        PaymentOptionsManager.processQuickOptions(
            context, savedOption,
            PaymentOptionsManager.payuResponse?.recommendedOptions, quickOptionsListener
        )
    }

    override fun fetchConvenienceFee(
        mode: String,
        variableDynamicList: ArrayList<VariableDynamics>,
        onFetchConvFeeResponse: (hashMap: HashMap<String, List<ConvenienceFeeCharges>>?) -> Unit
    ) {
        // ConvFeeFetchTask receives both parameter sets, the mode and the variable dynamics. The
        // map of charges reaches the caller's lambda.
        runRequest(ConvFeeFetchTask(this@PayUbizApiLayer.payuBizparams, this@PayUbizApiLayer.payUPaymentParams, mode, variableDynamicList, onFetchConvFeeResponse))
    }

    /**
     * Card numbers matching the pattern are answered locally, without a request. Regex.matches
     * must match the whole string, so "63751234" matches, while "6375 1234" and a bare "6375" do
     * not. All other numbers go to BinCheckHandler.
     */
    override fun fetchBinBaseDetails(
        cardNumber: String,
        cardToken: String?,
        category: String?,
        paymentCode: String?,
        onBinBaseDetailsResponse: (binBaseDetails: BinBaseDetails?) -> Unit
    ) {
        val isSodexoCard = Regex("^6375[\\d]+").matches(cardNumber)
        if (isSodexoCard) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.cardScheme = CardScheme.SODEXO
            PaymentOptionsManager.payuResponse?.mealCard?.let {
                // The additional charge is set only when the cached response has meal-card data.
                cardBinInfo.additionalCharge = CommonUtils.getBankAdditionalCharge(
                    "SODEXO",
                    it
                )
            }
            // A tax value that parses, such as "12.5", becomes 12.5. A missing or unparseable
            // value leaves gstPercentageValue at its default.
            val sodexoGstValue =
                PaymentOptionsManager.payuResponse?.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()
            if (sodexoGstValue != null) {
                cardBinInfo.gstPercentageValue = sodexoGstValue
            }
            val status =
                PaymentOptionsManager.hasSodexoBankDown(PaymentOptionsManager.payuResponse)
            cardBinInfo.isBankDown = status
            onBinBaseDetailsResponse(
                BinBaseDetails(cardBinInfo, null, null)
            )
        } else {
            runRequest(
                BinCheckHandler(
                    context,
                    cardNumber,
                    cardToken,
                    category,
                    paymentCode,
                    payuBizparams,
                    payUPaymentParams,
                    onBinBaseDetailsResponse
                )
            )
        }
    }

    override fun sendOlwOtp(
        walletIdentifier: String,
        bankCode: String,
        mobile: String,
        v2ApiResponseListener: (olwAPIResponse: OlwAPIResponse?) -> Unit
    ) {
        // The advertising-id lookup runs on its own thread and is not awaited.
        // InternalConfig.deviceId is only set once that thread finishes, and setMPin does nothing
        // until then.
        fetchAdvertisingIdAsync { deviceId -> InternalConfig.deviceId = deviceId }
        runRequest(
            SendOtpApi(walletIdentifier, bankCode, mobile, payuBizparams,
                payUPaymentParams, v2ApiResponseListener)
        )
    }

    override fun setMPin(
        otp: String,
        mPin: String,
        mobile: String,
        walletIdentifier: String,
        bankCode: String,
        action: String,
        v2ApiResponseListener: (setMPinResponse: SetMPinResponse?) -> Unit
    ) {
        // Without a device id no request runs and the listener is never called.
        val deviceId = InternalConfig.deviceId
        if (deviceId != null) {
            runRequest(
                SetMPinApi(
                    otp, deviceId, mPin, mobile, action, walletIdentifier, bankCode, payuBizparams, payUPaymentParams,
                    v2ApiResponseListener
                )
            )
        }
    }

    override fun verifyMPin(
        mPin: String,
        walletIdentifier: String,
        bankCode: String,
        mobile: String,
        v2ApiResponseListener: (olwapiResponse: OlwAPIResponse?) -> Unit
    ) {
        // OlwApiRequestCallback receives this layer along with the mPin and wallet details, and
        // goes through runRequest.
        val requestCallback = OlwApiRequestCallback(
            mPin,
            walletIdentifier,
            bankCode,
            mobile,
            this@PayUbizApiLayer,
            v2ApiResponseListener
        )
        runRequest(requestCallback)
    }

    override fun fetchBalanceForOlw(
        olwPaymentOption: OlwPaymentOption?,
        mobile: String,
        bankCode: String,
        v2ApiResponseListener: (olwPaymentOption: OlwPaymentOption?) -> Unit
    ) {
        val jsonObject = JSONObject()
        // The wallet identifier is the option's category in lowercase. With a null option or
        // category, org.json's put with a null value leaves the key out.
        jsonObject.put("walletIdentifier", olwPaymentOption?.category?.lowercase(Locale.ROOT))
        jsonObject.put("mobile", mobile)
        jsonObject.put("ibibo_code", bankCode)

        val balancePostData: String = jsonObject.toString()
        // Overwrites any balance post data stored earlier under the same key.
        payUPaymentParams.additionalParams?.put(
            "check_balance_var1",
            balancePostData
        )
        runRequest(
            BalanceChecker(
                payuBizparams,
                OlwOptionUpdater(olwPaymentOption, v2ApiResponseListener),
                balancePostData
            )
        )
    }

    /**
     * Because keys are lowercased, "ABC" and "abc" load the same asset. defaultDrawable is passed
     * along for when no asset is found, and ImageCallback adapts the result to the listener.
     */
    fun loadImageByName(key: String, imageParam: ImageParam, listener: OnFetchImageListener) {
        // The key is lowercased with Locale.ROOT, like the other calls in this class.
        AssetManager.getInstance(context).get(
            key.lowercase(Locale.ROOT), imageParam.defaultDrawable,
            ImageCallback(listener)
        )
    }

    /**
     * Nearly every request built in this class goes through here, with the activity held at call
     * time, the base payment params and checkoutListener.
     */
    fun runRequest(request: HashRequestModel) {
        CommonUtils.requestHash(this@PayUbizApiLayer.context, payUPaymentParams, checkoutListener, request)
    }

    /**
     * CommonUtils.listener is set on the caller's thread right away. The model's execute then runs
     * later on the main looper, so any thread may call this.
     */
    fun runOnMainHandler(model: BaseHashModel) {
        CommonUtils.listener = checkoutListener
        Handler(Looper.getMainLooper()).post { model.execute() }
    }

    /**
     * The fetch runs on a worker thread of a new pool, and the result is posted to the main
     * thread. shutdown still lets the queued task run, then releases the pool. An option without a
     * URL gets no callback, and a missing imageUpdatedOn is passed as 0.
     */
    fun loadImageAsync(param: ImageParam, listener: OnFetchImageListener) {
        val executor = Executors.newFixedThreadPool(5)
        executor.execute {
            val imageUrl = param.paymentOption.imageURL ?: return@execute
            val updatedOn = param.paymentOption.imageUpdatedOn ?: 0L
            AssetManager.getInstance(this@PayUbizApiLayer.context).getBitmapFromURL(
                imageUrl, updatedOn, param.defaultDrawable,
                object : BitmapCallback {
                    // The asset-provider ImageDetails is converted to the base-model ImageDetails,
                    // and its drawable type is mapped through CommonUtils.toDrawableType.
                    override fun onBitmapReceived(types: String, data: ImageDetails) {
                        Handler(Looper.getMainLooper()).post {
                            listener.onImageGenerated(
                                com.payu.base.models.ImageDetails(
                                    CommonUtils.toDrawableType(data.drawableType),
                                    data.image
                                )
                            )
                        }
                    }
                }
            )
        }
        executor.shutdown()
    }

    /**
     * Resolves the advertising id on a background thread; falls back to the Android id when it can't be read.
     */
    fun fetchAdvertisingIdAsync(function: (id: String?) -> Unit) {
        // The callback runs on this background thread, not on the main thread. With
        // limit-ad-tracking on, null is passed and the Android id fallback is not used.
        Thread {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                if (advertisingIdInfo.isLimitAdTrackingEnabled) {
                    function(null)
                } else {
                    function(advertisingIdInfo.id.toString())
                }
            } catch (e: Exception) {
                e.message?.let { Log.d(tag, it) }
                function(Utils.getAndroidId(context))
            } catch (e: Throwable) {
                e.message?.let { Log.d(tag, it) }
                function(Utils.getAndroidId(context))
            }
        }.start()
    }

}
