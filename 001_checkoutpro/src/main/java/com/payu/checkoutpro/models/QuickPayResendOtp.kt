/*
 * Asks the global vault to resend the quick-pay OTP to a mobile number, and turns the reply into a
 * success or error callback on the quick-pay listener. execute builds the request and starts the
 * authless API call, with this object as the GlobalVaultListener. onQuickPayResponse maps a
 * response's status onto the listener.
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

class QuickPayResendOtp(paymentParams: PaymentParams, config: PayUPaymentParams, private val params: HashMap<String, String>, private val quickPayListener: OnGVQuickPayListener) : AbstractPaymentTask(config, paymentParams, quickPayListener), GlobalVaultListener {
    private val TAG = QuickPayResendOtp::class.java.simpleName
    override fun execute() {
        Log.d(TAG, " callApi")
        // The number comes from the "mobileNumber" entry. A missing key passes null into the
        // builder.
        val globalVaultOTPRequest = GlobalVaultOTPRequest.Builder()
                .setMobileNumber(params["mobileNumber"])
                .build()
        val payuApiObject = AuthlessApiTask(config)
        // The full params map is passed along with the request as well.
        payuApiObject.globalVaultResendOTP(globalVaultOTPRequest, params, this)
    }

    fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(TAG, "payuResponse map $payuResponse")
        // A SUCCESS status, in any case, sends its result to onSuccess. Anything else, including a
        // null status, becomes an ErrorResponse carrying the status result and code.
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
