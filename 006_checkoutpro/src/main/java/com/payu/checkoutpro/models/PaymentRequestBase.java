/*
 * Holds the payment params and a PayuConfig that request subclasses read. The config comes from
 * CheckoutUtils2 once, in the constructor.
 */
package com.payu.checkoutpro.models;

import com.payu.checkoutpro.utils.CheckoutUtils2;
import com.payu.india.Model.PayuConfig;
import com.payu.paymentparamhelper.PaymentParams;

public abstract class PaymentRequestBase {
    public final PaymentParams paymentParams;
    public final PayuConfig payuConfig;

    public PaymentRequestBase(PaymentParams paymentParams) {
        this.paymentParams = paymentParams;
        this.payuConfig = CheckoutUtils2.getPayuConfig();
    }
}
