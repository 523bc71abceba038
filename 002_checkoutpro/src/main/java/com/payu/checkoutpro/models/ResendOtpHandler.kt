/*
 * Asks the global vault to resend an OTP to a mobile number and reports the result to a quick-pay
 * listener. callApi sends the request with this object as the GlobalVaultListener, and
 * onQuickPayResponse turns the reply into onSuccess or onError.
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

class ResendOtpHandler(
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    private val params: HashMap<String, String>,
    private val quickPayListener: OnGVQuickPayListener
) : BaseQuickPayModel(payUPaymentParams, payuBizParams, quickPayListener), GlobalVaultListener {
    private val tag = ResendOtpHandler::class.java.simpleName

    override fun callApi() {
        Log.d(tag, " callApi")
        // The number comes from the mobileNumber entry of params, and a missing key gives the
        // builder null. Unlike the send call, the whole params map is also handed to the task.
        val builder = GlobalVaultOTPRequest.Builder()
            .setMobileNumber(params["mobileNumber"])
        val request = builder.build()
        val authlessApiTask = AuthlessApiTask(payUPaymentParams)
        authlessApiTask.globalVaultResendOTP(request, params, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(tag,"payuResponse map $payuResponse")

        // Status is matched ignoring case; any other or null status becomes an error carrying the
        // status result and code.
        if (payuResponse.responseStatus?.status.equals("SUCCESS", true)) {
            quickPayListener.onSuccess(payuResponse.responseStatus.result)
        } else {
            val errorResponse = ErrorResponse().apply {
                errorMessage = payuResponse.responseStatus?.result
                errorCode = payuResponse.responseStatus?.code
            }
            quickPayListener.onError(errorResponse)
        }
    }
}
