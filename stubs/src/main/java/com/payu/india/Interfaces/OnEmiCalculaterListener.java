// Stand-in for the core library's OnEmiCalculaterListener: receives the answer of an EMI calculation request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface OnEmiCalculaterListener {
    default void onEmiCalculatorResponse(PayuResponse payuResponse) {
    }
}
