/*
 * Verifies one transaction, identified by txnId, with the verify_payment command and routes the
 * result to a PaymentVerificationListener. executeWithHash takes the hash map keyed by command,
 * builds MerchantWebService post data and runs VerifyPaymentTask, which answers through
 * onVerifyPaymentResponse. That callback takes this transaction's entry out of transaction_details
 * and maps it with PaymentModeBuilder. By its status it then reports success, failure, pending or
 * error, logging analytics for the first three. requestStartTime links the two methods, so every
 * logged event carries the request duration.
 */
package com.payu.checkoutpro.models

import android.app.Activity
import android.content.Context
import com.payu.base.listeners.PaymentVerificationListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.VerifyPaymentApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.VerifyPaymentTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

/**
 * The listener is force-cast at construction, so it must be a non-null PaymentVerificationListener
 * or construction throws.
 */
class VerifyPaymentHandler(
    activity: Activity?,
    paymentParams: PaymentParams,
    listener: Any?
) : HashApiRequest(paymentParams), VerifyPaymentApiListener {

    /**
     * Whether the context is null decides which analytics sink each branch below uses.
     */
    private val context: Context? = activity
    private val verificationListener: PaymentVerificationListener = listener as PaymentVerificationListener
    init {
        // The dialog is shown as soon as the handler is created, before any hash is available.
        verificationListener.showProgressDialog(true)
    }
    /**
     * Set just before the task executes and read in onVerifyPaymentResponse to compute event_time.
     */
    private var requestStartTime: Long = 0

    override fun executeWithHash(hashMap: HashMap<String, String>) {
        verificationListener.showProgressDialog(true)
        val requestParams: MerchantWebService = MerchantWebService().apply {
            key = paymentParams.key
            command = "verify_payment"
            var1 = paymentParams.txnId
            // The hash is read under the same key that getCommand returns; a missing entry leaves
            // the hash null.
            hash = hashMap["verify_payment"]
        }
        val merchantWebServicePostParams = MerchantWebServicePostParams(requestParams)
        val postData: PostData = merchantWebServicePostParams.merchantWebServicePostParams
        // A code of 0 means the post body was built; any other code puts the error text in result,
        // which goes to onError.
        if (postData.code == 0) {
            // ok
            payuConfig.data = postData.result
            val verifyPaymentTask = VerifyPaymentTask(this@VerifyPaymentHandler)
            requestStartTime = System.currentTimeMillis()
            verifyPaymentTask.execute(payuConfig)
        } else {
            // error
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            verificationListener.showProgressDialog(false)
            verificationListener.onError(errorResponse)
        }
    }

    /**
     * The same string also serves as the hash key and the command in executeWithHash.
     */
    override fun getCommand(): String = "verify_payment"

    override fun onVerifyPaymentResponse(payuResponse: PayuResponse?) {
        val requestTime = System.currentTimeMillis() - requestStartTime
        // Hidden before parsing, so the dialog is already gone for every outcome.
        verificationListener.showProgressDialog(false)
        var key: String?
        var jsonObject: JSONObject?
        if (payuResponse?.rawResponse != null && payuResponse.rawResponse.toString().isNotEmpty()) {
            // org.json's optJSONObject returns null if "transaction_details" or the txnId entry is
            // missing.
            jsonObject = payuResponse.rawResponse.optJSONObject("transaction_details")
            // This narrows the object to the entry keyed by txnId; for example
            // {"transaction_details":{"T1":{...}}} with txnId "T1" yields {...}.
            jsonObject = jsonObject?.optJSONObject(paymentParams.txnId)
            val response = HashMap<String, Any?>()
            key = "payuResponse"
            val payuResponseJson = jsonObject?.let { PaymentModeBuilder.mapPaymentResponse(it) }
            response[key] = payuResponseJson
            // merchantResponse is always null in the map passed to the listener.
            response["merchantResponse"] = null
            // status is null when the transaction entry is missing.
            val status = payuResponseJson?.getString("status")
            // The comparison ignores case, and the listener is called before the event is logged.
            if (status != null && status.equals(other = "success", ignoreCase = true)) {
                verificationListener.onPaymentVerificationSuccess(response)
                val request = payuConfig.data
                val jsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    context,
                    "CP_API: verify_payment",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "3.1.0",
                )
                jsonObject.put("event_time", requestTime)
                jsonObject.put("event_value", JSONObject().apply { put("request", request) }.toString())
                jsonObject.put("event_type", EventType.Info)
                jsonObject.put("status", EventStatus.Success)
                jsonObject.put("event_severity", EventSeverity.Low)
                // Events go to logKibanaData when there is a context and to the context-free log
                // list otherwise.
                context?.run {
                    AnalyticsHandler.logKibanaData(this, jsonObject)
                } ?: run {
                    AnalyticsUtils.addLogInLogListWithoutContext(jsonObject)
                }
            } else if (status != null && status.equals("failure", ignoreCase = true)) {
                // Failure analytics use responseStatus.result as event_value only when that result
                // is non-null.
                val result = payuResponse.responseStatus.result
                val jsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    context,
                    "CP_API: verify_payment",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "3.1.0",
                )
                jsonObject.put("event_time", requestTime)
                result?.let { jsonObject.put("event_value", it) }
                jsonObject.put("event_type", EventType.Error)
                jsonObject.put("status", EventStatus.Failure)
                payuResponse.responseStatus?.code?.let { jsonObject.put("code", it.toInt()) }
                jsonObject.put("event_severity", EventSeverity.High)
                context?.run {
                    AnalyticsHandler.logKibanaData(this, jsonObject)
                } ?: run {
                    AnalyticsUtils.addLogInLogListWithoutContext(jsonObject)
                }
                verificationListener.onPaymentVerificationFailed(response)
            } else if (status != null && !status.equals("Not Found", ignoreCase = true)) {
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = status
                errorResponse.errorCode = 5202
                val jsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    context,
                    "CP_API: verify_payment",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "3.1.0",
                )
                jsonObject.put("event_time", requestTime)
                jsonObject.put("event_value", status)
                jsonObject.put("event_type", EventType.Error)
                jsonObject.put("status", EventStatus.Failure)
                jsonObject.put("code", 5202)
                jsonObject.put("event_severity", EventSeverity.High)
                context?.run {
                    AnalyticsHandler.logKibanaData(this, jsonObject)
                } ?: run {
                    AnalyticsUtils.addLogInLogListWithoutContext(jsonObject)
                }
                verificationListener.onPaymentVerificationPending(errorResponse)
            } else {
                // "Not Found" or a missing status ends here, with no analytics event; a missing
                // status gets the fallback message.
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = status ?: "Transaction details not found"
                verificationListener.onError(errorResponse)
            }
        } else {
            // Reached when the raw response is null or its text is empty.
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = "Empty verify payment response"
            verificationListener.onError(errorResponse)
        }
    }
}
