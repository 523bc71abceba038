/*
 * Turns the UPI SDK's validateVPA command response into an ApiResponse and hands it to the verify
 * listener of the given EligibilityRequest; responses to other commands are ignored. A VPA passes
 * only when status is "success" (in any case) and isVPAValid is 1. When PaymentModeBuilder holds
 * SI params and the response carries isAutoPayVPAValid, that flag must also be 1. On a pass,
 * payerAccountName becomes the success message unless it is absent or the text "null", in which
 * case the message is empty. Every other path, including empty text or unparsable JSON, sets
 * status false with an error message.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.ApiResponse
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.upisdk.callbacks.PayUUPICallback
import org.json.JSONException
import org.json.JSONObject

class VpaValidationCallback(private val paymentHandler: EligibilityRequest) : PayUUPICallback() {

    override fun onCommandResponse(response: String, command: String) {
        if (command == "validateVPA") {
            val apiResponse = ApiResponse()
            // This default message is used for every failure except the auto pay one.
            var errorMsg = "Invalid VPA"
            if (response.isNotEmpty()) {
                try {
                    val jsonObject = JSONObject(response)
                    if (jsonObject.has("status")
                        && jsonObject.getString("status").equals(
                            "success",
                            ignoreCase = true,
                        )
                    ) {
                        // With SI params the VPA must also support auto pay
                        if (jsonObject.has("isVPAValid")
                            && PaymentModeBuilder.paymentParams?.siParams != null
                            && jsonObject.has("isAutoPayVPAValid")
                            && jsonObject.getInt("isVPAValid") == 1
                        ) {
                            // For example isVPAValid 1 with isAutoPayVPAValid 0 fails with the
                            // auto pay message.
                            if (jsonObject.getInt("isAutoPayVPAValid") == 1) {
                                apiResponse.isStatus = true
                                // A literal "null" string is treated like a missing name.
                                if (jsonObject.has("payerAccountName") && !jsonObject.getString("payerAccountName")
                                        .equals("null", ignoreCase = true)
                                ) {
                                    apiResponse.successMessage = jsonObject.optString("payerAccountName")
                                } else {
                                    apiResponse.successMessage = ""
                                }
                            } else {
                                errorMsg = "Auto Pay is not supported on this VPA"
                                apiResponse.isStatus = false
                                apiResponse.errorMessage = errorMsg
                            }
                        } else if (jsonObject.has("isVPAValid") && jsonObject.getInt("isVPAValid") == 1) {
                            apiResponse.isStatus = true
                            if (jsonObject.has("payerAccountName") && !jsonObject.getString("payerAccountName")
                                    .equals("null", ignoreCase = true)
                            ) {
                                apiResponse.successMessage = jsonObject.optString("payerAccountName")
                            } else {
                                apiResponse.successMessage = ""
                            }
                        } else {
                            apiResponse.isStatus = false
                            apiResponse.errorMessage = errorMsg
                        }
                    } else {
                        apiResponse.isStatus = false
                        apiResponse.errorMessage = errorMsg
                    }
                } catch (e: JSONException) {
                    apiResponse.isStatus = false
                    apiResponse.errorMessage = errorMsg
                }
            } else {
                apiResponse.isStatus = false
                apiResponse.errorMessage = errorMsg
            }
            // If verifyListener is null, the built response is dropped.
            paymentHandler.verifyListener?.eligibilityDetails(apiResponse)
        }
    }
}
