// Stand-in for the helper library's BillingLimit: whether a charge falls before, on or after the billing date.
package com.payu.paymentparamhelper.siparams.enums;

public enum BillingLimit {
    BEFORE,
    ON,
    AFTER
}
