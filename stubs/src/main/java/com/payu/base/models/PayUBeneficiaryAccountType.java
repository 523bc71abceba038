// Stand-in for the core library's PayUBeneficiaryAccountType: the kind of a beneficiary's bank account.
package com.payu.base.models;

public enum PayUBeneficiaryAccountType {
    SAVINGS,
    CURRENT;

    public static PayUBeneficiaryAccountType typeFrom(String value) {
        if (value == null) {
            return null;
        }
        for (PayUBeneficiaryAccountType type : values()) {
            if (type.name().equalsIgnoreCase(value.trim())) {
                return type;
            }
        }
        return null;
    }
}
