// Stand-in for the core library's EmiCalculationListener: receives the EMI plans worked out for an amount.
package com.payu.base.listeners;

import com.payu.base.models.calculateEmi.EmiDetails;

import java.util.ArrayList;

public interface EmiCalculationListener {

    default void onEmiCalculated(ArrayList<EmiDetails> emiDetailsList) {
    }
}
