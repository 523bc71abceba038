// Stand-in for the core library's OnValidateOfferListener: receives the result of validating the selected offers.
package com.payu.base.listeners;

import com.payu.base.models.SelectedOfferInfo;

public interface OnValidateOfferListener {

    default void onValidateOfferResponse(SelectedOfferInfo selectedOfferInfo) {
    }
}
