// Stand-in for the core library's CardScheme: the network a card belongs to.
package com.payu.base.models;

public enum CardScheme {
    VISA,
    MAST,
    MAES,
    SMAE,
    AMEX,
    JCB,
    RUPAY,
    RUPAYCC,
    DINR,
    DISCOVER,
    SODEXO,
    UNKNOWN
}
