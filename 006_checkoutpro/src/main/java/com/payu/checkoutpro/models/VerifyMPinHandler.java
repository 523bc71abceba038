/*
 * Verifies a wallet MPIN with a V2 API call and passes the outcome to a callback as an
 * OlwAPIResponse. prepareRequest puts a SendOtpRequest holding a timestamp, a millisecond client
 * id and the prefixed mobile number inside a VerifyMPinRequest with the MPIN and device id. It
 * sends the request JSON with walletIdentifier and ibiboCode as hash parameters. onApiResponse
 * reads success fields on HTTP 200 and error fields with a fallback message otherwise, and calls
 * the callback with null when the response or its payload is missing.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.OlwAPIResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.Olw.SendOtpRequest;
import com.payu.india.Model.Olw.VerifyMPinRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import org.json.JSONObject;

public final class VerifyMPinHandler extends BaseHashApi implements V2ApiResponseListener {
    /**
     * Shared by the API call and getHashName, so the hash name and the request name always agree.
     */
    private static final String HASH_NAME = "verifyMapin";

    public final String deviceId;
    public final String mpin;
    public final String walletIdentifier;
    public final String ibiboCode;
    public final String mobileNumber;
    /**
     * Raw Function1, invoked once per onApiResponse call with an OlwAPIResponse or null.
     */
    public final Function1 callback;

    public VerifyMPinHandler(String deviceId, String mpin, String walletIdentifier, String ibiboCode,
            String mobileNumber, PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, Function1 callback) {
        super(payUPaymentParams, paymentParams);
        this.deviceId = deviceId;
        this.mpin = mpin;
        this.walletIdentifier = walletIdentifier;
        this.ibiboCode = ibiboCode;
        this.mobileNumber = mobileNumber;
        this.callback = callback;
    }

    @Override
    public final void prepareRequest() {
        // Fourteen digits from year to second, formatted with ASCII digits.
        String currentDateTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());

        SendOtpRequest sendOTPRequest = new SendOtpRequest.Builder()
                .setRequestDateTime(currentDateTime)
                .setClientTxnId(String.valueOf(System.currentTimeMillis()))
                .setCustomerMobile("91" + mobileNumber)
                .build();
        VerifyMPinRequest verifyMPinRequest = new VerifyMPinRequest.Builder()
                .setSendOtpRequest(sendOTPRequest)
                .setMPin(mpin)
                .setDeviceId(deviceId)
                .build();

        // These two values go to v2ApiCall as hash parameters and are not part of the request
        // JSON.
        HashMap<String, String> hashParams = new HashMap<>();
        hashParams.put("walletIdentifier", walletIdentifier);
        hashParams.put("ibiboCode", ibiboCode);

        new V2ApiTask(paymentParams.getKey(), payuConfig).v2ApiCall(
                verifyMPinRequest.getJson(),
                HASH_NAME,
                hashParams,
                this,
                this);
    }

    @Override
    public final String getHashName() {
        return HASH_NAME;
    }

    public final void onApiResponse(Object apiResponse) {
        ApiResponse response = (ApiResponse) apiResponse;
        if (response != null && response.getPayuResponse() != null) {
            // The payload is expected to be a JSONObject, and only status 200 counts as success;
            // every other status, including other 2xx codes, takes the error branch.
            JSONObject payuResponse = (JSONObject) response.getPayuResponse();
            OlwAPIResponse verifyMPinResponse;
            if (response.getStatus() == 200) {
                // optString gives "" and optLong gives 0 for a missing key, so absent fields
                // arrive empty rather than null.
                verifyMPinResponse = new OlwAPIResponse(
                        payuResponse.optString("responseMessage"),
                        payuResponse.optString("responseCode"),
                        payuResponse.optLong("messageCode"),
                        payuResponse.optString("responseDateTime"),
                        payuResponse.optString("clientTxnId"),
                        payuResponse.optString("token"));
            } else {
                String errorMessage = payuResponse.optString("errorMessage");
                String issueCode = payuResponse.optString("issueCode");
                String token = payuResponse.optString("token");
                // A missing "errorMessage" key gives an empty string, which triggers this fallback
                // text.
                if (errorMessage == null || errorMessage.isEmpty()) {
                    errorMessage = "Something went wrong, please try again";
                }
                // Error results leave messageCode, responseDateTime and clientTxnId null but keep
                // the token.
                verifyMPinResponse = new OlwAPIResponse(
                        errorMessage,
                        issueCode,
                        null,
                        null,
                        null,
                        token);
            }

            callback.invoke(verifyMPinResponse);
        } else {
            callback.invoke(null);
        }
    }

}
