// Stand-in for the core library's PaymentFlowState: the next screen state of a payment.
package com.payu.base.models;

public class PaymentFlowState {
    private PaymentState paymentState;

    public PaymentFlowState() {
    }

    public PaymentState getPaymentState() {
        return paymentState;
    }

    public void setPaymentState(PaymentState paymentState) {
        this.paymentState = paymentState;
    }
}
