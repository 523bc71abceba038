/*
 * Requests a sign-in OTP for a mobile number from the global vault API and reports the outcome to
 * analytics and to the supplied listener. execute records lastHashTime before handing this object
 * to V2ApiTask as the response callback, and onQuickPayResponse derives the event time from that
 * record, which makes execute a prerequisite. When the response status equals SUCCESS ignoring
 * case, an info event of low severity is logged and onSuccess gets the result. Otherwise a
 * high-severity error event is logged and onError gets an ErrorResponse built from the status.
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

class SendSignInOtp(
    payuBizParams: PaymentParams,
    payuPaymentParams: PayUPaymentParams,
    val params: HashMap<String, String>,
    val listener: OnGVQuickPayListener
) : BaseHashModel(payuPaymentParams, payuBizParams), GlobalVaultListener {

    val TAG: String = SendSignInOtp::class.java.simpleName

    /**
     * The literal doubles as the analytics event name in both response branches.
     */
    override fun getHashName(): String {
        return "send_sign_in_otp"
    }

    override fun execute() {
        Log.d(TAG, " callApi")
        // Only mobileNumber is read from params; an absent key gives the builder null.
        val globalVaultOTPRequest: GlobalVaultOTPRequest =
            GlobalVaultOTPRequest.Builder()
                .setMobileNumber(params?.get("mobileNumber"))
                .build()

        // Elapsed time for analytics is measured from here, e.g. 2000 to 2600 logs event_time 600.
        this.lastHashTime = System.currentTimeMillis()
        val globalVaultApi = V2ApiTask(paymentParams.key, payuConfig)
        // Only the built request is sent; the params map itself is not forwarded.
        globalVaultApi.globalVaultSendOTP(globalVaultOTPRequest, this, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        val responseTime = System.currentTimeMillis() - this.lastHashTime
        Log.d(TAG, "payuResponse map $payuResponse")
        // A null response, status or status text all fall through to the error branch via the
        // null-aware chain.
        if (payuResponse?.responseStatus?.status?.equals(
                "SUCCESS", ignoreCase = true
            ) == true
        ) {
            val hashName = "send_sign_in_otp"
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
            // The success event records the config data, not the API result.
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

            listener.onSuccess(payuResponse?.responseStatus?.result)
        } else {
            val hashName = "send_sign_in_otp"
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
            // event_value is written only when the result is present.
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
            if (errorCode != null) {
                // Numeric code for analytics; the ErrorResponse keeps the string form.
                analyticsObject.put("code", errorCode.toInt())
            }
            analyticsObject.put("event_severity", EventSeverity.High)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsObject)

            val errorResponse = ErrorResponse()
            errorResponse.setErrorMessage(payuResponse?.responseStatus?.result)
            errorResponse.setErrorCode(payuResponse?.responseStatus?.code)
            listener.onError(errorResponse)
        }
    }
}
