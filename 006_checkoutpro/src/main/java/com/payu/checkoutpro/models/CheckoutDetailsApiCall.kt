/*
 * Sends the get_checkout_details merchant web-service request for one checkout request id and
 * turns the reply into global SDK state and payment modes. executeWithHash builds the post data
 * from a precomputed hash and runs GetPaymentInstrumentTask with this object as its listener, so
 * the reply comes back through onCheckoutDetailsResponse. On success it logs an analytics event
 * with the elapsed time and checks beneficiary and OPGSP data. It then copies merchant flags into
 * InternalConfig, filters each payment category, may apply a stored config, builds payment modes
 * and notifies the listeners held in ResponseCallbackHolder and PaymentModeBuilder. Failures go
 * through reportError, and startTime is shared between the request start and both logging paths.
 */
package com.payu.checkoutpro.models

import com.payu.assetprovider.enums.ImageType
import com.payu.base.listeners.BaseApiListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentState
import com.payu.base.models.UserAccountInfo
import com.payu.checkoutpro.R
import com.payu.checkoutpro.handlers.PaymentCategoryUtils
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CheckoutProConfigParser
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PayUCheckoutProConstants
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.checkoutpro.utils.ResponseCallbackHolder
import com.payu.checkoutpro.utils.SecureConfigStore
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentInstrumentTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONException
import org.json.JSONObject

/**
 * The listener argument is cast to BaseApiListener when the object is constructed, so passing any
 * other type, or null, throws at that point rather than when an error is later reported.
 */
internal class CheckoutDetailsApiCall(
    val apiLayer: PayUbizApiLayer,
    params: PaymentParams,
    val checkoutRequestId: String,
    listener: Any?,
    callback: (ArrayList<PaymentMode?>?) -> Unit?
) : HashApiRequest(params), CheckoutDetailsListener {
    val listener = listener as BaseApiListener
    /**
     * One value is used in three places: as the web-service command, as the key that selects this
     * request's hash from the map, and in the analytics event name "CP_API: get_checkout_details".
     */
    private val command = "get_checkout_details"
    /**
     * Stays 0 until the task is started, so every duration reported by the success log or
     * reportError is measured from that moment.
     */
    private var startTime = 0L

    /**
     * Expects the caller to supply a map containing an entry keyed by the command; if that entry
     * is missing, the hash sent to the server is null.
     */
    override fun executeWithHash(hashMap: HashMap<String, String?>) {
        val merchantWebService =
            MerchantWebService().apply {
                key = paymentParams.key
                this.command = this@CheckoutDetailsApiCall.command
                var1 = checkoutRequestId
                this.hash = hashMap[this@CheckoutDetailsApiCall.command]
            }
        val postData =
            MerchantWebServicePostParams(merchantWebService)
                .merchantWebServicePostParams
        // A code of 0 means the post body was built and result holds it; any other code means
        // result holds an error message, which is passed on without calling the server.
        if (postData.code == 0) {
            // Stored on payuConfig before execution because the success handler later reads
            // payuConfig.data back and logs it as the request in the analytics event.
            payuConfig.data = postData.result
            GetPaymentInstrumentTask(this@CheckoutDetailsApiCall).also {
                // Set immediately before execute so that the measured time covers only the network
                // task.
                startTime = System.currentTimeMillis()
                it.execute(payuConfig)
            }
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            // Even when the request cannot be sent, the last built payment modes are published
            // below, so listeners still waiting for a list are answered.
            listener.showProgressDialog(false)
            listener.onError(errorResponse)
            ResponseCallbackHolder.updateListResponse(PaymentModeBuilder.lastPaymentModes)
            // This is the same quick-pay condition as the success path, but here every registered
            // response listener gets the latest response instead of the pending listener.
            if (InternalConfig.userAccountInfoList.isNullOrEmpty() && InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled) {
                ResponseCallbackHolder.latestResponse?.let {
                    ResponseCallbackHolder.notifyResponseListeners(it)
                }
            } else {
                ResponseCallbackHolder.secondaryListener?.invoke(ResponseCallbackHolder.listResponse?.response as MutableList<Any>?)
                // Cleared after the call so that a later response does not invoke the same
                // secondary listener a second time.
                ResponseCallbackHolder.secondaryListener = null
            }
        }
    }

    override fun getCommand(): String {
        return command
    }

    /**
     * Called back by GetPaymentInstrumentTask, and the order matters. Analytics runs first, then
     * the checks that can abort with reportError, then the InternalConfig and PaymentModeBuilder
     * updates, then filtering, and only then are the modes built and listeners notified.
     */
    override fun onCheckoutDetailsResponse(payuResponse: PayuResponse?) {
        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        // The comparison ignores case, and a null response or status compares unequal, so the else
        // branch reports it with whatever code and result are present, possibly null.
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", true)) {
            val request = payuConfig.data
            val context = apiLayer.context.applicationContext
            var jsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                context,
                "CP_API: $command",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "3.1.0"
            )
            jsonObject.put("event_time", totalTime)
            val jsonRequestObject = JSONObject()
            jsonRequestObject.put("request", request)
            jsonObject.put("event_value", jsonRequestObject.toString())
            jsonObject.put("event_type", EventType.Info)
            jsonObject.put("status", EventStatus.Success)
            jsonObject.put("event_severity", EventSeverity.Low)
            // If the application context is null, the event is queued with
            // addLogInLogListWithoutContext instead of being sent with logKibanaData.
            context?.let {
                AnalyticsHandler.logKibanaData(context, jsonObject)
            } ?: AnalyticsUtils.addLogInLogListWithoutContext(jsonObject)
            // isTokenAuthAllowed returns the merchant's offer flag, or true when merchant param
            // info is absent, so the user token is dropped only when that flag is explicitly
            // false.
            if (!isTokenAuthAllowed(payuResponse)) {
                paymentParams.userToken = null
            }
            // Aborts when the payment params carry beneficiaries but the server returned no IFSC
            // mapping for them. The check has to run before the mapping loop below, which would
            // otherwise produce no accounts.
            if (beneficiaryDetailsNotValid(payuResponse)) {
                reportError(
                    PayUCheckoutProConstants.CP_ERROR_INVALID_BENEFICIARY_DETAILS,
                    "Invalid Beneficiary Details"
                )
                return
            }
            if (payuResponse == null) {
                reportError(
                    null,
                    apiLayer.context.applicationContext.getString(R.string.empty_response_message)
                )
                return
            }
            // Rejects OPGSP merchants whose address fields or invoice id are incomplete, before
            // any InternalConfig value is changed by this response.
            if (!isValidOpgspDetails(payuResponse)) {
                reportError(
                    PayUCheckoutProConstants.CP_ERROR_INVALID_ADDRESS_DETAILS,
                    "For OPGSP Merchant lastname, address1, address2, city, state, country, pincode and Invoice ID as UDF5 is mandatory"
                )

                return
            }

            payuResponse?.merchantInfo?.merchantParamInfo?.let { merchantParamInfo ->
                val isOfferEnabled = merchantParamInfo.isOfferEnabled
                // Offers, quick pay and the quick-pay bottom sheet are each enabled only when
                // three things hold: the server flag is true, no beneficiary list is given, and
                // the SI params are not a pre-auth transaction. For example, a server flag of true
                // with one beneficiary yields false.
                InternalConfig.offerEnabled =
                    isOfferEnabled && apiLayer.payUPaymentParams.beneficiaryDetailList.isNullOrEmpty() && apiLayer.payUPaymentParams.payUSIParams?.isPreAuthTxn != true
                InternalConfig.adsEnabled = merchantParamInfo.isAdsEnabled
                val isQuickPayEnabled = merchantParamInfo.isQuickPayEnabled
                InternalConfig.isQuickPayEnabled =
                    isQuickPayEnabled && apiLayer.payUPaymentParams.beneficiaryDetailList.isNullOrEmpty() && apiLayer.payUPaymentParams.payUSIParams?.isPreAuthTxn != true
                InternalConfig.enableInternal3DSS = merchantParamInfo.isEnableInternal3DSS
                InternalConfig.internationalOn3DSS = merchantParamInfo.isInternationalOn3DSS
                InternalConfig.enable3dsSDK = merchantParamInfo.isEnable3dsSDK
                InternalConfig.deviceIdApiEnabled = merchantParamInfo.isDeviceIdEnabled
                InternalConfig.threeDSSupportedBankList = merchantParamInfo.threedsBankList
                InternalConfig.pricingCFCall =
                    merchantParamInfo.customerRevenueEnabled // customer revenue
                InternalConfig.isQuickPayBottomSheetEnabled =
                    merchantParamInfo.isQuickPayBottomSheetEnabled && apiLayer.payUPaymentParams.beneficiaryDetailList.isNullOrEmpty() && apiLayer.payUPaymentParams.payUSIParams?.isPreAuthTxn != true
                // The supported UPI SI app list is overwritten only when the server sends one, so
                // a previously set list survives a null value.
                merchantParamInfo.upiSIApps?.let {
                    InternalConfig.supportedUpiSiIntentAppList = it
                }
                InternalConfig.pricingCFCall = merchantParamInfo.customerRevenueEnabled
                InternalConfig.insuranceMerchant = merchantParamInfo.isInsuranceMerchant
            }

            payuResponse?.merchantInfo?.let { merchantInfo ->
                InternalConfig.logo = merchantInfo.logo
                InternalConfig.oneClickPayBankCodes = merchantInfo.oneClickPayBankCodes
                InternalConfig.walletIdentifier = merchantInfo.walletIdentifier
                InternalConfig.merchantDisplayName = merchantInfo.displayName

                // Map token bank codes to UserAccount info
                val userAccountInfoList = ArrayList<UserAccountInfo>()
                // Pairs every IFSC mapping with every beneficiary that has a non-empty account
                // number and whose IFSC starts with the mapping code, ignoring case. For example,
                // code "ABCD" matches IFSC "abcd0001234", and the icon URL becomes imageUrl +
                // ibiboCode + ".svg". A beneficiary that matches two mappings gets two entries.
                merchantInfo.ifscMappingDetails?.forEach { tokenInfo ->
                    apiLayer.payUPaymentParams.beneficiaryDetailList?.forEach {
                        if (!it.beneficiaryIfsc.isNullOrEmpty() && !it.beneficiaryAccountNumber.isNullOrEmpty() && it.beneficiaryIfsc?.startsWith(
                                tokenInfo.ifscCode, true
                            ) == true
                        ) {
                            UserAccountInfo(
                                tokenInfo.bankName,
                                tokenInfo.imageUrl + tokenInfo.ibiboCode + "." + ImageType.SVG.name.lowercase(),
                                it
                            ).apply {
                                userAccountInfoList.add(this)
                            }
                        }
                    }
                }

                // Replaced even when the list is empty; an empty list is what later selects the
                // quick-pay notification branch.
                InternalConfig.userAccountInfoList = userAccountInfoList
            }

            // These builder fields must be set before buildPaymentModes runs further down.
            // sortIndex falls back to 0 when merchant info or retryCount is missing.
            PaymentModeBuilder.apply {
                bankCodeList = payuResponse?.downIssuingBanks
                showAllModes = false
                sortIndex = payuResponse?.merchantInfo?.retryCount ?: 0
            }
            apiLayer.checkoutAPICompleted = true
            // Each available category list is passed to filterByCategories together with the
            // PaymentState names allowed for that category, one set per category.
            if (payuResponse?.isCCEmiAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.ccemi,
                    arrayOf(PaymentState.CardTenureEligibility.name)
                )
            }
            if (payuResponse?.isDCEmiAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.dcemi,
                    arrayOf(
                        PaymentState.CardnumMobileTenureEligibility.name,
                        PaymentState.CardMobileTenureEligibility.name
                    )
                )
            }
            if (payuResponse?.isCardLessEmiAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.cardlessemi,
                    arrayOf(
                        PaymentState.CardnumTenureEligibility.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.MobilePanTenureEligibility.name
                    )
                )
            }
            if (payuResponse?.isCashCardAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.cashCard,
                    arrayOf(
                        PaymentState.Default.name,
                        PaymentState.MobileEligibility.name,
                        PaymentState.Mobile.name,
                        PaymentState.OLW.name
                    )
                )
            }
            if (payuResponse?.isSodexoAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.mealCard,
                    arrayOf(PaymentState.FullCard.name)
                )
            }
            if (payuResponse?.isSIBankListAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.siBankList,
                    arrayOf(
                        PaymentState.Default.name,
                        PaymentState.BankDetails.name
                    )
                )
            }
            if (payuResponse?.isUPIAvailableFoSI == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.standingInstructions,
                    arrayOf(
                        PaymentState.Default.name,
                        PaymentState.INTENT.name,
                        PaymentState.VPAEligibility.name
                    )
                )
            }
            // Each of the three UPI variants is nulled when isIntentOrVpaCategory rejects it, so
            // the payment mode builder then treats that variant as absent.
            if (payuResponse?.isGenericIntentAvailable == true) {
                if (!PaymentCategoryUtils.isIntentOrVpaCategory(payuResponse.genericIntent)) {
                    payuResponse.setGenericIntent(null)
                }
            }
            if (payuResponse?.isUpiAvailable == true) {
                if (!PaymentCategoryUtils.isIntentOrVpaCategory(payuResponse.upi)) {
                    payuResponse.setUpi(null)
                }
            }
            if (payuResponse?.isGoogleTezOmniAvailable == true) {
                if (!PaymentCategoryUtils.isIntentOrVpaCategory(payuResponse.googleTezOmni)) {
                    payuResponse.setGoogleTezOmni(null)
                }
            }
            if (payuResponse?.isBnplAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.bnpl,
                    arrayOf(PaymentState.MobileEligibility.name)
                )
            }
            if (payuResponse?.isClosedLoopWalletPayAvailable == true) {
                PaymentCategoryUtils.filterByCategories(
                    payuResponse.closedLoopWallet,
                    arrayOf(PaymentState.Default.name)
                )
            }
            // Runs only if the config API has not finished. The stored config is used only when
            // its app_version equals the current app version code, ignoring case. A version
            // mismatch clears the store, while unparsable JSON or a missing app_version key yields
            // null without clearing it.
            if (!apiLayer.configAPICompleted) {
                var configObject = SecureConfigStore.getConfig(apiLayer.context)?.takeIf {
                    it.isNotEmpty()
                }?.let {
                    try {
                        if ((JSONObject(it).getString("app_version"))
                                .equals(
                                    CheckoutUtils2.getAppVersionCode(apiLayer.context),
                                    true
                                )
                        ) {
                            JSONObject(it)
                        } else {
                            // reset config
                            SecureConfigStore.clearConfig(apiLayer.context)
                            null
                        }
                    } catch (e: JSONException) {

                        null
                    }

                }

                configObject?.let {
                    CheckoutProConfigParser.applyConfigResult(it, apiLayer.payUCheckoutProConfig)
                }
            }

            // Set flag before building payment modes
            PaymentModeBuilder.isLoaded = true

            // Build payment modes from the response
            val payUPaymentModes =
                PaymentModeBuilder.buildPaymentModes(apiLayer, payuResponse)
            
            // Update ResponseCallbackHolder with built payment modes
            ResponseCallbackHolder.updateListResponse(payUPaymentModes)
            
            // Quick pay flow with no linked user accounts
            if (InternalConfig.userAccountInfoList.isNullOrEmpty() && InternalConfig.isQuickPayEnabled && InternalConfig.isQuickPayBottomSheetEnabled) {
                // Only when a latest response exists does this call the pending listener with it,
                // then the secondary listener with the list response, and clear both. If
                // latestResponse is null, neither is called and both stay registered.
                ResponseCallbackHolder.latestResponse?.let { pendingPaymentModes ->
                    ResponseCallbackHolder.pendingListener?.invoke(pendingPaymentModes.response)
                    
                    ResponseCallbackHolder.secondaryListener?.invoke(ResponseCallbackHolder.listResponse?.response as MutableList<Any>?)
                    
                    // Clear listeners after both are executed
                    ResponseCallbackHolder.pendingListener = null
                    ResponseCallbackHolder.secondaryListener = null
                }
            } else {
                // Not quick pay flow, just execute secondaryListener
                ResponseCallbackHolder.secondaryListener?.invoke(ResponseCallbackHolder.listResponse?.response as MutableList<Any>?)
                // Cleared after invocation so that a repeated response cannot notify the same
                // secondary listener twice.
                ResponseCallbackHolder.secondaryListener = null
            }
            
            // Dispatch quick options when a pending result and listener are present
            val quickPayResult = PaymentModeBuilder.fallbackResponse
            // Quick options are dispatched only when the builder holds both a fallback result and
            // a callback; if either is null, this step is skipped silently.
            val quickOptionsCallback = PaymentModeBuilder.callback
            if (quickPayResult != null && quickOptionsCallback != null) {
                PaymentModeBuilder.dispatchQuickOptions(
                    apiLayer.context,
                    quickPayResult.savedOption,
                    quickPayResult.recommendedOptions,
                    quickOptionsCallback
                )
            }
        } else {
            // The server's status code and result become the error code and message, and both may
            // be null.
            reportError(payuResponse?.responseStatus?.code, payuResponse?.responseStatus?.result)
        }
    }

    /**
     * Returns true for any merchant not flagged as OPGSP. For an OPGSP merchant, the address
     * details must be present, all seven listed fields must be non-empty, and udf5 must be a
     * non-empty String. A udf5 stored as a number fails the as? cast and counts as missing.
     */
    private fun isValidOpgspDetails(payuResponse: PayuResponse?): Boolean {
        val opgspParams = payuResponse?.merchantInfo?.merchantParamInfo
        if (opgspParams != null && opgspParams.isOpgspMerchant) {
            val addressDetails = apiLayer.payUPaymentParams.addressDetails

            val invoiceDetails = apiLayer.payUPaymentParams.additionalParams?.get("udf5") as? String

            val isInValidOpgspDetails = addressDetails == null ||
                    listOf(
                        addressDetails.lastName,
                        addressDetails.address1,
                        addressDetails.address2,
                        addressDetails.city,
                        addressDetails.state,
                        addressDetails.country,
                        addressDetails.zipcode
                    ).any { it.isNullOrEmpty() } ||
                    invoiceDetails.isNullOrEmpty()

            return !isInValidOpgspDetails
        }
        return true
    }

    private fun isTokenAuthAllowed(payuResponse: PayuResponse?) =
        payuResponse?.merchantInfo?.merchantParamInfo?.isOfferEnabled ?: true

    /**
     * Valid when no beneficiaries are given or the server returned at least one IFSC mapping. For
     * example, two beneficiaries with a null mapping list make this return true, which aborts the
     * response handling.
     */
    private fun beneficiaryDetailsNotValid(payuResponse: PayuResponse?): Boolean {
        val isBeneficiaryDetailsValid = apiLayer.payUPaymentParams.beneficiaryDetailList.isNullOrEmpty()
                || !payuResponse?.merchantInfo?.ifscMappingDetails.isNullOrEmpty()
        return !isBeneficiaryDetailsValid
    }

    /**
     * Public so that other code can also end the flow. It logs a high-severity failure event with
     * the time since startTime, adding the message and the code only when they are non-null, then
     * hides the progress dialog and passes the ErrorResponse to the listener.
     */
    fun reportError(errorCode: Int?, errorMessage: String?) {
        val endTime = System.currentTimeMillis()
        val totalTime = endTime - startTime
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = errorMessage
        errorResponse.errorCode = errorCode
        var jsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            apiLayer.context,
            "CP_API: $command",
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "3.1.0"
        )
        jsonObject.put("event_time", totalTime)
        errorResponse.errorMessage?.let {
            jsonObject.put("event_value", it)
        }
        jsonObject.put("event_type", EventType.Error)
        jsonObject.put("status", EventStatus.Failure)
        errorCode?.let {
            jsonObject.put("code", it)
        }
        jsonObject.put("event_severity", EventSeverity.High)
        // With a null context, the event is kept through addLogInLogListWithoutContext instead of
        // being dropped.
        apiLayer.context?.let {
            AnalyticsHandler.logKibanaData(it, jsonObject)
        } ?: AnalyticsUtils.addLogInLogListWithoutContext(jsonObject)
        // The progress dialog is hidden before onError is called, so the listener's error handling
        // runs with the dialog already dismissed.
        listener.showProgressDialog(false)
        listener.onError(errorResponse)
    }
}
