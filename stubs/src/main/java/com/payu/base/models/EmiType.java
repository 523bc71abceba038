// Stand-in for the core library's EmiType: credit card, debit card or cardless EMI.
package com.payu.base.models;

public enum EmiType {
    CC,
    DC,
    CARD_LESS
}
