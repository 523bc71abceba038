// Stand-in for the core library's PayUWealthProducts: one investment product bought in the transaction.
package com.payu.base.models;

public class PayUWealthProducts {

    private final String type;
    private final String amount;
    private final String receipt;
    private final String mfMemberID;
    private final String mfUserID;
    private final String mfPartner;
    private final String mfInvestmentType;
    private final String plan;
    private final String folio;
    private final String mfAmcCode;
    private final String option;
    private final String scheme;

    private PayUWealthProducts(Builder builder) {
        this.type = builder.type;
        this.amount = builder.amount;
        this.receipt = builder.receipt;
        this.mfMemberID = builder.mfMemberID;
        this.mfUserID = builder.mfUserID;
        this.mfPartner = builder.mfPartner;
        this.mfInvestmentType = builder.mfInvestmentType;
        this.plan = builder.plan;
        this.folio = builder.folio;
        this.mfAmcCode = builder.mfAmcCode;
        this.option = builder.option;
        this.scheme = builder.scheme;
    }

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public String getReceipt() {
        return receipt;
    }

    public String getMfMemberID() {
        return mfMemberID;
    }

    public String getMfUserID() {
        return mfUserID;
    }

    public String getMfPartner() {
        return mfPartner;
    }

    public String getMfInvestmentType() {
        return mfInvestmentType;
    }

    public String getPlan() {
        return plan;
    }

    public String getFolio() {
        return folio;
    }

    public String getMfAmcCode() {
        return mfAmcCode;
    }

    public String getOption() {
        return option;
    }

    public String getScheme() {
        return scheme;
    }

    public static class Builder {

        private final String type;
        private final String amount;
        private final String receipt;
        private final String mfMemberID;
        private final String mfUserID;
        private final String mfPartner;
        private final String mfInvestmentType;
        private String plan;
        private String folio;
        private String mfAmcCode;
        private String option;
        private String scheme;

        public Builder(String type, String amount, String receipt, String mfMemberID, String mfUserID,
                       String mfPartner, String mfInvestmentType) {
            this.type = type;
            this.amount = amount;
            this.receipt = receipt;
            this.mfMemberID = mfMemberID;
            this.mfUserID = mfUserID;
            this.mfPartner = mfPartner;
            this.mfInvestmentType = mfInvestmentType;
        }

        public Builder setPlan(String plan) {
            this.plan = plan;
            return this;
        }

        public Builder setFolio(String folio) {
            this.folio = folio;
            return this;
        }

        public Builder setMfAmcCode(String mfAmcCode) {
            this.mfAmcCode = mfAmcCode;
            return this;
        }

        public Builder setOption(String option) {
            this.option = option;
            return this;
        }

        public Builder setScheme(String scheme) {
            this.scheme = scheme;
            return this;
        }

        public PayUWealthProducts build() {
            return new PayUWealthProducts(this);
        }
    }
}
