package com.payu.checkoutpro.reConverter;

import com.payu.base.models.CardType;

// Maps enum ordinals to case indexes for switch statements
public abstract class CardTypeSwitchMap {
    /**
     * Indexed by CardType ordinal: CC gives 1 and DC gives 2. Any other constant stays 0.
     */
    public static final int[] $SwitchMap$com$payu$base$models$CardType;

    static {
        int[] cardTypes = new int[CardType.values().length];
        cardTypes[CardType.CC.ordinal()] = 1;
        cardTypes[CardType.DC.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$CardType = cardTypes;
    }
}
