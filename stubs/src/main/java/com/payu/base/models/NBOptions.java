// Stand-in for the core library's NBOptions: a net banking option with the beneficiary it pays from.
package com.payu.base.models;

public class NBOptions extends PaymentOption {
    private PayUBeneficiaryDetail beneficiaryDetails;

    public NBOptions() {
    }

    public PayUBeneficiaryDetail getBeneficiaryDetails() {
        return beneficiaryDetails;
    }

    public void setBeneficiaryDetails(PayUBeneficiaryDetail beneficiaryDetails) {
        this.beneficiaryDetails = beneficiaryDetails;
    }
}
