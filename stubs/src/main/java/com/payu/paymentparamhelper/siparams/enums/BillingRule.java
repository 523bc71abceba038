// Stand-in for the helper library's BillingRule: whether the billing amount is exact or a maximum.
package com.payu.paymentparamhelper.siparams.enums;

public enum BillingRule {
    EXACT,
    MAX
}
