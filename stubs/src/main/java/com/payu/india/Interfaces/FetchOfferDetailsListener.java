// Stand-in for the core library's FetchOfferDetailsListener: receives the answer of a fetch-offers request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface FetchOfferDetailsListener {
    default void onFetchOfferDetailsResponse(PayuResponse payuResponse) {
    }
}
