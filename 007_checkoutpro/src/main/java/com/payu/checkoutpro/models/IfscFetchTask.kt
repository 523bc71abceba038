/*
 * Looks up bank branch details for an IFSC code and reports them to an `OnIFSCDetailsListener`.
 * `execute` shows the progress dialog, stamps `lastHashTime` and starts the `V2ApiTask` lookup
 * with this task as callback. `onIFSCDetailsReceived` times the call and, on a SUCCESS status with
 * details present, logs a success analytics event and passes an `IFSCDetails` copy to the
 * listener. Every other outcome logs a failure event and goes through `reportError`, which hides
 * the dialog and calls `onError`. As a result, each path through the callback, and the exception
 * path in `execute`, dismisses the progress dialog.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnIFSCDetailsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.IFSCDetails
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.FetchIFSCDetailsListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

class IfscFetchTask(
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    val ifscCode: String, val listener: OnIFSCDetailsListener,
) : BaseHashModel(payUPaymentParams, payuBizParams),
    FetchIFSCDetailsListener {


    override fun getHashName(): String {
        return "fetch_IFSC"
    }

    override fun execute() {
        listener.showProgressDialog(true)
        try {
            // The timestamp has to be set before the request starts, because the response handler
            // subtracts it to get the event time.
            lastHashTime = System.currentTimeMillis()
            V2ApiTask(paymentParams.key, payuConfig).apply {
                fetchIfscDetails(ifscCode, this@IfscFetchTask, this@IfscFetchTask)
            }
        } catch (exception: Exception) {
            // A failure while starting the request reports the exception message with no error
            // code.
            exception.message.reportError()
        }
    }


    override fun onIFSCDetailsReceived(payuResponse: PayuResponse?) {
        // Time taken by the API call, reported in the analytics events
        val apiTime = System.currentTimeMillis() - lastHashTime

        // `equals` on a null status returns false, so a null response or status takes the failure
        // branch below.
        if (payuResponse?.responseStatus?.status.equals(
                "SUCCESS", ignoreCase = true
            )
        ) {
            listener.showProgressDialog(false)
            val ifsc =
                if (payuResponse != null && payuResponse.isIFSCDetailsAvailable) payuResponse.ifscCodeDetails.let {
                    IFSCDetails(
                        it.bank,
                        it.city,
                        it.ifsc,
                        it.micr,
                        it.state,
                        it.branch,
                        it.office,
                        it.address,
                        it.contact,
                        it.district
                    )
                } else null

            if (ifsc != null) {
                // The config's request data is wrapped under "request" and logged as the event
                // value.
                val requestData = payuConfig.data
                AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: " + "fetch_IFSC",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                ).apply {
                    put("event_time", apiTime)
                    val requestJson = JSONObject().apply { put("request", requestData) }
                    put("event_value", requestJson.toString())
                    put("event_type", EventType.Info)
                    put("status", EventStatus.Success)
                    put("event_severity", EventSeverity.Low)
                }.also { AnalyticsUtils.addLogInLogListWithoutContext(it) }
                listener.onIFSCDetailsReceived(ifsc)
            } else {
                // This fixed message is used both as the analytics event value and as the error
                // shown to the listener.
                val errorMsgShown = "Invalid IFSC Details"

                val responseStatusCode = payuResponse?.responseStatus?.code
                AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: " + "fetch_IFSC",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                ).apply {
                    put("event_time", apiTime)
                    put("event_value", errorMsgShown)
                    put("event_type", EventType.Error)
                    put("status", EventStatus.Failure)
                    // The "code" key is written only when the response carries a status code.
                    responseStatusCode?.let {
                        put("code", responseStatusCode)
                    }
                    put("event_severity", EventSeverity.High)
                }.also { AnalyticsUtils.addLogInLogListWithoutContext(it) }

                errorMsgShown.reportError()
            }
        } else {
            // On a non-success status, the response's result text is logged as the event value and
            // also reported to the listener as the error message.
            val requestJson = payuResponse?.responseStatus?.result
            val responseStatusCode = payuResponse?.responseStatus?.code
            AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                null,
                "CP_API: " + "fetch_IFSC",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "2.10.0"
            ).apply {
                put("event_time", apiTime)
                requestJson?.let {
                    put("event_value", requestJson)
                }
                put("event_type", EventType.Error)
                put("status", EventStatus.Failure)
                responseStatusCode?.let {
                    put("code", responseStatusCode)
                }
                put("event_severity", EventSeverity.High)
            }.also { AnalyticsUtils.addLogInLogListWithoutContext(it) }

            // The listener gets the result text and the status code as an Int. Both are null when
            // the response or its status is missing.
            payuResponse?.responseStatus?.result.reportError(payuResponse?.responseStatus?.code?.toInt())
        }
    }


    /**
     * Reads the receiver string as the error message. It closes the progress dialog before
     * notifying the listener.
     */
    private fun String?.reportError(errorCode: Int? = null) {
        val errorResponse = ErrorResponse().apply {
            errorMessage = this@reportError
            this.errorCode = errorCode

        }
        listener.showProgressDialog(false)
        listener.onError(errorResponse)
    }
}
