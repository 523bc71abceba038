/*
 * Fetches the SDK configuration once a hash for the get_sdk_configuration command arrives, then
 * caches, applies and logs it. handleHash builds the merchant web service post data, puts it in
 * payuConfig, records requestStartTime and starts GetConfigTask with this object as its listener,
 * which later calls onConfigApiResponse. The apiLayer's checkoutAPICompleted flag picks the path.
 * Before checkout details complete, a successful response is applied to payUCheckoutProConfig
 * after being stored, or after being replaced by the stored copy. After they complete, a
 * successful non-null result is only stored and logged.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ConfigHelper
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.ConfigApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetConfigTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils

import org.json.JSONObject

class ConfigApiObject(payuBizParams: PaymentParams, payUbizApiLayer: PayUbizApiLayer) :
    HashCallbackBase(payuBizParams), ConfigApiListener {

    /**
     * Shared with the caller: its checkoutAPICompleted and configAPICompleted flags tie this
     * response to the checkout details call, and its context supplies the Context for config
     * storage and analytics.
     */
    private var apiLayer: PayUbizApiLayer? = payUbizApiLayer
    /**
     * Set in handleHash just before the task starts, so event_time is the elapsed milliseconds
     * from request to response.
     */
    private var requestStartTime: Long = 0

    /**
     * Also forms the analytics event label, giving "CP_API: get_sdk_configuration".
     */
    override fun getEventName(): String {
        return "get_sdk_configuration"
    }

    /**
     * The first branch runs only while checkout details are still pending, so this response can
     * drive the active configuration. Once checkout has completed, a response is only persisted
     * and logged, never applied.
     */
    override fun onConfigApiResponse(payuResponse: PayuResponse?) {
        val responseTime = System.currentTimeMillis() - requestStartTime
        if (!apiLayer!!.checkoutAPICompleted) {
            if (payuResponse?.responseStatus?.status.equals(
                    "SUCCESS",
                    ignoreCase = true
                )
            ) {
                // Set only on SUCCESS, so a failed config call leaves the flag false.
                apiLayer!!.configAPICompleted = true
                // A JSON null "result" means the server sent no config, so fall back to the stored one
                if (payuResponse?.rawResponse!!.get("result").equals(null)) {
                    val response =
                        ConfigHelper.loadConfig(apiLayer!!.context.applicationContext)
                    // If nothing was stored yet, rawResponse keeps its null result and is passed
                    // to applyConfig below unchanged.
                    if (response != null && payuResponse != null) {
                        payuResponse.rawResponse = response
                    }
                } else {
                    // A real server config overwrites the stored copy, so a later null-result
                    // response can fall back to it.
                    ConfigHelper.storeConfig(
                        apiLayer!!.context.applicationContext,
                        payuResponse?.rawResponse
                    )
                }
                val eventName = getEventName()
                // The request post data, not the response, goes into event_value, serialized as a
                // string such as {"request":"<post data>"}.
                val requestDump = payuConfig.data
                val activity = apiLayer!!.context.applicationContext
                val packageName = "com.payu.checkoutpro"
                val className = "PayUCheckoutProWrapper"
                val sdkVersion = "2.10.0"
                val analyticsJsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    activity,
                    "CP_API: " + eventName,
                    packageName,
                    className,
                    sdkVersion
                )
                analyticsJsonObject.put("event_time", responseTime)
                val event_value = JSONObject()
                event_value.put("request", requestDump)
                analyticsJsonObject.put("event_value", event_value.toString())
                analyticsJsonObject.put("event_type", EventType.Info)
                analyticsJsonObject.put("status", EventStatus.Success)
                analyticsJsonObject.put("event_severity", EventSeverity.Low)
                // Here activity is the applicationContext; when it is null, the event goes to the
                // context-free log list instead.
                if (activity != null) {
                    AnalyticsHandler.logKibanaData(activity, analyticsJsonObject)
                } else {
                    AnalyticsUtils.addLogInLogListWithoutContext(analyticsJsonObject)
                }
                // Applied after logging, using either the fresh server config or the stored copy
                // placed into rawResponse above.
                ConfigHelper.applyConfig(
                    payuResponse?.rawResponse,
                    apiLayer?.payUCheckoutProConfig
                )
            } else {
                val error = ErrorResponse()
                // On failure the server's result text becomes the message and its code the error
                // code; the ErrorResponse only carries them into the analytics event.
                error.errorMessage = payuResponse?.responseStatus?.result
                error.errorCode = payuResponse?.responseStatus?.code
                val eventName = getEventName()
                val errorMessage = error.errorMessage
                val errorCode = error.errorCode
                val activity = apiLayer?.context
                val packageName = "com.payu.checkoutpro"
                val className = "PayUCheckoutProWrapper"
                val sdkVersion = "2.10.0"
                val analyticsJsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    activity,
                    "CP_API: " + eventName,
                    packageName,
                    className,
                    sdkVersion
                )
                analyticsJsonObject.put("event_time", responseTime)
                if (errorMessage != null) {
                    analyticsJsonObject.put("event_value", errorMessage)
                }
                analyticsJsonObject.put("event_type", EventType.Error)
                analyticsJsonObject.put("status", EventStatus.Failure)
                if (errorCode != null) {
                    analyticsJsonObject.put("code", errorCode.toInt())
                }
                // Failures are logged with High severity and successes with Low.
                analyticsJsonObject.put("event_severity", EventSeverity.High)
                if (activity != null) {
                    AnalyticsHandler.logKibanaData(activity, analyticsJsonObject)
                } else {
                    AnalyticsUtils.addLogInLogListWithoutContext(analyticsJsonObject)
                }

            }
        } else {
            // Only successful responses with a non-null result are logged and stored here;
            // failures and null results that arrive after checkout completion are ignored without
            // any event.
            if (apiLayer!!.checkoutAPICompleted && payuResponse?.responseStatus?.status.equals(
                    "SUCCESS", ignoreCase = true
                ) && !payuResponse?.rawResponse!!.get("result").equals(null)
            ) {
                val eventName = getEventName()
                val requestDump = payuConfig.data
                val activity = apiLayer?.context
                val packageName = "com.payu.checkoutpro"
                val className = "PayUCheckoutProWrapper"
                val sdkVersion = "2.10.0"
                val analyticsJsonObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    activity,
                    "CP_API: " + eventName,
                    packageName,
                    className,
                    sdkVersion
                )
                analyticsJsonObject.put("event_time", responseTime)
                val event_value = JSONObject()
                event_value.put("request", requestDump)
                analyticsJsonObject.put("event_value", event_value.toString())
                analyticsJsonObject.put("event_type", EventType.Info)
                analyticsJsonObject.put("status", EventStatus.Success)
                analyticsJsonObject.put("event_severity", EventSeverity.Low)
                if (activity != null) {
                    AnalyticsHandler.logKibanaData(activity, analyticsJsonObject)
                } else {
                    AnalyticsUtils.addLogInLogListWithoutContext(analyticsJsonObject)
                }
                // Stored without calling applyConfig, so the configuration of the checkout already
                // under way is left unchanged.
                ConfigHelper.storeConfig(
                    apiLayer!!.context.applicationContext,
                    payuResponse?.rawResponse
                )
            }
        }
    }

    /**
     * Receives the generated hashes; the get_sdk_configuration entry signs the request, and a
     * missing entry leaves the hash null.
     */
    override fun handleHash(map: java.util.HashMap<String, String>) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "get_sdk_configuration"
        merchantWebService.var1 = "GET"
        merchantWebService.hash = map["get_sdk_configuration"]
        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService)
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        // Code 0 means the post params were built. payuConfig.data must be set before execute
        // because the task receives payuConfig carrying it, and requestStartTime is taken last so
        // the timing excludes request building.
        if (postData.code == 0) {
            payuConfig.data = postData.result
            val getConfigTask = GetConfigTask(this)
            requestStartTime = System.currentTimeMillis()
            getConfigTask.execute(payuConfig)
        } else {
            val error = ErrorResponse()
            error.errorMessage = postData.result
        }
    }
}
