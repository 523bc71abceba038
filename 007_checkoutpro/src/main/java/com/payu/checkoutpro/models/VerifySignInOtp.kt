/*
 * Verifies a sign-in OTP with the global vault API and, on success, records the mobile number as
 * the logged-in phone number. execute builds the request from the otp, mobileNumber and uuid
 * entries, stamps lastHashTime and passes this object to V2ApiTask as the callback.
 * onQuickPayResponse then turns that stamp into the analytics event time. A SUCCESS status,
 * compared ignoring case, logs a low-severity info event. Every other outcome logs a high-severity
 * error event and reports an ErrorResponse to onError.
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
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.utils.AnalyticsUtils

import org.json.JSONObject

class VerifySignInOtp(
    payuBizParams: PaymentParams,
    payuPaymentParams: PayUPaymentParams,
    val params: HashMap<String, String>,
    val listener: OnGVQuickPayListener
) : BaseHashModel(payuPaymentParams, payuBizParams), GlobalVaultListener {

    /**
     * A fixed string tag, unlike the class-name tags of the send and resend models.
     */
    val TAG = "QuickPayVerifyOTPObject"

    override fun getHashName(): String {
        return "verify_sign_in_otp"
    }

    override fun execute() {
        Log.d(TAG, " callApi")
        // Each of otp, mobileNumber and uuid is read from params; a missing key passes null to its
        // setter.
        val globalVaultVerifyOTPRequest: GlobalVaultVerifyOTPRequest =
            GlobalVaultVerifyOTPRequest.Builder()
                .setOtp(params?.get("otp"))
                .setMobileNumber(params?.get("mobileNumber"))
                .setUuid(params?.get("uuid"))
                .build()
        // Must precede the API call so the callback can compute event_time; e.g. stamped at 500
        // and answered at 900 logs 400.
        this.lastHashTime = System.currentTimeMillis()
        val globalVaultApi = V2ApiTask(paymentParams.key, payuConfig)
        globalVaultApi.globalVaultVerifyOTP(globalVaultVerifyOTPRequest, this, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        val responseTime = System.currentTimeMillis() - this.lastHashTime
        Log.d(TAG, "payuResponse map $payuResponse")
        // Null-aware calls route a missing response or status to the error branch.
        if (payuResponse?.responseStatus?.status?.equals("SUCCESS", ignoreCase = true) == true) {
            val hashName = "verify_sign_in_otp"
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
            // Success analytics wrap the config data under request rather than the API result.
            jsonObject.put("request", configData)
            analyticsObject.put("event_value", jsonObject.toString())
            analyticsObject.put("event_type", EventType.Info)
            analyticsObject.put(
                "status",
                EventStatus.Success
            )
            analyticsObject.put("event_severity", EventSeverity.Low)
            AnalyticsUtils.addLogInLogListWithoutContext(analyticsObject)
            // The listener runs before the phone number is stored, so code inside onSuccess still
            // sees the previous logged-in number.
            listener.onSuccess(payuResponse?.responseStatus?.result)
            // Of the three sign-in OTP models, only verify updates the payment params.
            paymentParams.setLoggedInPhoneNumber(params?.get("mobileNumber"))
        } else {
            val hashName = "verify_sign_in_otp"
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
            analyticsObject.put("event_type", EventType.Error)
            analyticsObject.put(
                "status",
                EventStatus.Failure
            )
            if (errorCode != null) {
                // The code goes to analytics as an integer; the ErrorResponse keeps the string.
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
