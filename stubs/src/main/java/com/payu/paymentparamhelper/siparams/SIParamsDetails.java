// Stand-in for the helper library's SIParamsDetails: the billing terms of a standing instruction.
package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BillingCycle;
import com.payu.paymentparamhelper.siparams.enums.BillingLimit;
import com.payu.paymentparamhelper.siparams.enums.BillingRule;

public class SIParamsDetails {
    private String billingAmount;
    private String billingCurrency;
    private BillingCycle billingCycle;
    private int billingInterval;
    private String paymentStartDate;
    private String paymentEndDate;
    private String remarks;
    private BillingLimit billingLimit;
    private BillingRule billingRule;
    private boolean preAuthorize;
    private String billingDate;

    public SIParamsDetails() {
    }

    public String getBillingAmount() {
        return billingAmount;
    }

    public void setBillingAmount(String billingAmount) {
        this.billingAmount = billingAmount;
    }

    public String getBillingCurrency() {
        return billingCurrency;
    }

    public void setBillingCurrency(String billingCurrency) {
        this.billingCurrency = billingCurrency;
    }

    public BillingCycle getBillingCycle() {
        return billingCycle;
    }

    public void setBillingCycle(BillingCycle billingCycle) {
        this.billingCycle = billingCycle;
    }

    public int getBillingInterval() {
        return billingInterval;
    }

    public void setBillingInterval(int billingInterval) {
        this.billingInterval = billingInterval;
    }

    public String getPaymentStartDate() {
        return paymentStartDate;
    }

    public void setPaymentStartDate(String paymentStartDate) {
        this.paymentStartDate = paymentStartDate;
    }

    public String getPaymentEndDate() {
        return paymentEndDate;
    }

    public void setPaymentEndDate(String paymentEndDate) {
        this.paymentEndDate = paymentEndDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public BillingLimit getBillingLimit() {
        return billingLimit;
    }

    public void setBillingLimit(BillingLimit billingLimit) {
        this.billingLimit = billingLimit;
    }

    public BillingRule getBillingRule() {
        return billingRule;
    }

    public void setBillingRule(BillingRule billingRule) {
        this.billingRule = billingRule;
    }

    public boolean getPreAuthorize() {
        return preAuthorize;
    }

    public void setPreAuthorize(boolean preAuthorize) {
        this.preAuthorize = preAuthorize;
    }

    public String getBillingDate() {
        return billingDate;
    }

    public void setBillingDate(String billingDate) {
        this.billingDate = billingDate;
    }
}
