/*
 * Asks the server to send a sign-in OTP to a mobile number and reports the outcome to an
 * OnGVQuickPayListener. prepareRequest builds the request from requestParams, records the start
 * time and passes itself to V2ApiTask as listener. onQuickPayResponse then times the call and logs
 * one analytics event, success or failure. It then hands the result string to onSuccess or an
 * ErrorResponse to onError. prepareRequest must run before the response arrives, since the elapsed
 * time is computed from the start time it stores.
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
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SendSignInOtpTask extends BaseHashApi implements GlobalVaultListener {
    /**
     * Must map "mobileNumber" to a String; a missing key gives null to the builder, and a value of
     * another type throws ClassCastException at the cast.
     */
    public final HashMap requestParams;
    public final String tag;
    public final OnGVQuickPayListener callback;

    public SendSignInOtpTask(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, HashMap requestParams, OnGVQuickPayListener onGVQuickPayListener) {
        super(payUPaymentParams, paymentParams);
        this.requestParams = requestParams;
        tag = SendSignInOtpTask.class.getSimpleName();
        this.callback = onGVQuickPayListener;
    }

    @Override
    public final String getHashName() {
        // Returned as this task's hash name and reused as the analytics event suffix.
        return "send_sign_in_otp";
    }

    @Override
    public final void prepareRequest() {
        Log.d(this.tag, " callApi");
        GlobalVaultOTPRequest otpRequest = new GlobalVaultOTPRequest.Builder().setMobileNumber((String)this.requestParams.get("mobileNumber")).build();
        // Set just before the call so event_time covers the request round trip; if unset, the
        // elapsed time would be measured from whatever value the field already holds.
        this.requestStartTime = System.currentTimeMillis();
        V2ApiTask v2ApiTask = new V2ApiTask(this.paymentParams.getKey(), this.payuConfig);
        // This task fills both listener parameters, so the response is delivered to
        // onQuickPayResponse.
        v2ApiTask.globalVaultSendOTP(otpRequest, this, this);
    }

    public final void onQuickPayResponse(PayuResponse payuResponse) {
        long endTime = System.currentTimeMillis();
        // Elapsed milliseconds, e.g. start 1000 and end 1350 give 350.
        long eventTime = endTime - this.requestStartTime;
        Log.d(this.tag, "payuResponse map " + payuResponse);
        try {
            PostData responseStatus = payuResponse.getResponseStatus();
            String status = responseStatus != null ? responseStatus.getStatus() : null;
            // Case-insensitive and null-tolerant: "success" counts, while a missing status or null
            // status string goes to the failure branch.
            boolean isSuccess = StringsKt.equals(status, "SUCCESS", true);
            if (isSuccess) {
                String jsonProperties = this.payuConfig.getData();
                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, StringUtils.concat("CP_API: ", "send_sign_in_otp"), "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", eventTime);
                JSONObject eventValueRequest = new JSONObject();
                // On success the event value is the config data wrapped as a JSON string with the
                // single key "request".
                eventValueRequest.put("request", jsonProperties);
                analyticsJson.put("event_value", eventValueRequest.toString());
                analyticsJson.put("event_type", EventType.Info);
                analyticsJson.put("status", EventStatus.Success);
                analyticsJson.put("event_severity", EventSeverity.Low);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
                // The status is non-null here because success required it, so re-reading it cannot
                // throw.
                callback.onSuccess(payuResponse.getResponseStatus().getResult());
            } else {
                String result;
                // Every read from the status is null-guarded so a response without a status still
                // yields a failure event and an error callback.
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
                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, StringUtils.concat("CP_API: ", "send_sign_in_otp"), "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", eventTime);
                // event_value and code are added only when present, so a missing status logs only
                // time, type, status and severity.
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
                // Message and code mirror the status result and code; both stay null when the
                // response had no status.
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
