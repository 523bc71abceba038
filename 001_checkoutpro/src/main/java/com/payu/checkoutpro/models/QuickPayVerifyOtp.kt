/*
 * Verifies a quick-pay OTP with the global vault and reports the result to the quick-pay listener.
 * execute builds a verify request from three params entries and starts the authless call with this
 * object as listener. onQuickPayResponse turns the reply's status into a success or error
 * callback.
 */
package com.payu.checkoutpro.models

import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest
import com.payu.india.Tasks.AuthlessApiTask
import com.payu.paymentparamhelper.PaymentParams

import java.util.HashMap

class QuickPayVerifyOtp(paymentParams: PaymentParams, config: PayUPaymentParams, private val params: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener) : AbstractPaymentTask(config, paymentParams, quickPayListener), GlobalVaultListener {
    private val TAG = "QuickPayVerifyOTPObject"
    override fun execute() {
        Log.d(TAG, " callApi")
        // Reads the "otp", "mobileNumber" and "uuid" entries. Any missing key passes null for that
        // field.
        val globalVaultVerifyOTPRequest = GlobalVaultVerifyOTPRequest.Builder()
                .setOtp(params["otp"])
                .setMobileNumber(params["mobileNumber"])
                .setUuid(params["uuid"])
                .build()
        val payuApiObject = AuthlessApiTask(config)
        // Only the built request is sent; the params map itself is not passed on.
        payuApiObject.globalVaultVerifyOTP(globalVaultVerifyOTPRequest, this)
    }

    fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(TAG, "payuResponse map $payuResponse")
        // A case-insensitive SUCCESS sends the status result to onSuccess. Otherwise the result
        // and code are wrapped in an ErrorResponse, and both are null when there is no status.
        if (payuResponse.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            quickPayListener.onSuccess(payuResponse.responseStatus.result)
        } else {
            val error = ErrorResponse()
            error.errorMessage = payuResponse.responseStatus?.result
            error.errorCode = payuResponse.responseStatus?.code
            quickPayListener.onError(error)
        }
    }
}
