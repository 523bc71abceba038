/*
 * Sends an OTP request to the "sendOtp" V2 API, with the wallet identifier and ibibo code carried
 * as headers. It then turns the reply into an OlwAPIResponse for the callback. prepareRequest
 * builds the JSON body and starts a V2ApiTask with this object as the listener. onApiResponse
 * reads either the success fields or the error fields, depending on the HTTP status.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.OlwAPIResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.Olw.SendOtpRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class SendOtpUseCase extends BaseHashApi implements V2ApiResponseListener {
    public final String walletIdentifier;
    public final String ibiboCode;
    public final String mobileNumber;
    /**
     * Receives an OlwAPIResponse, or null when there is no response or no payload.
     */
    public final Function1 callback;

    public SendOtpUseCase(String walletIdentifier, String ibiboCode, String mobileNumber, PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, Function1 callback) {
        super(payUPaymentParams, paymentParams);
        this.walletIdentifier = walletIdentifier;
        this.ibiboCode = ibiboCode;
        this.mobileNumber = mobileNumber;
        this.callback = callback;
    }

    @Override
    public final String getHashName() {
        return "sendOtp";
    }

    @Override
    public final void prepareRequest() {
        // The request time is formatted yyyyMMddHHmmss with ASCII digits, and the client txn
        // id is the current epoch millis. "91" is prefixed to the mobile number, so "12345"
        // becomes "9112345".
        SendOtpRequest sendOtpRequest = new SendOtpRequest.Builder()
                .setRequestDateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()))
                .setClientTxnId(String.valueOf(System.currentTimeMillis()))
                .setCustomerMobile("91" + mobileNumber)
                .build();

        // A new task is made on every call, using the merchant key and the inherited payuConfig.
        V2ApiTask apiTask = new V2ApiTask(paymentParams.getKey(), payuConfig);
        String requestJson = sendOtpRequest.getJson();
        // The two wallet values go in headers, not in the JSON body built above.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("walletIdentifier", this.walletIdentifier);
        headers.put("ibiboCode", this.ibiboCode);
        // The API name passed here matches getHashName.
        apiTask.v2ApiCall(requestJson, "sendOtp", headers, this, this);
    }

    public final void onApiResponse(Object apiResponse) {
        String responseMessage;

        OlwAPIResponse sendOtpResponse;
        // A non-null argument that is not an ApiResponse throws ClassCastException at this cast.
        if (apiResponse == null || ((ApiResponse)apiResponse).getPayuResponse() == null  ) {
            this.callback.invoke(null);
            return;
        }

            JSONObject responseJson = (JSONObject)((ApiResponse)apiResponse).getPayuResponse();
            // Only status 200 counts as success. Every other status, including other 2xx codes,
            // takes the error branch.
            if (((ApiResponse)apiResponse).getStatus() == 200) {


                String responseCode = responseJson.optString("responseCode");
                // optLong gives 0 and optString gives an empty string when a field is absent, so a
                // partial reply still builds a response.
                long messageCode = responseJson.optLong("messageCode");
                String responseDateTime = responseJson.optString("responseDateTime");
                String clientTxnId = responseJson.optString("clientTxnId");
                String token = responseJson.optString("token");

                // The arguments are the message, response code, message code, response time,
                // client txn id and token, in that order.
                sendOtpResponse = new   OlwAPIResponse(responseJson.optString("responseMessage"), responseCode, messageCode, responseDateTime, clientTxnId, token);

            } else {
                // Error replies put the text in "errorMessage" and the code in "issueCode".
                responseMessage = responseJson.optString("errorMessage");
                String code = responseJson.optString("issueCode");
                String token = responseJson.optString("token");
                // optString yields an empty string, not null, when the field is missing
                if (responseMessage == null || responseMessage.isEmpty()) {
                    (responseMessage) = "Something went wrong, please try again";

                }

                // An error response carries only the message, the issue code and the token. The
                // message code, response time and client txn id are null.
                sendOtpResponse = new   OlwAPIResponse(responseMessage, code, null, null, null, token);

            }

        this.callback.invoke(sendOtpResponse);
    }
}
