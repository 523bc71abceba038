// Stand-in for the core library's Emi: one EMI bank with its tenures.
package com.payu.india.Model;

import java.util.ArrayList;

public class Emi extends PaymentProductDetails {
    private String bankTitle;
    private String shortTitle;
    private String minAmount;
    private String maxAmount;
    private ArrayList<PayUEmiTenures> payUEmiTenuresList;

    public String getBankTitle() {
        return bankTitle;
    }

    public String getShortTitle() {
        return shortTitle;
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

    public ArrayList<PayUEmiTenures> getPayUEmiTenuresList() {
        return payUEmiTenuresList;
    }
}
