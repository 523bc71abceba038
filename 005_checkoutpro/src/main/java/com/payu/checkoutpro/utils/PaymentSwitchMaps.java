/*
 * Each table maps an enum constant's ordinal to a small case number starting at 1, so a switch can
 * branch on a fixed int. Constants a table does not list keep Java's default 0, which none of the
 * numbered cases use. Every table is filled once, in the static initializer, when the class first
 * loads. The arrays are public and writable, so any write to one changes the results for every
 * switch that reads it.
 */
package com.payu.checkoutpro.utils;

import com.payu.base.models.PayUBeneficiaryAccountType;
import com.payu.base.models.PayUBillingCycle;
import com.payu.base.models.PaymentState;
import com.payu.base.models.PaymentType;

// Ordinal lookup tables used by switch statements over the payment enums.
public final class PaymentSwitchMaps {
    /**
     * Sizing by values().length makes every ordinal of the enum a valid index. Only this table is
     * allocated in its declaration; the static block allocates all the others before filling them.
     */
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType = new int[PaymentType.values().length];
    /**
     * The trailing $ signs only tell apart separate tables over the same enum. Each table numbers
     * its own subset independently: WALLET maps to 5 in the first table but to 1 in this one.
     */
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentState;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentState$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentState$$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$$$;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$$$$;
    public static final int[] $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType;
    public static final int[] $SwitchMap$com$payu$base$models$PayUBillingCycle;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType$$$$$$;

    static {
        // Example: reading this table at CARD.ordinal() gives 2, while UPI_INTENT is not listed
        // here and gives 0. Every constant named below must exist at run time; if one is missing,
        // the initializer fails and the class cannot load.
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.L1_OPTION.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.CARD.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.UPI.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.NB.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.WALLET.ordinal()] = 5;
        $SwitchMap$com$payu$base$models$PaymentType[PaymentType.EMI.ordinal()] = 6;
        $SwitchMap$com$payu$base$models$PaymentType$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$[PaymentType.WALLET.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$[PaymentType.NB.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType$[PaymentType.L1_OPTION.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PaymentType$[PaymentType.CARD.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PaymentType$[PaymentType.UPI.ordinal()] = 5;
        $SwitchMap$com$payu$base$models$PaymentType$$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$$[PaymentType.WALLET.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$[PaymentType.UPI.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType$$$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$$$[PaymentType.UPI.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$$[PaymentType.WALLET.ordinal()] = 2;
        // Each of the three PaymentState tables lists a single constant. A lookup therefore
        // returns 1 only for that constant (PHONE, VPA or NBFORM) and 0 for everything else, which
        // is a simple two-way test.
        $SwitchMap$com$payu$base$models$PaymentState = new int[PaymentState.values().length];
        $SwitchMap$com$payu$base$models$PaymentState[PaymentState.PHONE.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentState$ = new int[PaymentState.values().length];
        $SwitchMap$com$payu$base$models$PaymentState$[PaymentState.VPA.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentState$$ = new int[PaymentState.values().length];
        $SwitchMap$com$payu$base$models$PaymentState$$[PaymentState.NBFORM.ordinal()] = 1;
        // This table and the next both map NB to 1, but the next one also numbers four further
        // payment types.
        $SwitchMap$com$payu$base$models$PaymentType$$$$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$$$$[PaymentType.NB.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$$$$$[PaymentType.NB.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$[PaymentType.WALLET.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$[PaymentType.UPI.ordinal()] = 3;
        // UPI_INTENT appears in no other table.
        $SwitchMap$com$payu$base$models$PaymentType$$$$$[PaymentType.UPI_INTENT.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$[PaymentType.EMI.ordinal()] = 5;
        $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType = new int[PayUBeneficiaryAccountType.values().length];
        $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType[PayUBeneficiaryAccountType.CURRENT.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType[PayUBeneficiaryAccountType.SAVINGS.ordinal()] = 2;
        // All six billing cycles are numbered 1 to 6 in alphabetical order of their names.
        $SwitchMap$com$payu$base$models$PayUBillingCycle = new int[PayUBillingCycle.values().length];
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.ADHOC.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.DAILY.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.MONTHLY.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.ONCE.ordinal()] = 4;
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.WEEKLY.ordinal()] = 5;
        $SwitchMap$com$payu$base$models$PayUBillingCycle[PayUBillingCycle.YEARLY.ordinal()] = 6;
        // The last table numbers NB, CARD and UPI as 1 to 3. Every other payment type gives 0.
        $SwitchMap$com$payu$base$models$PaymentType$$$$$$ = new int[PaymentType.values().length];
        $SwitchMap$com$payu$base$models$PaymentType$$$$$$[PaymentType.NB.ordinal()] = 1;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$$[PaymentType.CARD.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PaymentType$$$$$$[PaymentType.UPI.ordinal()] = 3;
    }
}
