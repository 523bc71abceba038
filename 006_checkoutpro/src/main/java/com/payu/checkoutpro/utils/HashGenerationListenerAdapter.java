/*
 * Wraps an OTP-assist hash listener so it can be passed where the checkout UI's listener type is
 * expected. The map is handed on as the same object, and otpListener is used without a null check.
 */
package com.payu.checkoutpro.utils;

import com.payu.ui.model.listeners.PayUHashGenerationListener;

import java.util.HashMap;

// Forwards hashes generated for the checkout UI to the OTP assist listener
public final class HashGenerationListenerAdapter implements PayUHashGenerationListener {

    public final com.payu.otpassist.listeners.PayUHashGenerationListener otpListener;

    public HashGenerationListenerAdapter(com.payu.otpassist.listeners.PayUHashGenerationListener otpListener) {
        this.otpListener = otpListener;
    }

    @Override
    public void onHashGenerated(HashMap<String, String> hashMap) {
        otpListener.onHashGenerated(hashMap);
    }
}
