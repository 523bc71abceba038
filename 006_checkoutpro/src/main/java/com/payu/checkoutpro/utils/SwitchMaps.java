/*
 * Builds the ordinal-to-case tables that switch statements over several enums index at run time. A
 * switch reads table[value.ordinal()] rather than the ordinal itself, so reordering an enum does
 * not change its case numbers. Each array is sized by its enum's values() count. Listed constants
 * get case numbers from 1 upward, and any other constant stays 0, which selects the default
 * branch. All tables are filled once, when the class is first loaded, and nothing here writes them
 * again.
 */
package com.payu.checkoutpro.utils;

import com.payu.assetprovider.enums.DrawableType;
import com.payu.base.models.EmiType;
import com.payu.base.models.PayUBeneficiaryAccountType;
import com.payu.base.models.PayUBeneficiaryVerificationMode;
import com.payu.base.models.PayUBillingCycle;
import com.payu.base.models.PaymentType;
import com.payu.base.models.PayuBillingLimit;
import com.payu.base.models.PayuBillingRule;

// Maps enum ordinals to case indexes for switch statements
public abstract class SwitchMaps {
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;
    public static final int[] $SwitchMap$com$payu$base$models$EmiType;
    public static final int[] $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType;
    public static final int[] $SwitchMap$com$payu$base$models$PayUBeneficiaryVerificationMode;
    public static final int[] $SwitchMap$com$payu$base$models$PayuBillingLimit;
    public static final int[] $SwitchMap$com$payu$base$models$PayuBillingRule;
    public static final int[] $SwitchMap$com$payu$assetprovider$enums$DrawableType;

    static {
        // For example, EMI maps to case 2 and NEFTRTGS to case 8, while CLOSED_LOOP_WALLET is not
        // listed, so it reads as 0 and falls to the default branch.
        int[] paymentTypes = new int[PaymentType.values().length];
        paymentTypes[PaymentType.CARD.ordinal()] = 1;
        paymentTypes[PaymentType.EMI.ordinal()] = 2;
        paymentTypes[PaymentType.WALLET.ordinal()] = 3;
        paymentTypes[PaymentType.BNPL.ordinal()] = 4;
        paymentTypes[PaymentType.NB.ordinal()] = 5;
        paymentTypes[PaymentType.L1_OPTION.ordinal()] = 6;
        paymentTypes[PaymentType.UPI.ordinal()] = 7;
        paymentTypes[PaymentType.NEFTRTGS.ordinal()] = 8;
        // The table is assigned to its final field only after every entry is set, so readers never
        // see it partly filled.
        $SwitchMap$com$payu$base$models$PaymentType = paymentTypes;
        // EMI types CC, DC and CARD_LESS map to cases 1, 2 and 3.
        int[] emiTypes = new int[EmiType.values().length];
        emiTypes[EmiType.CC.ordinal()] = 1;
        emiTypes[EmiType.DC.ordinal()] = 2;
        emiTypes[EmiType.CARD_LESS.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$EmiType = emiTypes;
        // Beneficiary account types: CURRENT is case 1 and SAVINGS is case 2.
        int[] accountTypes = new int[PayUBeneficiaryAccountType.values().length];
        accountTypes[PayUBeneficiaryAccountType.CURRENT.ordinal()] = 1;
        accountTypes[PayUBeneficiaryAccountType.SAVINGS.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PayUBeneficiaryAccountType = accountTypes;
        int[] verificationModes = new int[PayUBeneficiaryVerificationMode.values().length];
        verificationModes[PayUBeneficiaryVerificationMode.NET_BANKING.ordinal()] = 1;
        verificationModes[PayUBeneficiaryVerificationMode.DEBIT_CARD.ordinal()] = 2;
        verificationModes[PayUBeneficiaryVerificationMode.AADHAAR.ordinal()] = 3;
        int[] billingCycles = new int[PayUBillingCycle.values().length];
        billingCycles[PayUBillingCycle.ADHOC.ordinal()] = 1;
        billingCycles[PayUBillingCycle.DAILY.ordinal()] = 2;
        billingCycles[PayUBillingCycle.MONTHLY.ordinal()] = 3;
        billingCycles[PayUBillingCycle.ONCE.ordinal()] = 4;
        billingCycles[PayUBillingCycle.WEEKLY.ordinal()] = 5;
        billingCycles[PayUBillingCycle.YEARLY.ordinal()] = 6;
        $SwitchMap$com$payu$base$models$PayUBeneficiaryVerificationMode = billingCycles;
        // Billing limits ON, BEFORE and AFTER map to cases 1 to 3.
        int[] billingLimits = new int[PayuBillingLimit.values().length];
        billingLimits[PayuBillingLimit.ON.ordinal()] = 1;
        billingLimits[PayuBillingLimit.BEFORE.ordinal()] = 2;
        billingLimits[PayuBillingLimit.AFTER.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$PayuBillingLimit = billingLimits;
        // Billing rules EXACT and MAX map to cases 1 and 2.
        int[] billingRules = new int[PayuBillingRule.values().length];
        billingRules[PayuBillingRule.EXACT.ordinal()] = 1;
        billingRules[PayuBillingRule.MAX.ordinal()] = 2;
        $SwitchMap$com$payu$base$models$PayuBillingRule = billingRules;
        // Drawable types PictureDrawable and Bitmap map to cases 1 and 2; any other DrawableType
        // constant reads as 0.
        int[] drawableTypes = new int[DrawableType.values().length];
        drawableTypes[DrawableType.PictureDrawable.ordinal()] = 1;
        drawableTypes[DrawableType.Bitmap.ordinal()] = 2;
        $SwitchMap$com$payu$assetprovider$enums$DrawableType = drawableTypes;
    }
}
