// Stand-in for the core library's PaymentType: the kind of a payment mode or option.
package com.payu.base.models;

public enum PaymentType {
    CARD,
    SAVED_CARD,
    NB,
    UPI,
    UPI_INTENT,
    VPA,
    WALLET,
    WALLET_BALANCE,
    CASH,
    EMI,
    NEFT,
    NEFTRTGS,
    BNPL,
    SODEXO,
    SODEXO_MANUAL,
    CLOSED_LOOP_WALLET,
    CLW,
    OPEN_LOOP_WALLET,
    OLW,
    OLC,
    L1_OPTION,
    SI_COF,
    BANK,
    QR
}
