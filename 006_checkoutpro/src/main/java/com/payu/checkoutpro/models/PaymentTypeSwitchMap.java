/*
 * Builds a lookup from PaymentType ordinal to a fixed case index from 1 to 11, so switch
 * statements elsewhere can branch on a stable int instead of the enum's declaration order.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.PaymentType;

public abstract class PaymentTypeSwitchMap {
    // Maps each PaymentType ordinal to its case index in switch statements.
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;

    static {
        // Sized to all enum constants; any type not assigned below keeps 0, which matches none of
        // the indexes 1 to 11, for example a new PaymentType added later.
        int[] caseIndexes = new int[PaymentType.values().length];
        caseIndexes[PaymentType.NB.ordinal()] = 1;
        caseIndexes[PaymentType.UPI_INTENT.ordinal()] = 2;
        caseIndexes[PaymentType.NEFTRTGS.ordinal()] = 3;
        caseIndexes[PaymentType.WALLET.ordinal()] = 4;
        caseIndexes[PaymentType.CARD.ordinal()] = 5;
        caseIndexes[PaymentType.UPI.ordinal()] = 6;
        caseIndexes[PaymentType.EMI.ordinal()] = 7;
        caseIndexes[PaymentType.SODEXO.ordinal()] = 8;
        caseIndexes[PaymentType.CLOSED_LOOP_WALLET.ordinal()] = 9;
        caseIndexes[PaymentType.BNPL.ordinal()] = 10;
        caseIndexes[PaymentType.OPEN_LOOP_WALLET.ordinal()] = 11;
        $SwitchMap$com$payu$base$models$PaymentType = caseIndexes;
    }
}
