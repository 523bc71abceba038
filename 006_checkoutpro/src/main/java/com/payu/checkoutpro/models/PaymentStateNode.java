/*
 * Base for nodes that report a payment state and may link to a parent node.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.PaymentState;

public abstract class PaymentStateNode {
    public PaymentStateNode parent;

    public abstract PaymentState getPaymentState();

}
