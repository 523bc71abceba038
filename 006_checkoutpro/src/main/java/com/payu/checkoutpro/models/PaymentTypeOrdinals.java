/*
 * Holds a static table, filled once when the class loads, that a switch over PaymentType indexes
 * by ordinal.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.PaymentType;

// Maps PaymentType ordinals to switch case indices.
public abstract class PaymentTypeOrdinals {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;

    static {
        // The four listed types get 1 to 4, and every other PaymentType keeps the default 0, so it
        // matches no case.
        int[] mapping = new int[PaymentType.values().length];
        mapping[PaymentType.WALLET.ordinal()] = 1;
        mapping[PaymentType.UPI.ordinal()] = 2;
        mapping[PaymentType.EMI.ordinal()] = 3;
        mapping[PaymentType.BNPL.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PaymentType = mapping;
    }
}
