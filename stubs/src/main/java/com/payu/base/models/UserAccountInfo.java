// Stand-in for the core library's UserAccountInfo: a beneficiary bank account matched to a bank the merchant supports.
package com.payu.base.models;

public class UserAccountInfo {

    private final String bankName;
    private final String bankLogoUrl;
    private final PayUBeneficiaryDetail accountDetails;

    public UserAccountInfo(String bankName, String bankLogoUrl, PayUBeneficiaryDetail accountDetails) {
        this.bankName = bankName;
        this.bankLogoUrl = bankLogoUrl;
        this.accountDetails = accountDetails;
    }

    public String getBankName() {
        return bankName;
    }

    public PayUBeneficiaryDetail getAccountDetails() {
        return accountDetails;
    }
}
