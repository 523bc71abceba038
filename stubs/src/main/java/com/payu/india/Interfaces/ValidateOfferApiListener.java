// Stand-in for the core library's ValidateOfferApiListener: receives the answer of a validate-offer request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface ValidateOfferApiListener {
    default void onValiDateOfferResponse(PayuResponse payuResponse) {
    }
}
