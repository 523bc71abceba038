/*
 * Turns Ola Money payment-initialisation callbacks into eligibility results for the host
 * EligibilityRequest's verifyListener. The listener is read at callback time and skipped when
 * null. Success reports status true with an empty success message, and failure reports status
 * false with a fixed message.
 */
package com.payu.checkoutpro.models;

import com.payu.base.listeners.VerifyServiceListener;
import com.payu.base.models.ApiResponse;
import com.payu.olamoney.callbacks.OlaMoneyCallback;

public final class OlaMoneyCallbackAdapter implements OlaMoneyCallback {
    public final EligibilityRequest host;

    public OlaMoneyCallbackAdapter(EligibilityRequest host) {
        this.host = host;
    }

    public final void onPaymentInitialisationSuccess() {
        ApiResponse result = new ApiResponse();
        result.setStatus(Boolean.TRUE);
        result.setSuccessMessage("");
        VerifyServiceListener verifyListener = host.verifyListener;
        if (verifyListener != null) {
            verifyListener.eligibilityDetails(result);
        }
    }

    /**
     * The code and reason are not passed on, so every failure shows the same message.
     */
    public final void onPaymentInitialisationFailure(int code, String reason) {
        ApiResponse result = new ApiResponse();
        result.setStatus(Boolean.FALSE);
        result.setErrorMessage("No Ola Money account found with this number");
        VerifyServiceListener verifyListener = host.verifyListener;
        if (verifyListener != null) {
            verifyListener.eligibilityDetails(result);
        }
    }

}
