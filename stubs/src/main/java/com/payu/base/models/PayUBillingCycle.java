// Stand-in for the core library's PayUBillingCycle: how often a standing instruction bills.
package com.payu.base.models;

public enum PayUBillingCycle {
    ADHOC,
    ONCE,
    DAILY,
    WEEKLY,
    MONTHLY,
    YEARLY
}
