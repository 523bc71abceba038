/*
 * Asks the OTP service to send a code to a mobile number for a given wallet and reports the reply
 * as an OlwAPIResponse. execute builds a SendOtpRequest and passes the wallet identifier and bank
 * code as the extra map on a "sendOtp" V2ApiTask call, with this object as listener. onApiResponse
 * reads the success fields when the status is 200 and the error fields otherwise. It gives the
 * listener null when either the response or its JSON body is missing.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.OlwAPIResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.Olw.SendOtpRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class SendOtpApi(
    val walletIdentifier: String,
    val bankCode: String,
    val mobile: String,
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    val responseListener: (response: OlwAPIResponse?) -> Unit
) : BaseHashModel(payUPaymentParams, payuBizParams), V2ApiResponseListener<ApiResponse<JSONObject>> {

    override fun execute() {
        val apiTask = V2ApiTask(this@SendOtpApi.paymentParams.key, this@SendOtpApi.payuConfig)
        // The date-time uses the pattern yyyyMMddHHmmss in the device locale. The client txn id is
        // the current millis, and the mobile number gets a "91" prefix, so "12345" is sent as
        // "9112345".
        val sendOtpRequest = SendOtpRequest.Builder()
            .setRequestDateTime(
                SimpleDateFormat(
                    "yyyyMMddHHmmss",
                    Locale.getDefault()
                ).format(Date()) + ""
            )
            .setClientTxnId(System.currentTimeMillis().toString())
            .setCustomerMobile("91$mobile").build()

        val map = HashMap<String, String>()
        map["walletIdentifier"] = walletIdentifier
        map["ibiboCode"] = bankCode
        // The wallet identifier goes in under walletIdentifier and the bank code under ibiboCode,
        // beside the request JSON.
        apiTask.v2ApiCall(sendOtpRequest.json, "sendOtp", map, this@SendOtpApi, this@SendOtpApi)
    }

    override fun getHashName() = "sendOtp"

    override fun onApiResponse(response: ApiResponse<JSONObject>?) {
        val payuResponse: JSONObject? = response?.payuResponse
        if (response != null && payuResponse != null) {
            // Only status 200 counts as success. Any other status maps errorMessage and issueCode
            // and leaves messageCode, date and txn id null.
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

                OlwAPIResponse(
                    payuResponse.optString("errorMessage")
                        .ifEmpty { "Something went wrong, please try again" },
                    payuResponse.optString("issueCode"),
                    null,
                    null,
                    null,
                    payuResponse.optString("token")
                )
            }
            responseListener(olwAPIResponse)

        } else {
            // Reached when the response or its payuResponse body is null.
            responseListener(null)
        }
    }
}
