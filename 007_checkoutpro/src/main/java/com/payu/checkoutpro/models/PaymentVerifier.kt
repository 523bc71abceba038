/*
 * Verifies one transaction by building a verify_payment merchant web-service request from a
 * supplied hash, running it through VerifyPaymentTask, and turning the reply's transaction status
 * into callbacks on the verification listener. handleHash must run before onVerifyPaymentResponse.
 * It sets startTime, from which the API time is measured, and payuConfig.data, which the success
 * event logs as its request. The listener's progress dialog is shown at construction and in
 * handleHash, and hidden when the request cannot be built or a response arrives. Success and
 * failure outcomes also send analytics events carrying the elapsed time.
 */
package com.payu.checkoutpro.models

import android.content.Context
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.VerifyPaymentApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.VerifyPaymentTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

internal class PaymentVerifier(private val context: Context, payuBizparams: PaymentParams, listener: Any?) : HashCallbackBase(payuBizparams), VerifyPaymentApiListener {

    private var verificationListener: PaymentVerificationListener?
    private var startTime : Long = 0

    init {
        // The listener must be a non-null PaymentVerificationListener, because this cast throws
        // for null or any other type.
        verificationListener = listener as PaymentVerificationListener
        verificationListener?.showProgressDialog(true)
    }

    public override fun handleHash(lhm: HashMap<String, String?>) {

        verificationListener?.showProgressDialog(true)

        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = eventName
        merchantWebService.var1 = paymentParams.txnId
        // The hash is looked up under the event name, so lhm needs a "verify_payment" entry;
        // without one the hash is null.
        merchantWebService.hash = lhm[eventName]

        val pp = MerchantWebServicePostParams(merchantWebService)
        val postData = pp.merchantWebServicePostParams
        // A code of 0 means the post string was built; otherwise result holds the error message
        // passed to onError.
        if (postData.code == 0) {
            payuConfig.data = postData.result
            val task = VerifyPaymentTask(this)
            // Taken right before execute, so apiFetchTime in the response spans the whole task.
            startTime = System.currentTimeMillis()
            task.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            verificationListener?.showProgressDialog(false)
            verificationListener?.onError(errorResponse)
        }
    }

    override val eventName: String
        get() = "verify_payment"

    override fun onVerifyPaymentResponse(payuResponse: PayuResponse?) {

        val endTime = System.currentTimeMillis()
        val apiFetchTime =  endTime - startTime
        verificationListener?.showProgressDialog(false)

        // With a null or empty raw response the dialog is hidden but no listener callback is made.
        if (!payuResponse?.rawResponse?.toString().isNullOrEmpty()) {

            val transactionDetails = payuResponse?.rawResponse?.optJSONObject("transaction_details")
            // transaction_details is keyed by transaction id, so only the entry for this txnId is
            // read.
            val transactionJson = transactionDetails?.optJSONObject(paymentParams.txnId)
            if (transactionJson == null) {
                val error = ErrorResponse()
                error.errorMessage = payuResponse?.responseStatus?.result
                verificationListener?.onError(error)
                return
            }

            val responseMap = HashMap<String, Any?>()
            val payuResult = transactionJson?.let { PaymentOptionsManager.instance?.transformToOurResult(it) }
            responseMap["payuResponse"] = payuResult
            responseMap["merchantResponse"] = null

            val status = payuResult?.getString("status")

            // The comparison ignores case, and the nullable equals returns false for a null
            // status, so null skips the first two branches.
            if (status.equals("success", true)) {
                verificationListener?.onPaymentVerificationSuccess(responseMap)
                logVerifyApiSuccessEvent(context, "verify_payment", payuConfig.data, apiFetchTime)
            } else if (status.equals("failure", true)) {
                // This branch logs the response status's result and code, not the transaction
                // status.
                logVerifyApiFailedEvent(context, "verify_payment", payuResponse!!.responseStatus.result, payuResponse.responseStatus?.code, apiFetchTime)
                verificationListener?.onPaymentVerificationFailed(responseMap)
            } else if (status != null && !status.equals("Not Found", true)) {
                val error = ErrorResponse()
                error.errorMessage = status
                error.errorCode = 5202
                logVerifyApiFailedEvent(context, "verify_payment", error.errorMessage, error.errorCode, apiFetchTime)
                verificationListener?.onPaymentVerificationPending(error)
            }
        }
    }

    // Sends a low-severity info event carrying the request data of the API call
    private fun logVerifyApiSuccessEvent(context: Context, apiName: String, request: String?, timeTaken: Long) {
        // The event name becomes "CP_API: verify_payment", and event_time is the elapsed
        // milliseconds.
        val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(context, "CP_API: $apiName", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "2.10.0")
        analyticsJson.put("event_time", timeTaken)
        val eventValue = JSONObject()
        eventValue.put("request", request)
        // The request is nested in a JSON object and stored as its string form, not as an object.
        analyticsJson.put("event_value", eventValue.toString())
        analyticsJson.put("event_type", EventType.Info)
        analyticsJson.put("status", EventStatus.Success)
        analyticsJson.put("event_severity", EventSeverity.Low)
        AnalyticsHandler.logKibanaData(context, analyticsJson)
    }

    // Sends a high-severity error event with the optional message and code
    private fun logVerifyApiFailedEvent(context: Context, apiName: String, errorMessage: String?, errorCode: Int?, timeTaken: Long) {
        val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(context, "CP_API: $apiName", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "2.10.0")
        analyticsJson.put("event_time", timeTaken)
        // The message and code keys are added only when present, so a null leaves that key out of
        // the event.
        if (errorMessage != null) {
            analyticsJson.put("event_value", errorMessage)
        }
        analyticsJson.put("event_type", EventType.Error)
        analyticsJson.put("status", EventStatus.Failure)
        if (errorCode != null) {
            analyticsJson.put("code", errorCode)
        }
        analyticsJson.put("event_severity", EventSeverity.High)
        AnalyticsHandler.logKibanaData(context, analyticsJson)
    }
}
