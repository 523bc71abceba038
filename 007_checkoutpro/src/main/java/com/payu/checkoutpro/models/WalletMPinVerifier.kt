/*
 * Verifies a wallet mPin through a V2 API call and hands the outcome to responseListener as an
 * OlwAPIResponse. execute nests a fresh send-OTP request inside a verify-mPin request with the PIN
 * and device id. It posts that request's JSON under the verifyMapin name, with the wallet
 * identifier and bank code as extra parameters. onApiResponse maps status 200 to success fields
 * and any other status to error fields, and reports null when no body arrived.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.Olw.SendOtpRequest
import com.payu.india.Model.Olw.VerifyMPinRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap
import java.util.Locale
import org.json.JSONObject

/**
 * mobile is expected without a country code, since 91 is prepended; walletIdentifier and bankCode
 * travel as the walletIdentifier and ibiboCode map entries.
 */
class WalletMPinVerifier(
    val deviceId: String,
    val mPin: String,
    val walletIdentifier: String,
    val bankCode: String,
    val mobile: String,
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    val responseListener: (OlwAPIResponse?) -> Unit
) : BaseHashModel(payUPaymentParams, payuBizParams), V2ApiResponseListener<ApiResponse<JSONObject>> {

    override fun execute() {
        // Locale.US keeps the digits ASCII whatever the device locale. The pattern gives 14
        // digits, from the year down to the seconds.
        val sendOtpRequest = SendOtpRequest.Builder()
            .setRequestDateTime(
                SimpleDateFormat(
                    "yyyyMMddHHmmss",
                    Locale.US
                ).format(Date())
            )
            .setClientTxnId(System.currentTimeMillis().toString())
            // The mobile number is sent with India's country code
            .setCustomerMobile("91$mobile")
            .build()

        val verifyMPinRequest = VerifyMPinRequest.Builder()
            .setSendOtpRequest(sendOtpRequest)
            .setMPin(mPin)
            .setDeviceId(deviceId)
            .build()

        // this is passed for both of the last two arguments; as the V2ApiResponseListener, it
        // receives the result in onApiResponse.
        V2ApiTask(paymentParams.key, payuConfig).v2ApiCall(
            verifyMPinRequest.json,
            "verifyMapin",
            HashMap<String, String>().apply {
                put("walletIdentifier", walletIdentifier)
                put("ibiboCode", bankCode)
            },
            this,
            this
        )
    }

    /**
     * Matches the API name passed to v2ApiCall.
     */
    override fun getHashName() = "verifyMapin"

    override fun onApiResponse(response: ApiResponse<JSONObject>?) {
        // Either a null response or a null payuResponse body ends in responseListener(null).
        response?.payuResponse?.let {
            responseListener(
                if (response.status == 200) {
                    OlwAPIResponse(
                        it.optString("responseMessage"),
                        it.optString("responseCode"),
                        it.optLong("messageCode"),
                        it.optString("responseDateTime"),
                        it.optString("clientTxnId"),
                        it.optString("token")
                    )
                } else {
                    // optString returns an empty string for a missing key, which ifEmpty replaces.
                    // Error results carry no messageCode, responseDateTime or clientTxnId, but
                    // token is read in both branches.
                    OlwAPIResponse(
                        it.optString("errorMessage").ifEmpty { "Something went wrong, please try again" },
                        it.optString("issueCode"),
                        null,
                        null,
                        null,
                        it.optString("token")
                    )
                }
            )
        } ?: responseListener(null)
    }
}
