/*
 * Resends a sign-in OTP to a mobile number through the global vault API, then reports the result
 * to analytics and to the caller's listener. execute stamps lastHashTime and registers this object
 * as the API's callback, and onQuickPayResponse measures elapsed time from that stamp, so execute
 * must run first. A case-insensitive SUCCESS status logs a low-severity info event and calls
 * onSuccess. Anything else, including a missing response status, logs a high-severity error event
 * and calls onError.
 */
package com.payu.checkoutpro.models

import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils

import org.json.JSONObject

class ResendSignInOtp(
    payuBizParams: PaymentParams,
    payuPaymentParams: PayUPaymentParams,
    val params: HashMap<String, String>,
    val listener: OnGVQuickPayListener
) : BaseHashModel(payuPaymentParams, payuBizParams), GlobalVaultListener {

    val TAG: String = ResendSignInOtp::class.java.simpleName

    /**
     * The same literal is reused below as the analytics event name.
     */
    override fun getHashName(): String {
        return "resend_sign_in_otp"
    }

    override fun execute() {
        Log.d(TAG, " callApi")
        // The mobile number is read from params under mobileNumber; a missing key passes null to
        // the builder.
        val globalVaultOTPRequest: GlobalVaultOTPRequest =
            GlobalVaultOTPRequest.Builder()
                .setMobileNumber(params?.get("mobileNumber"))
                .build()

        // Read back as event_time in milliseconds; e.g. sent at 1000 and answered at 1350 logs
        // 350.
        this.lastHashTime = System.currentTimeMillis()
        val globalVaultApi = V2ApiTask(paymentParams.key, payuConfig)
        // Unlike the send call, resend also forwards the whole params map alongside the built
        // request.
        globalVaultApi.globalVaultResendOTP(globalVaultOTPRequest, params, this, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        val responseTime = System.currentTimeMillis() - this.lastHashTime
        Log.d(TAG, "payuResponse map $payuResponse")
        if (payuResponse?.responseStatus?.status?.equals(
                "SUCCESS", ignoreCase = true
            ) == true
        ) {
            val hashName = "resend_sign_in_otp"
            val configData = payuConfig.data
            val analyticsObject: JSONObject =
                AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: $hashName",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                )
            analyticsObject.put("event_time", responseTime)
            val jsonObject = JSONObject()
            // On success the logged value is the config data under a request key, not the response
            // result.
            jsonObject.put("request", configData)
            analyticsObject.put("event_value", jsonObject.toString())
            analyticsObject.put(
                "event_type",
                EventType.Info
            )
            analyticsObject.put(
                "status",
                EventStatus.Success
            )
            analyticsObject.put("event_severity", EventSeverity.Low)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsObject)

            // The result string is forwarded unchanged and may be null.
            listener.onSuccess(payuResponse?.responseStatus?.result)
        } else {
            val hashName = "resend_sign_in_otp"
            val result = payuResponse?.responseStatus?.result
            val errorCode = payuResponse?.responseStatus?.code
            val analyticsObject: JSONObject =
                AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                    null,
                    "CP_API: $hashName",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "2.10.0"
                )
            analyticsObject.put("event_time", responseTime)
            if (result != null) {
                analyticsObject.put("event_value", result)
            }
            analyticsObject.put(
                "event_type",
                EventType.Error
            )
            analyticsObject.put(
                "status",
                EventStatus.Failure
            )
            // The code is logged as an integer, while the ErrorResponse below keeps the original
            // string.
            if (errorCode != null) {
                analyticsObject.put("code", errorCode.toInt())
            }
            analyticsObject.put("event_severity", EventSeverity.High)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsObject)

            // Message and code mirror the response status and are both null when it has none.
            val errorResponse = ErrorResponse()
            errorResponse.setErrorMessage(payuResponse?.responseStatus?.result)
            errorResponse.setErrorCode(payuResponse?.responseStatus?.code)
            listener.onError(errorResponse)
        }
    }
}
