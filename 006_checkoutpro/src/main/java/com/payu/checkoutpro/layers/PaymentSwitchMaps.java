/*
 * Holds lookup tables that turn GlobalVaultAPIsCommand and PaymentType ordinals into small case
 * numbers for switch statements. The tables are filled once, when the class is first loaded.
 */
package com.payu.checkoutpro.layers;

import com.payu.base.models.GlobalVaultAPIsCommand;
import com.payu.base.models.PaymentType;

public abstract class PaymentSwitchMaps {
    public static final int[] $SwitchMap$com$payu$base$models$GlobalVaultAPIsCommand;
    public static final int[] $SwitchMap$com$payu$base$models$PaymentType;

    static {
        // Each array has one slot per enum constant. Constants that are not assigned keep 0, which
        // a switch over these numbers sends to its default branch.
        int[] commandMapping = new int[GlobalVaultAPIsCommand.values().length];
        commandMapping[GlobalVaultAPIsCommand.SEND_OTP.ordinal()] = 1;
        commandMapping[GlobalVaultAPIsCommand.RESEND_OTP.ordinal()] = 2;
        commandMapping[GlobalVaultAPIsCommand.VERIFY_OTP.ordinal()] = 3;
        $SwitchMap$com$payu$base$models$GlobalVaultAPIsCommand = commandMapping;
        int[] paymentTypeMapping = new int[PaymentType.values().length];
        // For example, WALLET maps to 1 and SODEXO maps to 6. Any other PaymentType stays 0.
        paymentTypeMapping[PaymentType.WALLET.ordinal()] = 1;
        paymentTypeMapping[PaymentType.UPI.ordinal()] = 2;
        paymentTypeMapping[PaymentType.EMI.ordinal()] = 3;
        paymentTypeMapping[PaymentType.BNPL.ordinal()] = 4;
        paymentTypeMapping[PaymentType.UPI_INTENT.ordinal()] = 5;
        paymentTypeMapping[PaymentType.SODEXO.ordinal()] = 6;
        $SwitchMap$com$payu$base$models$PaymentType = paymentTypeMapping;
    }
}
