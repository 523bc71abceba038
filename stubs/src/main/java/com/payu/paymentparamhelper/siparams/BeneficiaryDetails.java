// Stand-in for the helper library's BeneficiaryDetails: the bank account a standing instruction debits.
package com.payu.paymentparamhelper.siparams;

import com.payu.paymentparamhelper.siparams.enums.BeneficiaryAccountType;

public class BeneficiaryDetails {
    private String beneficiaryName;
    private String beneficiaryAccountNumber;
    private String beneficiaryIfsc;
    private BeneficiaryAccountType beneficiaryAccountType;
    private String verificationMode;

    public BeneficiaryDetails() {
    }

    public BeneficiaryDetails(String beneficiaryName, String beneficiaryAccountNumber, String beneficiaryIfsc,
            BeneficiaryAccountType beneficiaryAccountType) {
        this.beneficiaryName = beneficiaryName;
        this.beneficiaryAccountNumber = beneficiaryAccountNumber;
        this.beneficiaryIfsc = beneficiaryIfsc;
        this.beneficiaryAccountType = beneficiaryAccountType;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public void setBeneficiaryName(String beneficiaryName) {
        this.beneficiaryName = beneficiaryName;
    }

    public String getBeneficiaryAccountNumber() {
        return beneficiaryAccountNumber;
    }

    public void setBeneficiaryAccountNumber(String beneficiaryAccountNumber) {
        this.beneficiaryAccountNumber = beneficiaryAccountNumber;
    }

    public String getBeneficiaryIfsc() {
        return beneficiaryIfsc;
    }

    public void setBeneficiaryIfsc(String beneficiaryIfsc) {
        this.beneficiaryIfsc = beneficiaryIfsc;
    }

    public BeneficiaryAccountType getBeneficiaryAccountType() {
        return beneficiaryAccountType;
    }

    public void setBeneficiaryAccountType(BeneficiaryAccountType beneficiaryAccountType) {
        this.beneficiaryAccountType = beneficiaryAccountType;
    }

    public String getVerificationMode() {
        return verificationMode;
    }

    public void setVerificationMode(String verificationMode) {
        this.verificationMode = verificationMode;
    }
}
