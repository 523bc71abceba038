// Stand-in for the core library's GetTransactionDetails: the transaction part of a checkout-details request.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTransactionDetails {
    private final double amount;
    private final String additionalCharges;
    private final String percentageAdditionalCharges;
    private final boolean preAuthorize;

    private GetTransactionDetails(Builder builder) {
        this.amount = builder.amount;
        this.additionalCharges = builder.additionalCharges;
        this.percentageAdditionalCharges = builder.percentageAdditionalCharges;
        this.preAuthorize = builder.preAuthorize;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("amount", amount);
        json.put("additionalCharges", additionalCharges);
        json.put("percentageAdditionalCharges", percentageAdditionalCharges);
        json.put("preAuthorize", preAuthorize);
        return json;
    }

    public static class Builder {
        private double amount;
        private String additionalCharges;
        private String percentageAdditionalCharges;
        private boolean preAuthorize;

        public Builder setAmount(double amount) {
            this.amount = amount;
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

        public Builder setPreAuthorize(boolean preAuthorize) {
            this.preAuthorize = preAuthorize;
            return this;
        }

        public GetTransactionDetails build() {
            return new GetTransactionDetails(this);
        }
    }
}
