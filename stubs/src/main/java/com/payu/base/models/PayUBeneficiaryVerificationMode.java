// Stand-in for the core library's PayUBeneficiaryVerificationMode: how a beneficiary account is verified.
package com.payu.base.models;

public enum PayUBeneficiaryVerificationMode {
    NET_BANKING("netbanking"),
    DEBIT_CARD("debitcard"),
    AADHAAR("aadhaar");

    private final String paymentApiParam;

    PayUBeneficiaryVerificationMode(String paymentApiParam) {
        this.paymentApiParam = paymentApiParam;
    }

    public String getPaymentApiParam() {
        return paymentApiParam;
    }

    /** Matches the constant name or its payment API value, ignoring case; null when neither matches. */
    public static PayUBeneficiaryVerificationMode typeFrom(String value) {
        if (value == null) {
            return null;
        }
        String wanted = value.trim();
        for (PayUBeneficiaryVerificationMode mode : values()) {
            if (mode.name().equalsIgnoreCase(wanted) || mode.paymentApiParam.equalsIgnoreCase(wanted)) {
                return mode;
            }
        }
        return null;
    }
}
