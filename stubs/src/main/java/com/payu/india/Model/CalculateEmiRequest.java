// Stand-in for the core library's CalculateEmiRequest: the body of an EMI calculation request.
package com.payu.india.Model;

import java.util.List;
import org.json.JSONArray;

public class CalculateEmiRequest {
    private final long txnAmount;
    private final long additionalCharges;
    private final JSONArray offerKeys;
    private final List<String> bankCodes;
    private final List<String> emiCodes;
    private final String skus;
    private final boolean autoApplyOffer;
    private final String additionalCharge;
    private final String percentageAdditionalCharges;
    private final String txnId;
    private final String cardBin;

    private CalculateEmiRequest(Builder builder) {
        this.txnAmount = builder.txnAmount;
        this.additionalCharges = builder.additionalCharges;
        this.offerKeys = builder.offerKeys;
        this.bankCodes = builder.bankCodes;
        this.emiCodes = builder.emiCodes;
        this.skus = builder.skus;
        this.autoApplyOffer = builder.autoApplyOffer;
        this.additionalCharge = builder.additionalCharge;
        this.percentageAdditionalCharges = builder.percentageAdditionalCharges;
        this.txnId = builder.txnId;
        this.cardBin = builder.cardBin;
    }

    public long getTxnAmount() {
        return txnAmount;
    }

    public long getAdditionalCharges() {
        return additionalCharges;
    }

    public JSONArray getOfferKeys() {
        return offerKeys;
    }

    public List<String> getBankCodes() {
        return bankCodes;
    }

    public List<String> getEmiCodes() {
        return emiCodes;
    }

    public String getSkus() {
        return skus;
    }

    public boolean isAutoApplyOffer() {
        return autoApplyOffer;
    }

    public String getAdditionalCharge() {
        return additionalCharge;
    }

    public String getPercentageAdditionalCharges() {
        return percentageAdditionalCharges;
    }

    public String getTxnId() {
        return txnId;
    }

    public String getCardBin() {
        return cardBin;
    }

    public static class Builder {
        private long txnAmount;
        private long additionalCharges;
        private JSONArray offerKeys;
        private List<String> bankCodes;
        private List<String> emiCodes;
        private String skus;
        private boolean autoApplyOffer;
        private String additionalCharge;
        private String percentageAdditionalCharges;
        private String txnId;
        private String cardBin;

        public Builder setTxnAmount(long txnAmount) {
            this.txnAmount = txnAmount;
            return this;
        }

        public Builder setAdditionalCharges(long additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder setOfferKeys(JSONArray offerKeys) {
            this.offerKeys = offerKeys;
            return this;
        }

        public Builder setBankCodes(List<String> bankCodes) {
            this.bankCodes = bankCodes;
            return this;
        }

        public Builder setEmiCodes(List<String> emiCodes) {
            this.emiCodes = emiCodes;
            return this;
        }

        public Builder setSkus(String skus) {
            this.skus = skus;
            return this;
        }

        public Builder setAutoApplyOffer(boolean autoApplyOffer) {
            this.autoApplyOffer = autoApplyOffer;
            return this;
        }

        public Builder setAdditionalCharge(String additionalCharge) {
            this.additionalCharge = additionalCharge;
            return this;
        }

        public Builder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public Builder setTxnId(String txnId) {
            this.txnId = txnId;
            return this;
        }

        public Builder setCardBin(String cardBin) {
            this.cardBin = cardBin;
            return this;
        }

        public CalculateEmiRequest build() {
            return new CalculateEmiRequest(this);
        }
    }
}
