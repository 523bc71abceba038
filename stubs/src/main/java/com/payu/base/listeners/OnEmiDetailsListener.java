// Stand-in for the core library's OnEmiDetailsListener: receives the EMI options the customer is eligible for.
package com.payu.base.listeners;

import com.payu.base.models.PaymentOption;

import java.util.ArrayList;

public interface OnEmiDetailsListener extends BaseApiListener {

    default void emiDetailsReceived(ArrayList<PaymentOption> emiOptions) {
    }
}
