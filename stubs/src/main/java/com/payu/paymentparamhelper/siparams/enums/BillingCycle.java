// Stand-in for the helper library's BillingCycle: how often a standing instruction charges.
package com.payu.paymentparamhelper.siparams.enums;

public enum BillingCycle {
    ADHOC,
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY,
    ONCE
}
