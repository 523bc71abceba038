/*
 * Builds a lookup table from PaymentType ordinals to switch case indexes: CARD, NB, UPI, BNPL,
 * WALLET and UPI_INTENT get cases 1 to 6, and any other payment type keeps the default 0.
 */
package com.payu.checkoutpro.reConverter;

import com.payu.base.models.PaymentType;

// Maps enum ordinals to case indexes for switch statements
public abstract class PaymentTypeSwitchMap {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;

    static {
        int[] paymentTypes = new int[PaymentType.values().length];
        paymentTypes[PaymentType.CARD.ordinal()] = 1;
        paymentTypes[PaymentType.NB.ordinal()] = 2;
        paymentTypes[PaymentType.UPI.ordinal()] = 3;
        paymentTypes[PaymentType.BNPL.ordinal()] = 4;
        paymentTypes[PaymentType.WALLET.ordinal()] = 5;
        paymentTypes[PaymentType.UPI_INTENT.ordinal()] = 6;
        $SwitchMap$com$payu$base$models$PaymentType = paymentTypes;
    }
}
