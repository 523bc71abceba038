// Stand-in for the core library's BnplOption: a buy-now-pay-later provider.
package com.payu.base.models;

public class BnplOption extends PaymentOption {
    private boolean eligible;

    public BnplOption() {
    }

    public boolean getEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }
}
