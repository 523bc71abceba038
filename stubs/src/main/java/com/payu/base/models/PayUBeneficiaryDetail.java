// Stand-in for the core library's PayUBeneficiaryDetail: the bank account a third-party-verified payment must come from.
package com.payu.base.models;

public class PayUBeneficiaryDetail {

    private final String beneficiaryName;
    private final String beneficiaryAccountNumber;
    private final String beneficiaryIfsc;
    private final PayUBeneficiaryAccountType beneficiaryAccountType;
    private final PayUBeneficiaryVerificationMode verificationMode;

    private PayUBeneficiaryDetail(Builder builder) {
        this.beneficiaryName = builder.beneficiaryName;
        this.beneficiaryAccountNumber = builder.beneficiaryAccountNumber;
        this.beneficiaryIfsc = builder.beneficiaryIfsc;
        this.beneficiaryAccountType = builder.beneficiaryAccountType;
        this.verificationMode = builder.verificationMode;
    }

    public String getBeneficiaryName() {
        return beneficiaryName;
    }

    public String getBeneficiaryAccountNumber() {
        return beneficiaryAccountNumber;
    }

    public String getBeneficiaryIfsc() {
        return beneficiaryIfsc;
    }

    public PayUBeneficiaryAccountType getBeneficiaryAccountType() {
        return beneficiaryAccountType;
    }

    public PayUBeneficiaryVerificationMode getVerificationMode() {
        return verificationMode;
    }

    public static class Builder {

        private String beneficiaryName;
        private String beneficiaryAccountNumber;
        private String beneficiaryIfsc;
        private PayUBeneficiaryAccountType beneficiaryAccountType;
        private PayUBeneficiaryVerificationMode verificationMode;

        public Builder() {
        }

        public Builder setBeneficiaryName(String beneficiaryName) {
            this.beneficiaryName = beneficiaryName;
            return this;
        }

        public Builder setBeneficiaryAccountNumber(String beneficiaryAccountNumber) {
            this.beneficiaryAccountNumber = beneficiaryAccountNumber;
            return this;
        }

        public Builder setBeneficiaryIfsc(String beneficiaryIfsc) {
            this.beneficiaryIfsc = beneficiaryIfsc;
            return this;
        }

        public Builder setBeneficiaryAccountType(PayUBeneficiaryAccountType beneficiaryAccountType) {
            this.beneficiaryAccountType = beneficiaryAccountType;
            return this;
        }

        public Builder setVerificationMode(PayUBeneficiaryVerificationMode verificationMode) {
            this.verificationMode = verificationMode;
            return this;
        }

        public PayUBeneficiaryDetail build() {
            return new PayUBeneficiaryDetail(this);
        }
    }
}
