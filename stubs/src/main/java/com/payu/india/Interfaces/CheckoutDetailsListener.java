// Stand-in for the core library's CheckoutDetailsListener: receives the answer of a checkout-details request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface CheckoutDetailsListener {
    void onCheckoutDetailsResponse(PayuResponse payuResponse);
}
