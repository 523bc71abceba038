// Stand-in for the core library's PayUSIParams: the terms of a standing instruction (recurring payment mandate).
package com.payu.base.models;

public class PayUSIParams {

    private final boolean freeTrial;
    private final String billingAmount;
    private final String billingCurrency;
    private final PayUBillingCycle billingCycle;
    private final int billingInterval;
    private final String paymentStartDate;
    private final String paymentEndDate;
    private final String remarks;
    private final PayuBillingLimit billingLimit;
    private final PayuBillingRule billingRule;
    private final boolean preAuthTxn;
    private String billingDate;
    private String ccCardType;
    private String ccCategory;
    private PayUBeneficiaryDetail beneficiaryDetail;

    private PayUSIParams(Builder builder) {
        this.freeTrial = builder.freeTrial;
        this.billingAmount = builder.billingAmount;
        this.billingCurrency = builder.billingCurrency;
        this.billingCycle = builder.billingCycle;
        this.billingInterval = builder.billingInterval;
        this.paymentStartDate = builder.paymentStartDate;
        this.paymentEndDate = builder.paymentEndDate;
        this.remarks = builder.remarks;
        this.billingLimit = builder.billingLimit;
        this.billingRule = builder.billingRule;
        this.preAuthTxn = builder.preAuthTxn;
    }

    public boolean isFreeTrial() {
        return freeTrial;
    }

    public String getBillingAmount() {
        return billingAmount;
    }

    public String getBillingCurrency() {
        return billingCurrency;
    }

    public PayUBillingCycle getBillingCycle() {
        return billingCycle;
    }

    public int getBillingInterval() {
        return billingInterval;
    }

    public String getPaymentStartDate() {
        return paymentStartDate;
    }

    public String getPaymentEndDate() {
        return paymentEndDate;
    }

    public String getRemarks() {
        return remarks;
    }

    public PayuBillingLimit getBillingLimit() {
        return billingLimit;
    }

    public PayuBillingRule getBillingRule() {
        return billingRule;
    }

    public boolean isPreAuthTxn() {
        return preAuthTxn;
    }

    public String getBillingDate() {
        return billingDate;
    }

    public String getCcCardType() {
        return ccCardType;
    }

    public String getCcCategory() {
        return ccCategory;
    }

    public PayUBeneficiaryDetail getBeneficiaryDetail() {
        return beneficiaryDetail;
    }

    public static class Builder {

        private boolean freeTrial;
        private String billingAmount;
        private String billingCurrency;
        private PayUBillingCycle billingCycle;
        private int billingInterval;
        private String paymentStartDate;
        private String paymentEndDate;
        private String remarks;
        private PayuBillingLimit billingLimit;
        private PayuBillingRule billingRule;
        private boolean preAuthTxn;

        public Builder() {
        }

        public Builder setIsFreeTrial(boolean freeTrial) {
            this.freeTrial = freeTrial;
            return this;
        }

        public Builder setBillingAmount(String billingAmount) {
            this.billingAmount = billingAmount;
            return this;
        }

        public Builder setBillingCurrency(String billingCurrency) {
            this.billingCurrency = billingCurrency;
            return this;
        }

        public Builder setBillingCycle(PayUBillingCycle billingCycle) {
            this.billingCycle = billingCycle;
            return this;
        }

        public Builder setBillingInterval(int billingInterval) {
            this.billingInterval = billingInterval;
            return this;
        }

        public Builder setPaymentStartDate(String paymentStartDate) {
            this.paymentStartDate = paymentStartDate;
            return this;
        }

        public Builder setPaymentEndDate(String paymentEndDate) {
            this.paymentEndDate = paymentEndDate;
            return this;
        }

        public Builder setRemarks(String remarks) {
            this.remarks = remarks;
            return this;
        }

        public Builder setBillingLimit(PayuBillingLimit billingLimit) {
            this.billingLimit = billingLimit;
            return this;
        }

        public Builder setBillingRule(PayuBillingRule billingRule) {
            this.billingRule = billingRule;
            return this;
        }

        public Builder setPreAuthTxn(boolean preAuthTxn) {
            this.preAuthTxn = preAuthTxn;
            return this;
        }

        public PayUSIParams build() {
            return new PayUSIParams(this);
        }
    }
}
