// Stand-in for the core library's GlobalVaultListener: receives the answer of a quick-pay or sign-in OTP request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface GlobalVaultListener {
    default void onQuickPayResponse(PayuResponse payuResponse) {
    }
}
