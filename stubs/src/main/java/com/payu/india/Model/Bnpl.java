// Stand-in for the core library's Bnpl: one buy-now-pay-later provider.
package com.payu.india.Model;

public class Bnpl extends PaymentProductDetails {
    private String minAmount;
    private String maxAmount;
    private boolean status;

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
