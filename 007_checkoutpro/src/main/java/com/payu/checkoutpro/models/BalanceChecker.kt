/*
 * Checks a balance for the given data through a check_balance merchant web service call.
 * handleHash builds the request with the supplied check_balance hash and runs CheckBalanceTask
 * with this object as its listener. onCheckBalanceResponse logs an analytics event with the
 * elapsed time, then passes the response to callback. requestStartTime is the only state carried
 * from request to response.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.CheckBalanceListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.CheckBalanceTask
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import java.util.HashMap
import org.json.JSONObject

/**
 * callback receives the task's PayuResponse, or null when the post params cannot be built; data is
 * sent as var1 of the request.
 */
class BalanceChecker(
    payuBizparams: PaymentParams,
    val callback: (payuResponse: PayuResponse?) -> Unit,
    val data: String
) :
    HashCallbackBase(payuBizparams),
    CheckBalanceListener {
    override fun getEventName(): String = "check_balance"

    /**
     * A missing check_balance entry in the map gives the request a null hash.
     */
    override fun handleHash(payuHashes: HashMap<String, String>) {
        val merchantWebService = MerchantWebService().apply {
            key = paymentParams.key
            command = "check_balance"
            `var1` = data
            hash = payuHashes["check_balance"]
        }

        val payuMwpParser = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // The task only starts when building the post params returns code 0; otherwise callback is
        // invoked with null.
        if (payuMwpParser.code == 0) {
            payuConfig.data = payuMwpParser.result
            // Set on the shared payuConfig right before execute, so the task sees it on every
            // call.
            payuConfig.fetchSodexoBalanceTimeout = 8000
            CheckBalanceTask(this).also {
                // also runs before execute, so the start time is taken before the request is sent
                // and the measured time covers the whole call.
                requestStartTime = System.currentTimeMillis()
            }.execute(payuConfig)
        } else {
            ErrorResponse().errorMessage = payuMwpParser.result
            callback(null)
        }
    }

    override fun onCheckBalanceResponse(payuResponse: PayuResponse?) {
        // Elapsed milliseconds; e.g. a start of 1000 and a now of 1850 gives an event_time of 850.
        val timeTakenForApiCall = System.currentTimeMillis() - requestStartTime
        // This is the post-param string stored in handleHash, logged as the request.
        val requestData = payuConfig.data
        val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            null,
            "CP_API: check_balance",
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "2.10.0"
        )
        analyticsJson.put("event_time", timeTakenForApiCall)
        analyticsJson.put(
            "event_value",
            JSONObject().apply {
                put("request", requestData)
            }.toString()
        )
        analyticsJson.put("event_type", EventType.Info)
        // Status is logged as success for any response, including a null one.
        analyticsJson.put("status", EventStatus.Success)
        analyticsJson.put("event_severity", EventSeverity.Low)
        AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
        callback(payuResponse)
    }

    /**
     * Written in handleHash and read in onCheckBalanceResponse; stays 0 until a task is started.
     */
    var requestStartTime: Long = 0L
}
