/*
 * Abstract PaymentRequestBase subtype that adds no behaviour, only forwarding PaymentParams
 * upward.
 */
package com.payu.checkoutpro.models;

import com.payu.paymentparamhelper.PaymentParams;

public abstract class PaymentParamsTask extends PaymentRequestBase {
    public PaymentParamsTask(PaymentParams paymentParams) {
        super(paymentParams);
    }
}
