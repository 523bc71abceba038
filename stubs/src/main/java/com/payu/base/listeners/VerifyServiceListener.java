// Stand-in for the core library's VerifyServiceListener: receives whether a payment option is usable for this customer.
package com.payu.base.listeners;

import com.payu.base.models.ApiResponse;

public interface VerifyServiceListener {

    default void eligibilityDetails(ApiResponse apiResponse) {
    }
}
