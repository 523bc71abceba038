/*
 * Gets a signature for a request whose subclass names the hash and builds the request in
 * prepareRequest. generateSignature takes a signing string and puts it in a new hash builder on
 * the shared CheckoutUtils2 state. It then registers this request under its hash name, records the
 * start time, logs an analytics event and passes the hash details to the shared checkout listener.
 * onHashGenerated forwards a result map to the completion listener that generateSignature stored,
 * so generateSignature must run first for anything to be forwarded.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.factory.PayUHashBuilder;
import com.payu.checkoutpro.listeners.HashCompletionCallback;
import com.payu.checkoutpro.utils.CheckoutUtils2;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventType;
import com.payu.checkoutpro.utils.WrapperHashListener;
import com.payu.india.Interfaces.HashCompletionListener;
import com.payu.india.Interfaces.HashGenerationListener;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.listeners.PayUCheckoutProListener;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseHashApi extends PaymentRequestBase implements HashGenerationListener, HashCompletionCallback {
    /**
     * Kept as Object; generateSignature casts it to PayUPaymentParams once a signing string is
     * present, so a subclass passing another type fails there with ClassCastException.
     */
    public final Object payUParams;
    /**
     * Set by generateSignature even when no signing string is present; while it is null,
     * onHashGenerated forwards nothing.
     */
    public HashCompletionListener completionListener;
    public abstract void prepareRequest();

    // For tracking request start time and measuring processing time
    public long requestStartTime;
    
    public abstract String getHashName();

    public BaseHashApi(Object payUParams, PaymentParams paymentParams) {
        super(paymentParams);
        this.payUParams = payUParams;
    }

    /**
     * Stores the signing string in a new hash builder, registers this request
     * and asks the checkout listener to generate the hash.
     * 
     * @param hashResponse Map containing the signing string
     * @param listener Callback listener for hash completion
     */
    public final void generateSignature(HashMap hashResponse, final HashCompletionListener listener) {
        this.completionListener = listener;
        // Extract signing string from the response
        final String signingString = hashResponse != null ?
                (String) hashResponse.get("signing_string") : null;
        
        // Set up hash builder with the signing string
        if (signingString != null) {
            PayUHashBuilder newHashFactory = new PayUHashBuilder((PayUPaymentParams) payUParams);
            // Replaces the shared CheckoutUtils2.hashFactory, so the last request to call this owns
            // it.
            CheckoutUtils2.hashFactory = newHashFactory;
            newHashFactory.hashValue = signingString;
        }
        
        // If the map is null or has no "signing_string" entry, no request is registered, logged or
        // sent; only the listener has been stored.
        if (signingString != null) {
            // Keyed by hash name, so a second request with the same name replaces the first in the
            // pending map.
            CheckoutUtils2.pendingHashRequests.put(getHashName(), this);
            final PayUHashBuilder hashBuilder = CheckoutUtils2.hashFactory;
            HashMap<String, String> hashDetails;
            if (hashBuilder != null) {
                hashDetails = new HashMap<>();
                // hashValue was just set to the signing string, so hashString normally carries
                // that string; String.valueOf turns a null value into the text "null".
                hashDetails.put("hashString", String.valueOf(hashBuilder.hashValue));
                hashDetails.put("hashName", getHashName());
            } else {
                hashDetails = new HashMap<>();
            }

            // The empty map from the else branch becomes an empty string in the logged event.
            String hashString = hashDetails.get("hashString") != null ? hashDetails.get("hashString") : "";

            // Start time per hash name; a repeat request with the same name overwrites it as well.
            CheckoutUtils2.hashRequestTimes.put(getHashName(), System.currentTimeMillis());
            JSONObject hashReqObj = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                    StringUtils.concat("CP_HASH:", getHashName()),
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper", "3.1.0");

            try {
                JSONObject hashJson = new JSONObject();
                hashJson.put("hashString", hashString);
                hashReqObj.put("event_value", hashJson.toString());
                hashReqObj.put("event_type", EventType.Info);
                hashReqObj.put("event_severity", EventSeverity.Low);
            } catch (JSONException e) {
                // A JSON failure is rethrown unchecked, which ends the call before any hash is
                // requested.
                throw new RuntimeException(e);
            }
            AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(hashReqObj);

            final PayUCheckoutProListener checkoutProListener = CheckoutUtils2.checkoutProListener;

            // Without a registered checkout listener, the request stays registered and logged but
            // no hash is requested.
            if (checkoutProListener != null) {
                checkoutProListener.generateHash(hashDetails, new WrapperHashListener(this));
            }
        }
    }

    @Override
    public final void onHashGenerated(HashMap map) {
        // Forwards only when the value under this request's hash name is non-empty, e.g.
        // {"validate_offer_details": ""} is dropped without a callback; a null map throws
        // NullPointerException.
        if (!TextUtils.isEmpty((CharSequence) map.get(getHashName())) && completionListener != null) {
            completionListener.onSignatureGenerated(map);
        }
    }
}
