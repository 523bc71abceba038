/*
 * Supplies a fixed list of code strings through one shared instance whose method builds the array.
 * Callers reach it as EmiCodes.instance.getEmiCodes().
 */
package com.payu.checkoutpro.utils;

import org.jetbrains.annotations.NotNull;

public final class EmiCodes {
    /**
     * Single eagerly created instance, made when the class loads; the class has no state, so
     * sharing it is harmless.
     */
    @NotNull
    public static final EmiCodes instance = new EmiCodes();

    @NotNull
    public final String[] getEmiCodes() {
        // A new array is built on every call, so a caller that changes or sorts its copy does not
        // affect later calls. The cost is one allocation per call.
        return new String[] {
            "EMAMEX12", "EMIAMEX3", "EMIAMEX6", "EMIAMEX9", "EMIA12", "EMIA18", "EMIA24", "EMIA3", "EMIA6", "EMIA9",
            "BOBCC03", "BOBCC06", "BOBCC09", "BOBCC12", "BOBCC18", "BOBCC24", "EMI012", "EMI018", "EMI024", "EMI03",
            "EMI06", "EMI09", "EMI", "EMI12", "EMI18", "EMI24", "EMI36", "EMI6", "EMI9", "EMIHS03", "EMIHS06",
            "EMIHS09", "EMIHS12", "EMIHS18", "EMIHS24", "EMIIC12", "EMIIC18", "EMIIC24", "EMIIC3", "EMIIC6", "EMIIC9",
            "EMIIND12", "EMIIND18", "EMIIND24", "EMIIND3", "EMIIND36", "EMIIND6", "EMIIND9", "EMIK12", "EMIK18",
            "EMIK24", "EMIK3", "EMIK6", "EMIK9", "EMIRBL12", "EMIRBL18", "EMIRBL24", "EMIRBL3", "EMIRBL6",
            "EMIRBL9", "SBI03", "SBI06", "SBI09", "SBI12", "EMISCB12", "EMISCB18", "EMISCB24", "EMISCB3",
            "EMISCB6", "EMISCB9", "EMIY03", "EMIY06", "EMIY09", "EMIY12", "EMIY18", "EMIY24"
        };
    }
}
