/*
 * Receives a generated hash map for a checkout hash request and rejects it if the map, or any
 * value in it, is null or empty. Otherwise it hands the map to the callback waiting in
 * CheckoutUtils2.pendingHashRequests. The constructor captures the request, the activity and the
 * merchant listener. onHashGenerated reads the request's start time from
 * CheckoutUtils2.hashRequestTimes, and both outcomes go through logHashEvent as a
 * CP_HASH_GENERATED analytics event. Failures go to the merchant listener's onError and leave the
 * pending entry in place; success removes it.
 */
package com.payu.checkoutpro.utils;

import android.app.Activity;
import android.content.Context;

import com.payu.base.models.ErrorResponse;
import com.payu.checkoutpro.listeners.HashCompletionCallback;
import com.payu.checkoutpro.models.HashApiRequest;
import com.payu.checkoutpro.models.StringUtils;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.payu.ui.model.utils.AnalyticsHandler;
import com.payu.ui.model.utils.AnalyticsUtils;
import com.payu.ui.model.utils.CPCallbackType;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class CheckoutHashListener implements PayUHashGenerationListener {
    public final HashApiRequest checkoutModel;
    public final Context context;
    public final PayUCheckoutProListener payUListener;

    public CheckoutHashListener(HashApiRequest checkoutModel, Activity activity, PayUCheckoutProListener cpListener) {
        this.checkoutModel = checkoutModel;
        this.context = activity;
        this.payUListener = cpListener;
    }

    @Override
    public void onHashGenerated(HashMap hashMap) {
        String key = "";
        // Measures elapsed time since the start recorded under the command. If no start was
        // recorded, 0 is subtracted, so the value is the raw current epoch time in milliseconds.
        long timeTaken = System.currentTimeMillis() - (CheckoutUtils2.hashRequestTimes.get(checkoutModel.getCommand()) != null ? CheckoutUtils2.hashRequestTimes.get(checkoutModel.getCommand()).longValue() : 0L);
        // An empty map counts as a missing hash: log a high-severity error, log an Error callback
        // event and report the error to the merchant listener.
        if (hashMap.isEmpty()) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(checkoutModel.getCommand() + " Hash cannot be null or empty");
            logHashEvent("failure {message: " + checkoutModel.getCommand() + " Hash cannot be null or empty" + "}", EventType.Error, EventStatus.Failure, EventSeverity.High, timeTaken);
            AnalyticsUtils.INSTANCE.logCPCallbackEventKibana(this.context, CPCallbackType.Error);
            this.payUListener.onError(errorResponse);
            return;
        }
        Set<Map.Entry<String, String>> entries = hashMap.entrySet();
        Iterator iterator = entries.iterator();
        boolean isEmptyHash;
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            // key is overwritten on each pass, so after the loop it holds the last entry's key,
            // and that key selects the pending callback below.
            key = (String) next.getKey();
            CharSequence value = (CharSequence) next.getValue();
            isEmptyHash = value == null || value.length() == 0;
            if (isEmptyHash) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(checkoutModel.getCommand() + " Hash cannot be null or empty");
                logHashEvent("failure {message: " + checkoutModel.getCommand() + " Hash cannot be null or empty" + "}", EventType.Error, EventStatus.Failure, EventSeverity.High, timeTaken);
                AnalyticsUtils.INSTANCE.logCPCallbackEventKibana(this.context, CPCallbackType.Error);
                this.payUListener.onError(errorResponse);
                return;
            }
        }
        JSONObject generatedHash = new JSONObject();
        try {
            // Only the hash for this request's command goes into the success log; other entries in
            // the map still reach the callback.
            generatedHash.put("generatedHash", (String) hashMap.get(this.checkoutModel.getCommand()));
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        logHashEvent(generatedHash.toString(), EventType.Info, EventStatus.Success, EventSeverity.Low, timeTaken);
        // The callback receives the whole map. Its entry is removed whether or not one was found,
        // so a repeated delivery for the same key finds nothing.
        HashCompletionCallback hashCompletionCallback = CheckoutUtils2.pendingHashRequests.get(key);
        if (hashCompletionCallback != null) {
            hashCompletionCallback.onHashGenerated(hashMap);
        }
        CheckoutUtils2.pendingHashRequests.remove(key);
    }

    // Sends a CP_HASH_GENERATED analytics event for the requested hash
    private void logHashEvent(String eventValue, EventType eventType, EventStatus status, EventSeverity severity, long timeTaken) {
        Context context = this.context;
        JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(context,
                StringUtils.concat("CP_HASH_GENERATED:", checkoutModel.getCommand()), "com.payu.checkoutpro",
                "PayUCheckoutProWrapper", "3.1.0");
        try {
            analyticsJson.put("event_value", eventValue);
            analyticsJson.put("event_time", timeTaken);
            analyticsJson.put("event_type", eventType);
            analyticsJson.put("status", status);
            analyticsJson.put("event_severity", severity);
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        // With a context the event goes straight to Kibana logging; without one it is queued in
        // the analytics log list instead.
        if (context == null) {
            AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
        } else {
            AnalyticsHandler.INSTANCE.logKibanaData(context, analyticsJson);
        }
    }
}
