// Stand-in for the core library's EligibleBinsForEMIApiListener: receives the answer of an EMI eligible-bins request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface EligibleBinsForEMIApiListener {
    default void onEligibleBinsForEMIApiResponse(PayuResponse payuResponse) {
    }
}
