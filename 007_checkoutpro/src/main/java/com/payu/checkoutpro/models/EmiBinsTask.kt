/*
 * Fetches the card bins that are eligible for EMI and attaches them to the EMI options held in
 * PaymentOptionsManager. handleHash builds the eligibleBinsForEMI post params from the supplied
 * hash, stores them in payuConfig and runs EligibleBinsForEMITask with this object as its
 * listener. The result arrives in onEligibleBinsForEMIApiResponse. State is shared with
 * PayUbizApiLayer: isEmiDetailsApiInProgress stays true from the start of handleHash until a
 * post-param failure or a response arrives, and isEligibleBinsApiResponseReceived is set only on
 * success. Each outcome hides the progress dialog and calls either emiDetailsReceived or onError
 * on the optional listener.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.EligibleBinsForEMITask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject

class EmiBinsTask(paymentParams: PaymentParams, listener: Any?, private val apiLayer: PayUbizApiLayer) :
    HashCallbackBase(paymentParams), EligibleBinsForEMIApiListener {
    /**
     * A listener of any other type becomes null, and all callbacks are then skipped.
     */
    private var listener: OnEmiDetailsListener? = listener as? OnEmiDetailsListener
    /**
     * Zero until handleHash starts the request; the response handler subtracts it to get the
     * elapsed time in milliseconds.
     */
    private var requestStartTime: Long = 0
    override fun getEventName(): String {
        return "eligibleBinsForEMI"
    }

    /**
     * Expects the hash under the key eligibleBinsForEMI, and a missing key leaves the hash null.
     * The in-progress flag is raised before the post params are built, and both exit paths clear
     * it.
     */
    override fun handleHash(hashes: HashMap<String, String>) {
        listener?.showProgressDialog(true)
        apiLayer.isEmiDetailsApiInProgress = true
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "eligibleBinsForEMI"
        merchantWebService.var1 = "default"
        merchantWebService.hash = hashes["eligibleBinsForEMI"]
        val postParams = MerchantWebServicePostParams(merchantWebService)
        val merchantWebServicePostParams = postParams.merchantWebServicePostParams
        // A code of 0 means result holds the built post params; any other code treats result as
        // the error message, clears the in-progress flag and reports the error without making a
        // network call.
        if (merchantWebServicePostParams.code == 0) {
            // Stored before the call; the success log reads it back as the request.
            payuConfig.setData(merchantWebServicePostParams.result)
            val eligibleBinsForEMITask = EligibleBinsForEMITask(this)
            requestStartTime = System.currentTimeMillis()
            eligibleBinsForEMITask.execute(payuConfig)
        } else {
            apiLayer.isEmiDetailsApiInProgress = false
            val error = ErrorResponse()
            error.errorMessage = merchantWebServicePostParams.result
            listener?.showProgressDialog(false)
            listener?.onError(error)
        }
    }

    override fun onEligibleBinsForEMIApiResponse(emiResponse: PayuResponse?) {
        val eventTime = System.currentTimeMillis() - requestStartTime
        apiLayer.isEmiDetailsApiInProgress = false
        // The nullable equals returns false when the response or its status is null, so those
        // cases take the failure branch; the match ignores case, so "SUCCESS" also passes.
        if (emiResponse?.responseStatus?.status.equals("success", ignoreCase = true)) {
            // Attach the eligible card bins to each EMI option; a method without options yields no list
            val emiOptions = run {
                val allEmiOptions = PaymentOptionsManager.emiOptions
                // Bins are attached only when the shared EMI options exist and the response
                // reports eligible bins; otherwise the result is null and is reported with code
                // 111.
                if (allEmiOptions != null && emiResponse != null && emiResponse.isEligibleEmiBinsAvailable()) {
                    val eligibleBins = emiResponse.getEligibleEmiBins()
                    for (methodOption in allEmiOptions) {
                        val options = methodOption.optionList
                        if (options.isNullOrEmpty()) return@run null
                        for (paymentOption in options) {
                            val emiOptionList = paymentOption.optionList
                            if (emiOptionList.isNullOrEmpty()) break
                            for (option in emiOptionList) {
                                // Only EMIOption entries are matched, by bank short name; when no
                                // bin entry matches, supportedBins keeps the value it already had.
                                if (option is EMIOption) {
                                    val eligibleEMIBins = CommonUtils
                                        .findEligibleEmiBin(option.bankShortName, eligibleBins)
                                    if (eligibleEMIBins != null) {
                                        option.supportedBins = eligibleEMIBins.cardBins
                                    }
                                }
                            }
                        }
                    }
                    // Returns the same shared list, changed in place, so
                    // PaymentOptionsManager.emiOptions also carries the bins.
                    return@run allEmiOptions
                }
                null
            }
            // A null or empty result is reported as a failure with the fixed code 111, and
            // isEligibleBinsApiResponseReceived stays unset.
            if (emiOptions.isNullOrEmpty()) {
                addLogsToUiSdk(
                    eventName = getEventName(),
                    eventType = EventType.Error,
                    status = EventStatus.Failure,
                    eventSeverity = EventSeverity.High,
                    eventValue = apiLayer.context.getString(R.string.payu_this_payment_option_currently_unavailable),
                    eventTime = eventTime,
                    eventCode = emiResponse?.responseStatus?.code,
                    context = apiLayer.context
                )
                notifyError(
                    111,
                    apiLayer.context.getString(R.string.payu_this_payment_option_currently_unavailable)
                )
            } else {
                addLogsToUiSdk(
                    eventName = getEventName(),
                    eventType = EventType.Info,
                    status = EventStatus.Success,
                    eventSeverity = EventSeverity.Low,
                    eventValue = JSONObject().also {
                        it.put(
                            "request",
                            payuConfig.data
                        )
                    }.toString(),
                    eventTime = eventTime,
                    context = apiLayer.context.applicationContext
                )
                // Set before the listener is told, so the flag is already true when
                // emiDetailsReceived runs.
                apiLayer.isEligibleBinsApiResponseReceived = true
                listener?.emiDetailsReceived(emiOptions)
                listener?.showProgressDialog(false)
            }
        } else {
            addLogsToUiSdk(
                eventName = getEventName(),
                eventType = EventType.Error,
                status = EventStatus.Failure,
                eventSeverity = EventSeverity.High,
                eventValue = emiResponse?.responseStatus?.result,
                eventTime = eventTime,
                eventCode = emiResponse?.responseStatus?.code,
                context = apiLayer.context
            )

            // Server failures pass on the response's own code and result, which are both null when
            // the response itself is null.
            notifyError(emiResponse?.responseStatus?.code, emiResponse?.responseStatus?.result)
        }
    }

    /**
     * Hides the progress dialog before delivering the error, so it is already closed when onError
     * runs.
     */
    private fun notifyError(code: Int?, result: String?) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = result
        errorResponse.errorCode = code
        listener?.showProgressDialog(false)
        listener?.onError(errorResponse)
    }
}
