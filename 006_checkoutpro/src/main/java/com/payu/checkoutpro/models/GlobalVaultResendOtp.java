/*
 * Asks the global vault service to resend a sign-in OTP and reports the outcome to an
 * OnGVQuickPayListener. prepareRequest records requestStartTime in the base class before sending
 * through V2ApiTask, and onQuickPayResponse uses it to time an analytics event. A status equal to
 * "SUCCESS", ignoring case, logs an Info event and passes the result string to onSuccess. Any
 * other status logs an Error event and hands an ErrorResponse to onError.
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

public final class GlobalVaultResendOtp extends BaseHashApi implements GlobalVaultListener {
    /**
     * Supplies the mobile number for the request body and is also passed whole to
     * globalVaultResendOTP.
     */
    public final HashMap<String, String> params;
    public final String TAG;
    public final OnGVQuickPayListener listener;

    public GlobalVaultResendOtp(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams,
            HashMap<String, String> params, OnGVQuickPayListener listener) {
        super(payUPaymentParams, paymentParams);
        this.params = params;
        // Set per instance to the simple class name "GlobalVaultResendOtp" and used only for debug
        // logging.
        TAG = GlobalVaultResendOtp.class.getSimpleName();
        this.listener = listener;
    }

    @Override
    public final String getHashName() {
        return "resend_sign_in_otp";
    }

    @Override
    public final void prepareRequest() {
        Log.d(TAG, " callApi");
        GlobalVaultOTPRequest globalVaultOTPRequest = new GlobalVaultOTPRequest.Builder()
                .setMobileNumber(params.get("mobileNumber"))
                .build();

        // Must be set before the call starts, since onQuickPayResponse subtracts it; a start of
        // 5000 and a reply at 5420 give an event_time of 420.
        super.requestStartTime = System.currentTimeMillis();

        new V2ApiTask(paymentParams.getKey(), payuConfig)
                .globalVaultResendOTP(globalVaultOTPRequest, params, this, this);
    }

    public final void onQuickPayResponse(PayuResponse payuResponse) {
        long elapsedTime = System.currentTimeMillis() - super.requestStartTime;
        Log.d(TAG, "payuResponse map " + payuResponse);
        try {
            PostData responseStatus = payuResponse.getResponseStatus();
            // The comparison ignores case, so "success" also matches, and a missing status
            // compares as null and takes the error branch.
            if (StringsKt.equals(
                    responseStatus != null ? responseStatus.getStatus() : null,
                    "SUCCESS",
                    true)) {
                // The logged request is payuConfig data wrapped as {"request": ...} and stored as
                // a string.
                String requestData = payuConfig.getData();
                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                        StringUtils.concat("CP_API: ", "resend_sign_in_otp"), "com.payu.checkoutpro",
                        "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", elapsedTime);
                JSONObject eventValue = new JSONObject();
                eventValue.put("request", requestData);
                analyticsJson.put("event_value", eventValue.toString());
                analyticsJson.put("event_type", EventType.Info);
                analyticsJson.put("status", EventStatus.Success);
                analyticsJson.put("event_severity", EventSeverity.Low);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
                // The status cannot be null here, because a null status never equals "SUCCESS".
                listener.onSuccess(payuResponse.getResponseStatus().getResult());
            } else {
                String result = responseStatus != null ? responseStatus.getResult() : null;
                Integer code = responseStatus != null ? responseStatus.getCode() : null;

                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                        StringUtils.concat("CP_API: ", "resend_sign_in_otp"), "com.payu.checkoutpro",
                        "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", elapsedTime);
                // event_value and code are added only when the server sent them, so a missing
                // status logs neither.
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

                ErrorResponse errorResponse = new ErrorResponse();
                // With no status, both the message and the code reach onError as null.
                errorResponse.setErrorMessage(responseStatus != null ? responseStatus.getResult() : null);
                errorResponse.setErrorCode(responseStatus != null ? responseStatus.getCode() : null);

                listener.onError(errorResponse);
            }
        } catch (JSONException e) {
            // A JSONException from building the analytics event is rethrown unchecked, so the
            // listener call after it in that branch does not run.
            throw new RuntimeException(e);
        }
    }
}
