// Stand-in for the core library's ConfigApiListener: receives the answer of an SDK configuration request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface ConfigApiListener {
    default void onConfigApiResponse(PayuResponse payuResponse) {
    }
}
