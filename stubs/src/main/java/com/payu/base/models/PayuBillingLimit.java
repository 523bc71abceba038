// Stand-in for the core library's PayuBillingLimit: whether billing may happen before, on or after the date.
package com.payu.base.models;

public enum PayuBillingLimit {
    BEFORE,
    ON,
    AFTER
}
