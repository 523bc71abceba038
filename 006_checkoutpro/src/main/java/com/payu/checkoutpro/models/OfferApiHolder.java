/*
 * Creates a PaymentStateResolver and a UpiPaymentStateResolver from the same net banking option
 * list and keeps both.
 */
package com.payu.checkoutpro.models;

import java.util.ArrayList;

public final class OfferApiHolder {
    public final PaymentStateResolver offerHelper;
    public final UpiPaymentStateResolver hashHelper;

    public OfferApiHolder(ArrayList netBankingOptions) {
        this.offerHelper = new PaymentStateResolver(netBankingOptions);
        this.hashHelper = new UpiPaymentStateResolver(netBankingOptions);
    }
}
