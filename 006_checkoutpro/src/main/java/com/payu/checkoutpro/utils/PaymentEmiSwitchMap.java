/*
 * Builds two ordinal-to-case tables for switch statements. Eight payment types, from L1_OPTION to
 * BNPL, get cases 1 to 8, and the EMI types CC, DC and CARD_LESS get cases 1 to 3.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.EmiType;
import com.payu.base.models.PaymentType;

// Maps enum ordinals to case indexes for switch statements
public abstract class PaymentEmiSwitchMap {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;
    public static final int[] $SwitchMap$com$payu$base$models$EmiType;

    static {
        // Each table is sized by its enum's values() count, so every ordinal is a valid index.
        // Unlisted constants stay 0, which the switch treats as its default branch.
        int[] paymentTypes = new int[PaymentType.values().length];
        paymentTypes[PaymentType.L1_OPTION.ordinal()] = 1;
        paymentTypes[PaymentType.CARD.ordinal()] = 2;
        paymentTypes[PaymentType.UPI.ordinal()] = 3;
        paymentTypes[PaymentType.NB.ordinal()] = 4;
        paymentTypes[PaymentType.WALLET.ordinal()] = 5;
        paymentTypes[PaymentType.EMI.ordinal()] = 6;
        paymentTypes[PaymentType.NEFTRTGS.ordinal()] = 7;
        paymentTypes[PaymentType.BNPL.ordinal()] = 8;
        $SwitchMap$com$payu$base$models$PaymentType = paymentTypes;
        int[] emiTypes = new int[EmiType.values().length];
        emiTypes[EmiType.CC.ordinal()] = 1;
        emiTypes[EmiType.DC.ordinal()] = 2;
        emiTypes[EmiType.CARD_LESS.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$EmiType = emiTypes;
    }
}
