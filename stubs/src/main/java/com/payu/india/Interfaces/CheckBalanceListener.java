// Stand-in for the core library's CheckBalanceListener: receives the answer of a balance check.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface CheckBalanceListener {
    default void onCheckBalanceResponse(PayuResponse payuResponse) {
    }
}
