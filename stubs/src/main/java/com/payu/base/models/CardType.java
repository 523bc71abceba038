// Stand-in for the core library's CardType: credit or debit.
package com.payu.base.models;

public enum CardType {
    CC,
    DC
}
