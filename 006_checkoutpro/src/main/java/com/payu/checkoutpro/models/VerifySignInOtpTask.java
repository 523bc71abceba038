/*
 * Verifies a sign-in OTP for a mobile number and reports the outcome to an OnGVQuickPayListener.
 * prepareRequest reads the otp, mobileNumber and uuid from requestParams, records the start time
 * and hands the request to V2ApiTask with itself as listener. onQuickPayResponse times the call
 * and logs one analytics event, success or failure. It then passes the result string to onSuccess
 * or an ErrorResponse to onError. On success it also stores the number as the logged-in phone
 * number in paymentParams, which a failure leaves untouched.
 */
package com.payu.checkoutpro.models;

import android.util.Log;

import com.payu.base.listeners.OnGVQuickPayListener;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.india.Interfaces.GlobalVaultListener;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class VerifySignInOtpTask extends BaseHashApi implements GlobalVaultListener {
    /**
     * Expected to map "otp", "mobileNumber" and "uuid" to Strings; missing keys become null in the
     * request and a non-String value throws ClassCastException.
     */
    public final HashMap requestParams;
    public final String tag;
    public final OnGVQuickPayListener callback;
    public VerifySignInOtpTask(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, HashMap requestParams, OnGVQuickPayListener onGVQuickPayListener) {
        super(payUPaymentParams, paymentParams);
        this.requestParams = requestParams;
        // Fixed log tag, unlike the class-name tag in SendSignInOtpTask.
        tag = "QuickPayVerifyOTPObject";
        this.callback = onGVQuickPayListener;
    }

    @Override
    public final String getHashName() {
        return "verify_sign_in_otp";
    }

    @Override
    public final void prepareRequest() {
        Log.d(this.tag, " callApi");
        GlobalVaultVerifyOTPRequest otpRequest = new GlobalVaultVerifyOTPRequest.Builder()
                .setOtp((String)this.requestParams.get("otp"))
                .setMobileNumber((String)this.requestParams.get("mobileNumber"))
                .setUuid((String)this.requestParams.get("uuid"))
                .build();
        // Must precede the call; onQuickPayResponse subtracts this value to get event_time.
        this.requestStartTime = System.currentTimeMillis();
        V2ApiTask v2ApiTask = new V2ApiTask(this.paymentParams.getKey(), this.payuConfig);
        // This task fills both listener parameters, so the response returns to onQuickPayResponse
        // below.
        v2ApiTask.globalVaultVerifyOTP(otpRequest, this, this);
    }

    public final void onQuickPayResponse(PayuResponse payuResponse) {
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds, e.g. start 2000 and end 2600 give 600.
        long eventTime = endTime - this.requestStartTime;
        Log.d(this.tag, "payuResponse map " + payuResponse);
        try {
            PostData responseStatus = payuResponse.getResponseStatus();
            String status = responseStatus != null ? responseStatus.getStatus() : null;
            // A missing status or null status string compares false, so only a status equal to
            // "SUCCESS" ignoring case counts as verified.
            boolean isSuccess = StringsKt.equals(status, "SUCCESS", true);
            if (isSuccess) {
                String jsonProperties = this.payuConfig.getData();
                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, StringUtils.concat("CP_API: ", "verify_sign_in_otp"), "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", eventTime);
                JSONObject eventValueRequest = new JSONObject();
                // The event value is the config data under the key "request", stored as a JSON
                // string rather than a nested object.
                eventValueRequest.put("request", jsonProperties);
                analyticsJson.put("event_value", eventValueRequest.toString());
                analyticsJson.put("event_type", EventType.Info);
                analyticsJson.put("status", EventStatus.Success);
                analyticsJson.put("event_severity", EventSeverity.Low);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
                // Safe to dereference: the success test already proved the status non-null.
                callback.onSuccess(payuResponse.getResponseStatus().getResult());
                // Runs after onSuccess returns, so the listener's success handler still sees the
                // previous logged-in number; an exception thrown by onSuccess skips this update.
                this.paymentParams.setLoggedInPhoneNumber((String)this.requestParams.get("mobileNumber"));
            } else {
                String result;
                // Each status field is null-guarded so a response without a status still produces
                // a failure event and an error callback.
                if (responseStatus != null) {
                    result = responseStatus.getResult();
                } else {
                    result = null;
                }
                Number code;
                if (responseStatus != null) {
                    code = responseStatus.getCode();
                } else {
                    code = null;
                }
                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, StringUtils.concat("CP_API: ", "verify_sign_in_otp"), "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", eventTime);
                // Optional fields are skipped when null, so the logged event omits event_value and
                // code for a status-less response.
                if (result != null) {
                    analyticsJson.put("event_value", result);
                }
                analyticsJson.put("event_type", EventType.Error);
                analyticsJson.put("status", EventStatus.Failure);
                if (code != null) {
                    analyticsJson.put("code", code.intValue());
                }
                analyticsJson.put("event_severity", EventSeverity.High);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
                // Error message and code are copied from the status result and code; with no
                // status both remain null.
                ErrorResponse errResponse = new ErrorResponse();
                String errorMessage;
                if (responseStatus != null) {
                    errorMessage = responseStatus.getResult();
                } else {
                    errorMessage = null;
                }

                errResponse.setErrorMessage(errorMessage);
                Integer errorCode;
                if (responseStatus != null) {
                    errorCode = responseStatus.getCode();
                } else {
                    errorCode = null;
                }

                errResponse.setErrorCode(errorCode);
                this.callback.onError(errResponse);
            }
        } catch (JSONException e) {
            // org.json declares a checked exception on put; it is passed on unchecked
            throw new RuntimeException(e);
        }
    }
}
