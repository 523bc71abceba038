/*
 * prepareRequest builds a QuickPayRequest from the params and extraParams, records a start time,
 * and calls V2ApiTask with this object as the listener. onQuickPayResponse first stores the
 * response and callback in PaymentModeBuilder's static fields. It then stops unless
 * PaymentModeBuilder.isLoaded is set, and otherwise logs the outcome and either dispatches the
 * options or runs the fallback. That static state is shared with PaymentModeBuilder, so a later
 * response overwrites an earlier one.
 */
package com.payu.checkoutpro.models;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.checkoutpro.utils.PaymentModeBuilder;
import com.payu.india.Interfaces.GlobalVaultListener;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches quick-pay options. A successful status goes to PaymentModeBuilder, and any other status
 * is logged and handed to QuickOptionsErrorHandler.
 */
public final class QuickPayUseCase extends BaseHashApi implements GlobalVaultListener {
    public final String tag;
    public final Context context;
    public final Function1 callback;
    /**
     * The amount and user credentials are read from this field, while the txn id and key are read
     * from the inherited paymentParams.
     */
    public final PaymentParams paymentParams5;
    /**
     * The request reads "mobileNumber", "userToken" and "deviceId" from this map as Strings. A
     * missing key gives null, and a non-String value throws ClassCastException.
     */
    public final HashMap extraParams;
    public V2ApiTask apiTask;

    public QuickPayUseCase(Activity context, PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, HashMap extraParams, Function1 callback) {
        super(payUPaymentParams, paymentParams);
        tag = QuickPayUseCase.class.getSimpleName();
        this.context = context;
        this.paymentParams5 = paymentParams;
        this.extraParams = extraParams;
        this.callback = callback;
    }

    @Override
    public final void prepareRequest() {
        Log.d(tag, " callApi");
        // parseDouble throws on an amount that is null or not numeric. The request id appends the
        // current millis to the txn id, so "T1" and 5000 give "T15000".
        QuickPayRequest quickPayRequest = new QuickPayRequest.Builder()
                .setAmount(Double.parseDouble(paymentParams5.getAmount()))
                .setPhone((String) extraParams.get("mobileNumber"))
                .setUserToken((String) extraParams.get("userToken"))
                .setRequestId(paymentParams.getTxnId() + System.currentTimeMillis())
                .setRequestType("quickpay")
                .setDeviceId((String) extraParams.get("deviceId"))
                .setUserCredential(paymentParams5.getUserCredentials())
                .build();
        // Taken before the task starts so that onQuickPayResponse can measure the whole call.
        super.requestStartTime = System.currentTimeMillis();
        apiTask = new V2ApiTask(paymentParams.getKey(), payuConfig);
        apiTask.getQuickPayOptions(quickPayRequest, this, this);
    }

    @Override
    public final String getHashName() {
        return "quickPayEvent";
    }

    public final void onQuickPayResponse(PayuResponse payuResponse) {
        QuickOptionsErrorHandler fallbackListener;
        long timeForReqRes = System.currentTimeMillis() - super.requestStartTime;
        Log.d(this.tag, "payuResponse test "+payuResponse);
        // Both static fields are written before the isLoaded check, so they are updated even when
        // this method returns early.
        PaymentModeBuilder.fallbackResponse = payuResponse;
        PaymentModeBuilder.callback = this.callback;
        fallbackListener = new QuickOptionsErrorHandler(this, payuResponse);
        // When isLoaded is false, nothing is logged, and neither the dispatch nor the fallback
        // runs from this call.
        if (!PaymentModeBuilder.isLoaded) {
            return;
        }
        try {
            PostData responseStatus = payuResponse.getResponseStatus();
            // The status is compared to "SUCCESS" ignoring case. A null status object or status
            // counts as failure.
            if (StringsKt.equals(responseStatus != null ? responseStatus.getStatus() : null, "SUCCESS", true)) {
                String apiRequestData = payuConfig.getData();
                JSONObject apiLog = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, "CP_API: quickPayEvent", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                apiLog.put("event_time", timeForReqRes);
                JSONObject apiRequestDataJson = new JSONObject();
                apiRequestDataJson.put("request", apiRequestData);
                apiLog.put("event_value", apiRequestDataJson.toString());
                apiLog.put("event_type", EventType.Info);
                apiLog.put("status", EventStatus.Success);
                apiLog.put("event_severity", EventSeverity.Low);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(apiLog);
                // Saved and recommended options are dispatched only after the success log has been
                // appended.
                PaymentModeBuilder.dispatchQuickOptions(context, payuResponse.getSavedOption(), payuResponse.getRecommendedOptions(), callback);
                return;
            }

        String apiStatus = null;
        // Without a response status, the event_value and code keys are left out of the error log.
        if (responseStatus != null) {
            apiStatus = responseStatus.getResult();
        }


        Number eventCode = null;
        if (responseStatus != null) {
            Integer apiErrorCode=responseStatus.getCode();
            eventCode = apiErrorCode;
        }

            JSONObject errorLog = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, "CP_API: quickPayEvent", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
            errorLog.put("event_time", timeForReqRes);
            if (apiStatus != null) {
                errorLog.put("event_value", apiStatus);
            }
            errorLog.put("event_type", EventType.Error);
            errorLog.put("status", EventStatus.Failure);
            if (eventCode != null) {
                errorLog.put("code", eventCode.intValue());
            }
            errorLog.put("event_severity", EventSeverity.High);
            AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(errorLog);
            // The fallback runs only after the failure log is recorded. A JSON error before this
            // point rethrows, so the fallback is skipped.
            fallbackListener.invoke();
        } catch (JSONException e) {
            // org.json declares a checked exception on put; it is passed on unchecked
            throw new RuntimeException(e);
        }
        }
    }
