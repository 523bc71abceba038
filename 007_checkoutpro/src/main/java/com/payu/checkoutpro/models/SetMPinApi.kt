/*
 * Submits an OTP together with a new mPIN and an action for a wallet, then reports the outcome.
 * execute nests a SendOtpRequest inside a SetMPinRequest and sends it as a "setMPin" V2ApiTask
 * call, carrying the wallet identifier and bank code in the extra map. onApiResponse first logs
 * one analytics event timed from lastHashTime, then maps the reply into an OlwAPIResponse the same
 * way the OTP flow does. It wraps that in a SetMPinResponse with the device id, token and expiry
 * times. The listener receives null whenever the response or its JSON body is absent.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.SetMPinResponse
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.Olw.SendOtpRequest
import com.payu.india.Model.Olw.SetMPinRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SetMPinApi(val otp: String, val deviceId: String, val newMpin: String, val mobile: String, val action: String, val walletIdentifier: String, val bankCode: String, payuBizParams: PaymentParams, payUPaymentParams: PayUPaymentParams, val responseListener: (response: SetMPinResponse?) -> Unit): BaseHashModel(payUPaymentParams, payuBizParams), V2ApiResponseListener<ApiResponse<JSONObject>> {

    override fun execute() {

        // Stamped before the call so onApiResponse can compute the event_time.
        lastHashTime = System.currentTimeMillis()
        val apiTask = V2ApiTask(this@SetMPinApi.paymentParams.key, this@SetMPinApi.payuConfig)
        // The inner request carries the date-time stamp, a millis-based client txn id and the
        // "91"-prefixed mobile number.
        val sendOtpRequest = SendOtpRequest.Builder()
            .setRequestDateTime(SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + "")
            .setClientTxnId(System.currentTimeMillis().toString())
            .setCustomerMobile("91$mobile").build()
        val verifyOtpRequest = SetMPinRequest.Builder()
            .setSendOtpRequest(sendOtpRequest)
            .setOtp(otp)
            .setDeviceId(deviceId)
            .setNewMpin(newMpin)
            .setAction(action)
            .build()

        val map = HashMap<String, String>()
        map["walletIdentifier"] = walletIdentifier
        map["ibiboCode"] = bankCode
        // The call name matches getHashName.
        apiTask.v2ApiCall(verifyOtpRequest.json, "setMPin", map, this@SetMPinApi, this@SetMPinApi)
    }

    override fun getHashName() = "setMPin"

    override fun onApiResponse(response: ApiResponse<JSONObject>?) {
        val time = System.currentTimeMillis() - lastHashTime
        // A null response counts as a failure here, the same as any status other than 200.
        if(response == null || response.status != 200){
            // Calling toString on a null body gives the text "null", so that becomes the
            // event_value when nothing came back.
            val errorValue = response?.payuResponse.toString()
            // When the response itself is null, errorCode is null and the code key is left out.
            val errorCode = response?.status
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(null, "CP_API: setMPin", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "2.10.0")
            analyticsJson.put("event_time", time)
            analyticsJson.put("event_value", errorValue)
            analyticsJson.put("event_type", EventType.Error)
            analyticsJson.put("status", EventStatus.Failure)
            if (errorCode != null) {
                analyticsJson.put("code", errorCode.toInt())
            }
            analyticsJson.put("event_severity", EventSeverity.High)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
        }else{
            val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(null, "CP_API: setMPin", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "2.10.0")
            analyticsJson.put("event_time", time)
            val eventValue = JSONObject()
            // The success event records the request's config data, not the reply.
            eventValue.put("request", payuConfig.data)
            analyticsJson.put("event_value", eventValue.toString())
            analyticsJson.put("event_type", EventType.Info)
            analyticsJson.put("status", EventStatus.Success)
            analyticsJson.put("event_severity", EventSeverity.Low)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)
        }
        // Logging never stops delivery; the listener is still called after either analytics
        // branch.
        val payuResponse: JSONObject? = response?.payuResponse
        if (response != null && payuResponse != null) {
            val olwAPIResponse: OlwAPIResponse = if (response.status == 200) {
                OlwAPIResponse(
                    payuResponse.optString("responseMessage"),
                    payuResponse.optString("responseCode"),
                    payuResponse.optLong("messageCode"),
                    payuResponse.optString("responseDateTime"),
                    payuResponse.optString("clientTxnId"),
                    payuResponse.optString("token")
                )
            } else {

                // An absent or empty errorMessage becomes the generic retry text.
                OlwAPIResponse(payuResponse.optString("errorMessage")
                    .ifEmpty { "Something went wrong, please try again" }, payuResponse.optString("issueCode"), null, null, null, payuResponse.optString("token"))

            }

            // token is read again here besides inside OlwAPIResponse. Any of these keys that are
            // missing become empty strings, not null.
            val mpinResponse = SetMPinResponse(olwAPIResponse,
                payuResponse.optString("deviceId"),
                payuResponse.optString("token"),
                payuResponse.optString("tokenExpiryTime"),
                payuResponse.optString("mpinExpiryTime"))
            responseListener(mpinResponse)
        } else {
            // Reached when the response or its body is null, after the failure event has already
            // been logged.
            responseListener(null)
        }
    }

}
