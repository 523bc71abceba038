/*
 * Verifies an OTP with the global vault and reports the outcome to a quick-pay listener. callApi
 * builds the request from params and sends it with this object as the listener; onQuickPayResponse
 * maps the reply's status to onSuccess or onError.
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

class VerifyOtpHandler(
        payuBizParams: PaymentParams,
        payUPaymentParams: PayUPaymentParams,
         private val params: HashMap<String, String>,
        private val quickPayListener : OnGVQuickPayListener
) : BaseQuickPayModel(payUPaymentParams, payuBizParams, quickPayListener), GlobalVaultListener {
    /**
     * A fixed string, so log lines from this class carry this tag rather than the class name.
     */
    private val tag = "QuickPayVerifyOTPObject"

    override fun callApi() {
        Log.d(tag, " callApi")
        // Reads the otp, mobileNumber and uuid entries of params; any missing key passes null for
        // that field.
        val builder = GlobalVaultVerifyOTPRequest.Builder()
                .setOtp(params["otp"])
                .setMobileNumber(params["mobileNumber"])
                .setUuid(params["uuid"])
        val request = builder.build()
        AuthlessApiTask(payUPaymentParams).globalVaultVerifyOTP(request, this)
    }

    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(tag,"payuResponse map $payuResponse")

        // Only a SUCCESS status, in any case, reaches onSuccess with the status result; everything
        // else, including a null status, goes to onError.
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
