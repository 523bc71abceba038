/*
 * Base for requests that run once a hash is ready. The final onHashGenerated callback passes the
 * received map, unchanged, to the subclass's executeWithHash, which builds and sends the call.
 */
package com.payu.checkoutpro.models;

import com.payu.checkoutpro.listeners.HashCompletionCallback;
import com.payu.paymentparamhelper.PaymentParams;

import java.util.HashMap;

public abstract class HashApiRequest extends PaymentRequestBase implements HashCompletionCallback {
    public HashApiRequest(PaymentParams paymentParams) {
        super(paymentParams);
    }

    public abstract void executeWithHash(HashMap<String, String> hashMap);

    public abstract String getCommand();

    @Override
    public final void onHashGenerated(HashMap hashMap) {
        executeWithHash(hashMap);
    }
}
