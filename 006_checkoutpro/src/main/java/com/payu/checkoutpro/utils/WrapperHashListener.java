/*
 * Validates a generated hash map for a wrapper hash request identified by its hash name. When
 * every value is present, it passes the map to the callback waiting in
 * CheckoutUtils2.pendingHashRequests. Elapsed time is measured from the start stored in
 * CheckoutUtils2.hashRequestTimes, and each outcome is recorded through logHashEvent as a
 * CP_HASH_GENERATED analytics event. Errors go to the shared CheckoutUtils2.checkoutProListener
 * instead of a listener held by this object, and the pending entry is removed only on success.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.ErrorResponse;
import com.payu.checkoutpro.listeners.HashCompletionCallback;
import com.payu.checkoutpro.models.BaseHashApi;
import com.payu.checkoutpro.models.StringUtils;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.listeners.PayUHashGenerationListener;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class WrapperHashListener implements PayUHashGenerationListener {
    public final BaseHashApi wrapperModel;

    public WrapperHashListener(BaseHashApi wrapperModel) {
        this.wrapperModel = wrapperModel;
    }

    @Override
    public void onHashGenerated(HashMap hashMap) {
        String key = "";
        // If no start time was stored, 0 is subtracted, giving the raw current epoch milliseconds
        // instead of a duration.
        long timeTaken = System.currentTimeMillis() - (CheckoutUtils2.hashRequestTimes.get(wrapperModel.getHashName()) != null ? CheckoutUtils2.hashRequestTimes.get(wrapperModel.getHashName()).longValue() : 0L);
        if (hashMap.isEmpty()) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(wrapperModel.getHashName() + " Hash cannot be null or empty");
            logHashEvent("failure {message: " + wrapperModel.getHashName() + " Hash cannot be null or empty" + "}", EventType.Error, EventStatus.Failure, EventSeverity.High, timeTaken);
            // The shared listener may be null, in which case the error is logged but reaches no
            // one.
            PayUCheckoutProListener payUCheckoutProListener = CheckoutUtils2.checkoutProListener;
            if (payUCheckoutProListener != null) {
                payUCheckoutProListener.onError(errorResponse);
            }
            return;
        }
        Set<Map.Entry<String, String>> entries = hashMap.entrySet();
        Iterator iterator = entries.iterator();
        boolean isEmptyHash;
        while (iterator.hasNext()) {
            Map.Entry next = (Map.Entry) iterator.next();
            // After the loop, key names the last entry iterated, and that key, not the hash name,
            // selects the pending callback.
            key = (String) next.getKey();
            CharSequence value = (CharSequence) next.getValue();
            isEmptyHash = value == null || value.length() == 0;
            if (isEmptyHash) {
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(wrapperModel.getHashName() + " Hash cannot be null or empty");
                logHashEvent("failure {message: " + wrapperModel.getHashName() + " Hash cannot be null or empty" + "}", EventType.Error, EventStatus.Failure, EventSeverity.High, timeTaken);
                PayUCheckoutProListener payUCheckoutProListener = CheckoutUtils2.checkoutProListener;
                if (payUCheckoutProListener != null) {
                    payUCheckoutProListener.onError(errorResponse);
                }
                return;
            }
        }
        JSONObject generatedHash = new JSONObject();
        try {
            // Only the hash stored under this request's hash name is logged.
            generatedHash.put("generatedHash", (String) hashMap.get(wrapperModel.getHashName()));
        } catch (JSONException exception) {
            throw new RuntimeException(exception);
        }
        logHashEvent(generatedHash.toString(), EventType.Info, EventStatus.Success, EventSeverity.Low, timeTaken);
        // The callback gets the full map. The entry is then removed even if none was registered,
        // so a later delivery under the same key is ignored.
        HashCompletionCallback hashCompletionCallback = CheckoutUtils2.pendingHashRequests.get(key);
        if (hashCompletionCallback != null) {
            hashCompletionCallback.onHashGenerated(hashMap);
        }
        CheckoutUtils2.pendingHashRequests.remove(key);
    }

    // Records a CP_HASH_GENERATED analytics event without a context
    private void logHashEvent(String eventValue, EventType eventType, EventStatus status, EventSeverity severity, long timeTaken) {
        // The event is built with a null context and always queued through
        // addLogInLogListWithoutContext rather than sent to Kibana directly.
        JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                StringUtils.concat("CP_HASH_GENERATED:", wrapperModel.getHashName()), "com.payu.checkoutpro",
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
        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
    }
}
