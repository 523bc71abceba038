// Stand-in for the core library's BinBaseDetailsRequest: the body of a bin-details request.
package com.payu.india.Model.binBaseDetails;

import com.payu.india.Model.validateOffer.ValidateOfferRequest;

public class BinBaseDetailsRequest {
    private final String cardNumber;
    private final String amount;
    private final String txnId;
    private final String merchantKey;
    private final String source;
    private final String additionalCharges;
    private final String percentageAdditionalCharges;
    private final boolean pricingCFEnable;
    private final boolean siTxn;
    private final ValidateOfferRequest validateOfferRequest;

    private BinBaseDetailsRequest(Builder builder) {
        this.cardNumber = builder.cardNumber;
        this.amount = builder.amount;
        this.txnId = builder.txnId;
        this.merchantKey = builder.merchantKey;
        this.source = builder.source;
        this.additionalCharges = builder.additionalCharges;
        this.percentageAdditionalCharges = builder.percentageAdditionalCharges;
        this.pricingCFEnable = builder.pricingCFEnable;
        this.siTxn = builder.siTxn;
        this.validateOfferRequest = builder.validateOfferRequest;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getAmount() {
        return amount;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getSource() {
        return source;
    }

    public String getAdditionalCharges() {
        return additionalCharges;
    }

    public String getPercentageAdditionalCharges() {
        return percentageAdditionalCharges;
    }

    public ValidateOfferRequest getValidateOfferRequest() {
        return validateOfferRequest;
    }

    public static class Builder {
        private String cardNumber;
        private String amount;
        private String txnId;
        private String merchantKey;
        private String source;
        private String additionalCharges;
        private String percentageAdditionalCharges;
        private boolean pricingCFEnable;
        private boolean siTxn;
        private ValidateOfferRequest validateOfferRequest;

        public Builder(String cardNumber) {
            this.cardNumber = cardNumber;
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setTxnId(String txnId) {
            this.txnId = txnId;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setAdditionalCharges(String additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public Builder setPricingCFEnable(boolean pricingCFEnable) {
            this.pricingCFEnable = pricingCFEnable;
            return this;
        }

        public Builder setIsSITxn(boolean siTxn) {
            this.siTxn = siTxn;
            return this;
        }

        public Builder setValidateOfferRequest(ValidateOfferRequest validateOfferRequest) {
            this.validateOfferRequest = validateOfferRequest;
            return this;
        }

        public BinBaseDetailsRequest build() {
            return new BinBaseDetailsRequest(this);
        }
    }
}
