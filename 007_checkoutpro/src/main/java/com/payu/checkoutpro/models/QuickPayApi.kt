/*
 * Fetches quick-pay options for a user and routes the outcome into shared state in
 * PaymentOptionsManager and ApiResponseHolder. execute builds a QuickPayRequest, stamps
 * lastHashTime and starts a V2ApiTask with this object as its listener. onQuickPayResponse caches
 * the reply and listener, and then acts only while PaymentOptionsManager.isProcessing is true. On
 * success it logs an analytics event and passes the saved and recommended options to
 * processQuickOptions. On failure it logs an error event and builds a fallback result of wallet
 * modes plus the error, which reaches the listener only if a payment-modes response is already
 * held.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.util.Log
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOption
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.reConverter.PaymentModeConverter
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPayRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject

class QuickPayApi(val appContext: Context, val bizParams: PaymentParams, payUPaymentParams: PayUPaymentParams, val requestParams: HashMap<String, String>, val quickPayListener: (QuickOptionsModel) -> Unit): BaseHashModel(payUPaymentParams, bizParams), GlobalVaultListener {

    val tag = QuickPayApi::class.java.simpleName

    /**
     * Kept as a field and replaced by a new task on every execute call.
     */
    var apiTask: V2ApiTask? = null

    override fun getHashName(): String {
        return "quickPayEvent"
    }

    override fun execute() {
        Log.d(tag, " callApi")
        // The request id joins txnId and the current millis with no separator, so txnId "txn42" at
        // millis 1000 gives "txn421000". Keys missing from requestParams pass null to the builder.
        val quickPayRequest: QuickPayRequest = QuickPayRequest.Builder()
            .setAmount(bizParams.amount.toDouble())
            .setPhone(requestParams["mobileNumber"])
            .setUserToken(requestParams["userToken"])
            .setRequestId("${paymentParams.txnId}${System.currentTimeMillis()}")
            .setRequestType("quickpay")
            .setDeviceId(requestParams["deviceId"])
            .setUserCredential(bizParams.userCredentials)
            .build()
        // Set just before the call so onQuickPayResponse can measure how long the round trip took.
        lastHashTime = System.currentTimeMillis()
        apiTask = V2ApiTask(this@QuickPayApi.paymentParams.key, payuConfig)
        apiTask?.getQuickPayOptions(
            quickPayRequest,
            this@QuickPayApi,
            this@QuickPayApi
        )
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        // Elapsed milliseconds since execute, reported as event_time in both analytics branches.
        val time = System.currentTimeMillis() - lastHashTime
        Log.d(tag, "payuResponse test $payuResponse")
        // The response and listener are cached even when isProcessing is false and the rest of the
        // method does nothing.
        PaymentOptionsManager.cachedResponse = payuResponse
        PaymentOptionsManager.quickOptionsCallback = quickPayListener

        // Builds an error result for the quick options listener and delivers it once payment modes are available too
        fun addWalletModes() {
            // The error fields copy responseStatus result and code, which stay null when
            // responseStatus is null.
            val quickOptionsModel = QuickOptionsModel()
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse.responseStatus?.result
            errorResponse.errorCode = payuResponse.responseStatus?.code
            quickOptionsModel.errorResponse = errorResponse
            val paymentOptionList = arrayListOf<PaymentOption>()
            // The only options offered in the fallback are the ones PaymentModeConverter adds to
            // this empty list.
            PaymentModeConverter.addWalletAndSodexoModes(paymentOptionList)
            quickOptionsModel.quickOptionsList = paymentOptionList
            val response = PayUApiResponse(quickPayListener, false, quickOptionsModel)
            ApiResponseHolder.quickOptionsResponse = response
            ApiResponseHolder.quickOptionsListener = response.listener
            // If the payment-modes response has not arrived yet, the quick-options result stays in
            // ApiResponseHolder undelivered. Otherwise both listeners fire in this order and are
            // then cleared, so neither fires again for these responses.
            if (ApiResponseHolder.paymentModesResponse != null) {
                ApiResponseHolder.quickOptionsListener?.invoke(response.response)
                ApiResponseHolder.paymentModesListener?.invoke(ApiResponseHolder.paymentModesResponse?.response)
                ApiResponseHolder.quickOptionsListener = null
                ApiResponseHolder.paymentModesListener = null

            }
        }

        if (PaymentOptionsManager.isProcessing) {
            // The status is compared ignoring case. A null status is not equal to "SUCCESS", so it
            // takes the failure branch.
            if (payuResponse.responseStatus?.status.equals("SUCCESS", true)) {

                val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: quickPayEvent",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                )
                analyticsJson.put("event_time", time)
                val eventValue = JSONObject()
                // The success event records the request's config data, not the reply.
                eventValue.put("request", payuConfig.data)
                analyticsJson.put("event_value", eventValue.toString())
                analyticsJson.put("event_type", EventType.Info)
                analyticsJson.put("status", EventStatus.Success)
                analyticsJson.put("event_severity", EventSeverity.Low)
                AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)

                PaymentOptionsManager.processQuickOptions(
                    appContext,
                    payuResponse.savedOption,
                    payuResponse.recommendedOptions,
                    quickPayListener
                )
            } else {
                val errMessage = payuResponse.responseStatus?.result
                val errCode = payuResponse.responseStatus?.code
                val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: quickPayEvent",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                )
                analyticsJson.put("event_time", time)
                // The event_value and code keys are added only when the reply carried them.
                if (errMessage != null) {
                    analyticsJson.put("event_value", errMessage)
                }
                analyticsJson.put("event_type", EventType.Error)
                analyticsJson.put("status", EventStatus.Failure)
                if (errCode != null) {
                    analyticsJson.put("code", errCode.toInt())
                }
                analyticsJson.put("event_severity", EventSeverity.High)
                AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
                // Falls back only after the failure event has been logged.
                addWalletModes()

            }
        }
    }
}
