/*
 * Requests the merchant's checkout details once a hash is ready, then turns a successful reply
 * into global checkout settings and the list of payment modes. handleHash builds the request and
 * starts GetPaymentInstrumentTask with this object as its listener, and the task answers through
 * onCheckoutDetailsResponse. The response path logs an analytics event and runs the beneficiary
 * and OPGSP checks, each of which can stop it through reportError. It then writes merchant flags
 * into InternalConfig, filters the response's payment lists, and dispatches the built modes
 * through ApiResponseHolder. requestStartTime is set when the task starts and is read by both
 * analytics events to compute their duration.
 */
package com.payu.checkoutpro.models

import com.payu.assetprovider.enums.ImageType
import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUAddressDetails
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentState
import com.payu.base.models.UserAccountInfo
import com.payu.checkoutpro.R
import com.payu.checkoutpro.handlers.PaymentCategoryFilter
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.ConfigHelper
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantInfo
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentInstrumentTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject
import java.util.ArrayList

class CheckoutDetailsProcessor(
    private val apiLayer: PayUbizApiLayer,
    payuBizParams: PaymentParams,
    private val merchantVar1: String,
    listener: Any?,
    private val optionsListener: (ArrayList<PaymentMode>) -> Unit
) : HashCallbackBase(payuBizParams), CheckoutDetailsListener {
    /**
     * Milliseconds when the task was started; it stays 0 until handleHash starts the task, so
     * event_time is a real duration only after that.
     */
    private var requestStartTime = 0L
    /**
     * The cast runs at construction, so building this object throws when listener is null or is
     * not a BaseApiListener.
     */
    private val apiListener: BaseApiListener = listener as BaseApiListener

    override val eventName: String
        get() = "get_checkout_details"

    /**
     * The hash is looked up under the same command name; if the map lacks that key, the hash is
     * left null and the request is still built.
     */
    override fun handleHash(hashMap: java.util.HashMap<String, String>) {
        val merchantWebService = MerchantWebService().apply {
            key = paymentParams.key
            command = "get_checkout_details"
            var1 = merchantVar1
            hash = hashMap["get_checkout_details"]
        }
        val postData = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // A nonzero code means the post params could not be built. The task is not started,
        // onError is called with the result, and the current PaymentOptionsManager.paymentModes
        // are then dispatched.
        if (postData.code == 0) {
            // The post data is kept in payuConfig so that onCheckoutDetailsResponse can log it as
            // the request.
            payuConfig.data = postData.result
            val getPaymentInstrumentTask = GetPaymentInstrumentTask(this)
            requestStartTime = System.currentTimeMillis()
            getPaymentInstrumentTask.execute(payuConfig)
        } else {
            ErrorResponse().apply {
                errorMessage = postData.result
            }.also {
                apiListener.showProgressDialog(false)
                apiListener.onError(it)
            }
            ApiResponseHolder.dispatchPaymentModes(PaymentOptionsManager.paymentModes)
        }

    }

    /**
     * Handles the result of the checkout details request.
     */
    override fun onCheckoutDetailsResponse(payuResponse: PayuResponse?) {
        val requestEndTime = System.currentTimeMillis()
        val data = payuConfig.data
        // Kotlin's nullable equals returns false for a null status, so a null response or status
        // falls to reportError with whatever result and code are present.
        if (payuResponse?.responseStatus?.status.equals(
                "SUCCESS",
                ignoreCase = true
            )
        ) {
            val applicationContext = apiLayer.context.applicationContext
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                applicationContext,
                "CP_API: " + "get_checkout_details",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "2.10.0"
            ).apply {
                // event_time is the round trip in milliseconds, from task start to this callback.
                put("event_time", (requestEndTime - requestStartTime))
                put(
                    "event_value",
                    JSONObject().apply {
                        put("request", data)
                    }.toString()
                )
                put("event_type", EventType.Info)
                put("status", EventStatus.Success)
                put("event_severity", EventSeverity.Low)
            }
            if (applicationContext != null) {
                AnalyticsHandler.logKibanaData(applicationContext, analyticsJson)
            } else {
                AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
            }

            val merchantParamInfo = payuResponse?.merchantInfo?.merchantParamInfo

            // Offers cannot apply to this merchant, so the user token is cleared before anything
            // else reads paymentParams.
            if (payuResponse != null && merchantParamInfo != null && !merchantParamInfo.isOfferEnabled) {
                // if merchant is not enabled for offer, remove user token from payment params.
                paymentParams.userToken = null
            }

            /* Beneficiary Api Validation */
            val beneficiaryDetailList: ArrayList<PayUBeneficiaryDetail>? =
                apiLayer.payUPaymentParams.beneficiaryDetailList
            // Beneficiaries are only usable with IFSC mappings. When the caller supplied any
            // beneficiary but the response has no mapping, error code 20 ends processing before
            // any InternalConfig flag is written.
            if (!beneficiaryDetailList.isNullOrEmpty()) {
                val ifscMappingDetails = payuResponse?.merchantInfo?.ifscMappingDetails
                if (ifscMappingDetails.isNullOrEmpty()) {
                    reportError(
                        "Invalid Beneficiary Details",
                        20
                    )
                    return
                }
            }

            if (payuResponse == null) {
                reportError(
                    apiLayer.context.applicationContext.getString(R.string.empty_response_message),
                    null
                )
                return
            }

            /* OPGSP validations */
            if (payuResponse.merchantInfo?.merchantParamInfo?.isOpgspMerchant == true) {
                val addressDetails: PayUAddressDetails? = apiLayer.payUPaymentParams.addressDetails
                // The helper returns true when the details are missing or incomplete, so true here
                // means the check failed.
                val isAddressDetailsNull = areAddressDetailsValid(addressDetails)
                // A non-string udf5 becomes null through the safe cast and counts as a missing
                // invoice ID.
                val invoiceId: String? =
                    apiLayer.payUPaymentParams.additionalParams?.get("udf5") as? String

                if (isAddressDetailsNull || invoiceId.isNullOrEmpty()) {
                    reportError(
                        "For OPGSP Merchant lastname, address1, address2, city, state, country, pincode and Invoice ID as UDF5 is mandatory",
                        21
                    )
                    return
                }
            }

            payuResponse.merchantInfo?.merchantParamInfo?.let {
                val beneficiaryList = beneficiaryDetailList
                val payUSIParams: PayUSIParams? =
                    apiLayer.payUPaymentParams.payUSIParams

                // Offers need all three conditions: the merchant flag, no beneficiaries and no
                // pre-auth transaction. For example, isOfferEnabled true with one beneficiary
                // gives false. A null payUSIParams or a null isPreAuthTxn counts as not pre-auth.
                InternalConfig.offerEnabled =
                    it.isOfferEnabled &&
                            beneficiaryList.isNullOrEmpty() &&
                            payUSIParams?.isPreAuthTxn != true

                InternalConfig.adsEnabled = it.isAdsEnabled

                // quickPayEnabled is gated by the same three conditions as offerEnabled.
                InternalConfig.quickPayEnabled =
                    it.isQuickPayEnabled &&
                            beneficiaryList.isNullOrEmpty() &&
                            payUSIParams?.isPreAuthTxn != true

                InternalConfig.enableInternal3DSS = it.isEnableInternal3DSS
                InternalConfig.internationalOn3DSS = it.isInternationalOn3DSS
                InternalConfig.enable3dsSDK = it.isEnable3dsSDK
                InternalConfig.deviceIdApiEnabled = it.isDeviceIdEnabled
                InternalConfig.threeDSSupportedBankList = it.threedsBankList
                InternalConfig.pricingCFCall = it.customerRevenueEnabled

                InternalConfig.quickPayBottomSheetEnabled =
                    it.isQuickPayBottomSheetEnabled &&
                            beneficiaryList.isNullOrEmpty() &&
                            payUSIParams?.isPreAuthTxn != true

                // The UPI SI app list is replaced only when the response carries one; otherwise
                // the earlier value in InternalConfig is kept.
                it.upiSIApps?.let {
                    upiSIApps -> InternalConfig.supportedUpiSiIntentAppList = upiSIApps
                }
                InternalConfig.pricingCFCall = it.customerRevenueEnabled
            }

            payuResponse.merchantInfo?.let { merchantInfo ->
                InternalConfig.logo = merchantInfo.logo
                InternalConfig.oneClickPayBankCodes = merchantInfo.oneClickPayBankCodes
                InternalConfig.walletIdentifier = merchantInfo.walletIdentifier
                // This also rebuilds InternalConfig.userAccountInfoList from the mappings in this
                // response.
                buildUserAccountInfoList(merchantInfo)
            }

            PaymentOptionsManager.apply {
                supportedAppList = payuResponse.downIssuingBanks
                isFiltered = false
                // With no merchantInfo or no retry count, the selected index resets to 0.
                selectedIndex = payuResponse.merchantInfo?.retryCount ?: 0
            }

            // This flag is set before the payment lists are filtered and before the modes are
            // built.
            apiLayer.isCheckoutAPICompleted = true

            // Each available category list is passed to PaymentCategoryFilter together with the
            // PaymentState names given for that category.
            payuResponse.apply {
                if (isCCEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(
                        ccemi,
                        PaymentState.CardTenureEligibility.name
                    )
                }
                if (isDCEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(
                        dcemi,
                        PaymentState.CardnumMobileTenureEligibility.name,
                        PaymentState.CardMobileTenureEligibility.name,
                    )
                }
                if (isCardLessEmiAvailable) {
                    PaymentCategoryFilter.filterByCategory(
                        cardlessemi,
                        PaymentState.CardnumTenureEligibility.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.MobilePanTenureEligibility.name
                    )
                }
                if (isCashCardAvailable) {
                    PaymentCategoryFilter.filterByCategory(
                        cashCard,
                        PaymentState.Default.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.Mobile.name,
                        PaymentState.OLW.name
                    )
                }
                if (isSodexoAvailable) {
                    PaymentCategoryFilter.filterByCategory(mealCard, PaymentState.FullCard.name)
                }
                if (isSIBankListAvailable) {
                    PaymentCategoryFilter.filterByCategory(
                        siBankList,
                        PaymentState.Default.name,
                        PaymentState.BankDetails.name
                    )
                }
                if (isUPIAvailableFoSI) {
                    PaymentCategoryFilter.filterByCategory(
                        standingInstructions,
                        PaymentState.Default.name,
                        PaymentState.INTENT.name,
                        PaymentState.VPAEligibility.name
                    )
                }

                // For these three UPI options, an option that isSupportedUpi rejects is set to
                // null on the response before the modes are built.
                if (isGenericIntentAvailable && !PaymentCategoryFilter.isSupportedUpi(payuResponse.genericIntent)) genericIntent =
                    null
                if (isUpiAvailable && !PaymentCategoryFilter.isSupportedUpi(payuResponse.upi)) upi =
                    null
                if (isGoogleTezOmniAvailable && !PaymentCategoryFilter.isSupportedUpi(payuResponse.googleTezOmni)) googleTezOmni = null
                if (isBnplAvailable) PaymentCategoryFilter.filterByCategory(
                    bnpl,
                    PaymentState.MobileEligibility.name
                )
                if (isClosedLoopWalletPayAvailable) PaymentCategoryFilter.filterByCategory(
                    closedLoopWallet,
                    PaymentState.Default.name
                )
            }

            // Local config is read and applied only when the config API has not already completed.
            if (!apiLayer.configAPICompleted) {
                ConfigHelper.readConfig(apiLayer.context)?.let { config ->
                    ConfigHelper.applyConfig(config, apiLayer.payUCheckoutProConfig)
                }
            }

            // isProcessing is set before the modes are built and dispatched.
            PaymentOptionsManager.isProcessing = true
            val allPaymentModes = PaymentOptionsManager.buildPaymentModes(apiLayer, payuResponse)
            ApiResponseHolder.dispatchPaymentModes(allPaymentModes)

            PaymentOptionsManager.let { manager ->
                val response = manager.cachedResponse
                val listener = manager.quickOptionsCallback

                // Quick options run here only when both a cached saved/recommended response and a
                // callback were stored earlier in PaymentOptionsManager.
                if (response != null && listener != null) {
                    manager.processQuickOptions(
                        context = apiLayer.context,
                        savedOptionResponse = response.savedOption,
                        recommendedOptionsResponse = response.recommendedOptions,
                        callback = listener
                    )
                }
            }
        } else {
            reportError(payuResponse?.responseStatus?.result, payuResponse?.responseStatus?.code)
        }
    }

    /**
     * Builds one ErrorResponse, logs it as a high-severity failure event, hides the progress
     * dialog and passes the same object to onError. event_value and code are added only when they
     * are non-null.
     */
    fun reportError(errorMessage: String?, errorCode: Int?) {
        val requestEndTime = System.currentTimeMillis()
        ErrorResponse().apply {
            this.errorMessage = errorMessage
            this.errorCode = errorCode
        }.also {
            val context = apiLayer.context
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                context,
                "CP_API: " + "get_checkout_details",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "2.10.0"
            ).apply {
                put("event_time", (requestEndTime - requestStartTime))
                it.errorMessage?.let { message -> put("event_value", message) }
                put("event_type", EventType.Error)
                put("status", EventStatus.Failure)
                it.errorCode?.let { code -> put("code", code) }
                put("event_severity", EventSeverity.High)
            }
            // Without a context, the event goes to a log list kept without context instead of
            // being sent.
            if (context != null) {
                AnalyticsHandler.logKibanaData(context, analyticsJson)
            } else {
                AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
            }
        }.also {
            apiListener.showProgressDialog(false)
            apiListener.onError(it)
        }
    }

    /**
     * Pairs each IFSC mapping with every valid beneficiary whose IFSC starts with the mapping's
     * code, ignoring case. A beneficiary that matches two mappings is added twice. The icon URL is
     * imageUrl + ibiboCode + ".svg", so "a/" and "B" give "a/B.svg". The result always replaces
     * InternalConfig.userAccountInfoList, and it is empty when there are no mappings or no
     * beneficiaries.
     */
    fun buildUserAccountInfoList(merchantInfo: MerchantInfo) {
        val userAccountInfoList = ArrayList<UserAccountInfo>()
        merchantInfo.ifscMappingDetails?.run {
            forEach {
                // With no beneficiary list, this mapping is skipped rather than the whole loop
                // being stopped.
                val beneficiaryList = apiLayer.payUPaymentParams.beneficiaryDetailList ?: return@forEach
                beneficiaryList.forEach { beneficiary ->
                    if (CommonUtils.isBeneficiaryValid(beneficiary) && beneficiary.beneficiaryIfsc?.startsWith(
                            it.ifscCode,
                            true
                        ) == true
                    ) {
                        userAccountInfoList.add(
                            UserAccountInfo(
                                it.bankName,
                                it.imageUrl + it.ibiboCode + '.' + ImageType.SVG.name.lowercase(),
                                beneficiary
                            )
                        )
                    }
                }
            }
        }
        InternalConfig.userAccountInfoList = userAccountInfoList
    }

    /**
     * Returns true when addressDetails is null or any of the seven fields is null or empty, and
     * false only when all seven are filled. For example, an empty address2 gives true.
     */
    fun areAddressDetailsValid(addressDetails: PayUAddressDetails?) =
        addressDetails?.run {
            !listOf(
                lastName,
                address1,
                address2,
                city,
                state,
                country,
                zipcode
            ).all { it.isNullOrEmpty().not() }
        } ?: true
}
