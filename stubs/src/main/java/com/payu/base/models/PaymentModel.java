// Stand-in for the core library's PaymentModel: the option the user picked and the flow state it is in.
package com.payu.base.models;

import java.util.ArrayList;

public class PaymentModel {
    private PaymentOption paymentOption;
    private ArrayList<PaymentOption> paymentOptionList;
    private PaymentFlowState paymentFlowState;

    public PaymentModel() {
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public ArrayList<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public void setPaymentOptionList(ArrayList<PaymentOption> paymentOptionList) {
        this.paymentOptionList = paymentOptionList;
    }

    public PaymentFlowState getPaymentFlowState() {
        return paymentFlowState;
    }

    public void setPaymentFlowState(PaymentFlowState paymentFlowState) {
        this.paymentFlowState = paymentFlowState;
    }
}
