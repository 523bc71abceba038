// Stand-in for the core library's FetchOfferApiRequest: the body of a fetch-offers request.
package com.payu.india.Model.FetchOffer;

import java.util.List;

public class FetchOfferApiRequest {
    private final double amount;
    private final String userToken;
    private final String skuDetails;
    private final String loggedInPhoneNumber;
    private final boolean consented;
    private final List<String> enforcementOfferKeys;

    private FetchOfferApiRequest(Builder builder) {
        this.amount = builder.amount;
        this.userToken = builder.userToken;
        this.skuDetails = builder.skuDetails;
        this.loggedInPhoneNumber = builder.loggedInPhoneNumber;
        this.consented = builder.consented;
        this.enforcementOfferKeys = builder.enforcementOfferKeys;
    }

    public double getAmount() {
        return amount;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getSkuDetails() {
        return skuDetails;
    }

    public String getLoggedInPhoneNumber() {
        return loggedInPhoneNumber;
    }

    public List<String> getEnforcementOfferKeys() {
        return enforcementOfferKeys;
    }

    public static class Builder {
        private double amount;
        private String userToken;
        private String skuDetails;
        private String loggedInPhoneNumber;
        private boolean consented;
        private List<String> enforcementOfferKeys;

        public Builder(double amount, String userToken) {
            this.amount = amount;
            this.userToken = userToken;
        }

        public Builder setSkuDetails(String skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setLoggedInPhoneNumber(String loggedInPhoneNumber) {
            this.loggedInPhoneNumber = loggedInPhoneNumber;
            return this;
        }

        public Builder setConsented(boolean consented) {
            this.consented = consented;
            return this;
        }

        public Builder setEnforcementOfferKeys(List<String> enforcementOfferKeys) {
            this.enforcementOfferKeys = enforcementOfferKeys;
            return this;
        }

        public FetchOfferApiRequest build() {
            return new FetchOfferApiRequest(this);
        }
    }
}
