// Stand-in for the core library's PayuBillingRule: whether the billed amount is exact or a maximum.
package com.payu.base.models;

public enum PayuBillingRule {
    EXACT,
    MAX
}
