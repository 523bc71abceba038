// Stand-in for the helper library's BeneficiaryAccountType: the kind of bank account a mandate debits.
package com.payu.paymentparamhelper.siparams.enums;

public enum BeneficiaryAccountType {
    SAVINGS,
    CURRENT
}
