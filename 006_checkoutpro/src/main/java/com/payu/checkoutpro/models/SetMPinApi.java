/*
 * Sets a wallet MPIN through V2ApiTask's setMPin call and hands the parsed outcome to a Kotlin
 * callback. prepareRequest wraps the mobile number, a timestamp and a client transaction id in a
 * send-OTP request. It nests that with the OTP, device ID, new MPIN and action, and posts the JSON
 * with the wallet identifier and ibibo code as headers. onApiResponse logs a timed analytics
 * event, then builds a SetMPinResponse from the response JSON, or passes null when there is none.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.OlwAPIResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.SetMPinResponse;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.Olw.SendOtpRequest;
import com.payu.india.Model.Olw.SetMPinRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class SetMPinApi extends BaseHashApi implements V2ApiResponseListener {
    public final String otp;
    public final String deviceId;
    public final String newMpin;
    public final String mobileNumber;
    public final String action;
    public final String walletIdentifier;
    public final String ibiboCode;
    /**
     * Receives the SetMPinResponse, or null when no response JSON came back; it is invoked only
     * after the analytics event has been logged.
     */
    public final Function1 callback;

    public SetMPinApi(String otp, String deviceId, String newMpin, String mobileNumber, String action,
            String walletIdentifier, String ibiboCode, PaymentParams paymentParams, PayUPaymentParams payUPaymentParams,
            Function1 callback) {
        super(payUPaymentParams, paymentParams);
        this.otp = otp;
        this.deviceId = deviceId;
        this.newMpin = newMpin;
        this.mobileNumber = mobileNumber;
        this.action = action;
        this.walletIdentifier = walletIdentifier;
        this.ibiboCode = ibiboCode;
        this.callback = callback;
    }

    @Override
    public final String getHashName() {
        return "setMPin";
    }

    @Override
    public final void prepareRequest() {
        // Setting the inherited start time here lets onApiResponse report event_time as
        // milliseconds elapsed from this point.
        this.requestStartTime = System.currentTimeMillis();
        // The request time is a 14-character yyyyMMddHHmmss string in US locale, and the client
        // transaction id is the current epoch milliseconds. The mobile number gets a "91" prefix,
        // so a 10-digit number becomes 12 digits.
        SendOtpRequest sendOtpRequest = new SendOtpRequest.Builder()
                .setRequestDateTime(new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date()))
                .setClientTxnId(String.valueOf(System.currentTimeMillis()))
                .setCustomerMobile("91" + mobileNumber)
                .build();
        SetMPinRequest mPinRequestV2 = new SetMPinRequest.Builder()
                .setSendOtpRequest(sendOtpRequest)
                .setOtp(otp)
                .setDeviceId(deviceId)
                .setNewMpin(newMpin)
                .setAction(action)
                .build();

        V2ApiTask v2ApiTask = new V2ApiTask(paymentParams.getKey(), payuConfig);
        String json = mPinRequestV2.getJson();
        // The wallet identifier and ibibo code travel as request headers, not in the JSON body.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("walletIdentifier", walletIdentifier);
        headers.put("ibiboCode", ibiboCode);
        v2ApiTask.v2ApiCall(json, "setMPin", headers, this, this);
    }

    @Override
    public final void onApiResponse(Object result) {
        // The result is cast to ApiResponse, so any other non-null type fails here with a
        // ClassCastException.
        ApiResponse apiResponse = (ApiResponse) result;
        long timeDiff = System.currentTimeMillis() - requestStartTime;
        // org.json reports failures as checked exceptions; they are passed on unchecked
        try {
            // Only status 200 counts as success. The analytics context is null, so both success
            // and failure events go to the context-free log list.
            if (apiResponse != null && apiResponse.getStatus() == 200) {
                String request = payuConfig.getData();
                JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                        "CP_API: setMPin", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                resultJson.put("event_time", timeDiff);
                JSONObject valueJson = new JSONObject();
                valueJson.put("request", request);
                resultJson.put("event_value", valueJson.toString());
                resultJson.put("event_type", EventType.Info);
                resultJson.put("status", EventStatus.Success);
                resultJson.put("event_severity", EventSeverity.Low);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
            } else {
                // With no response object, String.valueOf turns the null into the text "null",
                // which is logged as the event value.
                String message = String.valueOf(
                        apiResponse != null ? (JSONObject) apiResponse.getPayuResponse() : null);
                Number statusCode;
                if (apiResponse != null) {
                    statusCode = apiResponse.getStatus();
                } else {
                    statusCode = null;
                }
                JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                        "CP_API: setMPin", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                resultJson.put("event_time", timeDiff);
                resultJson.put("event_value", message);
                resultJson.put("event_type", EventType.Error);
                resultJson.put("status", EventStatus.Failure);
                // The code is left out only when there is no response object at all.
                if (statusCode != null) {
                    resultJson.put("code", statusCode.intValue());
                }
                resultJson.put("event_severity", EventSeverity.High);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }

        // The callback payload depends only on whether response JSON exists, not on the analytics
        // branch above. A JSONException there rethrows before the callback runs.
        if ((apiResponse != null ? (JSONObject) apiResponse.getPayuResponse() : null) != null) {
            JSONObject response = (JSONObject) apiResponse.getPayuResponse();
            OlwAPIResponse walletResponse;
            // optString and optLong return "" and 0 for missing keys, so a 200 response lacking
            // fields still yields an OlwAPIResponse with empty values.
            if (apiResponse.getStatus() == 200) {
                String responseMessage = response.optString("responseMessage");
                String responseCode = response.optString("responseCode");
                long messageCode = response.optLong("messageCode");
                String responseDateTime = response.optString("responseDateTime");
                String clientTxnId = response.optString("clientTxnId");
                String token = response.optString("token");
                walletResponse = new OlwAPIResponse(responseMessage, responseCode, messageCode, responseDateTime,
                        clientTxnId, token);
            } else {
                String errorMessage = response.optString("errorMessage");
                String errorCodes = response.optString("issueCode");
                String token = response.optString("token");
                // An error body without errorMessage, for example one carrying only an issueCode,
                // gets a generic message, so the caller has non-empty text to show.
                if (errorMessage.isEmpty()) {
                    errorMessage = "Something went wrong, please try again";
                }
                walletResponse = new OlwAPIResponse(errorMessage, errorCodes, null, null, null, token);
            }
            // These fields are read for both outcomes, so an error response still carries its
            // device ID, token and expiry times when present.
            String mpinExpiryTime = response.optString("mpinExpiryTime");
            String responseDeviceId = response.optString("deviceId");
            String tokenExpiryTime = response.optString("tokenExpiryTime");
            String tokenId = response.optString("token");

            callback.invoke(new SetMPinResponse(walletResponse, responseDeviceId, tokenId, tokenExpiryTime,
                    mpinExpiryTime));
        } else {
            // A null ApiResponse or a missing response JSON gives the callback null rather than an
            // error object.
            callback.invoke(null);
        }
    }
}
