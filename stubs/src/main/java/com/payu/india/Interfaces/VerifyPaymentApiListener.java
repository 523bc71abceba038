// Stand-in for the core library's VerifyPaymentApiListener: receives the answer of a payment verification request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface VerifyPaymentApiListener {
    default void onVerifyPaymentResponse(PayuResponse payuResponse) {
    }
}
