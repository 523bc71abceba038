/*
 * Builds the switch table for PaymentType: CARD, EMI, WALLET and CLOSED_LOOP_WALLET map to cases 1
 * to 4, and every other payment type stays 0, the default branch.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.PaymentType;

// Maps enum ordinals to case indexes for switch statements
public abstract class WalletPaymentTypeSwitchMap {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;

    static {
        int[] paymentTypes = new int[PaymentType.values().length];
        paymentTypes[PaymentType.CARD.ordinal()] = 1;
        paymentTypes[PaymentType.EMI.ordinal()] = 2;
        paymentTypes[PaymentType.WALLET.ordinal()] = 3;
        paymentTypes[PaymentType.CLOSED_LOOP_WALLET.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PaymentType = paymentTypes;
    }
}
