// Stand-in for the core library's PayUEmiTenures: one tenure of an EMI bank.
package com.payu.india.Model;

public class PayUEmiTenures extends PaymentProductDetails {
    private boolean status;
    private String minAmount;
    private String maxAmount;
    private String monthlyEmi;
    private String tenure;
    private String interestRate;
    private String interestCharged;

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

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

    public String getMonthlyEmi() {
        return monthlyEmi;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(String interestRate) {
        this.interestRate = interestRate;
    }

    public String getInterestCharged() {
        return interestCharged;
    }

    public void setInterestCharged(String interestCharged) {
        this.interestCharged = interestCharged;
    }
}
