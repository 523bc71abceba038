/*
 * Requests a quick-pay OTP for a mobile number from the global vault and reports the outcome to
 * the quick-pay listener. execute builds the request from params and starts the authless send call
 * with this object as listener. onQuickPayResponse maps the reply's status to onSuccess or
 * onError.
 */
package com.payu.checkoutpro.models

import android.util.Log

import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest
import com.payu.india.Tasks.AuthlessApiTask
import com.payu.paymentparamhelper.PaymentParams

import java.util.HashMap

class QuickPaySendOtp(paymentParams: PaymentParams, config: PayUPaymentParams, private val params: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener) : AbstractPaymentTask(config, paymentParams, quickPayListener), GlobalVaultListener {
    private val TAG = QuickPaySendOtp::class.java.simpleName
    override fun execute() {
        Log.d(TAG, " callApi")
        // Only the "mobileNumber" entry of params is read. If it is absent, null reaches the
        // builder.
        val globalVaultOTPRequest = GlobalVaultOTPRequest.Builder()
                .setMobileNumber(params["mobileNumber"])
                .build()
        val payuApiObject = AuthlessApiTask(config)
        // Only the built request is sent, not the params map.
        payuApiObject.globalVaultSendOTP(globalVaultOTPRequest, this)
    }

    fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(TAG, "payuResponse map $payuResponse")
        // The match ignores case. A null status fails it and yields an error whose message and
        // code are null.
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
