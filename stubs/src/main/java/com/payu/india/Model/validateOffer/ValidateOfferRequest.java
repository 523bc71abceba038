// Stand-in for the core library's ValidateOfferRequest: the body of a validate-offer request.
package com.payu.india.Model.validateOffer;

import com.payu.india.Model.PaymentDetailsForOffer;
import com.payu.india.Model.UserDetailsForOffer;
import org.json.JSONArray;

public class ValidateOfferRequest {
    private final String amount;
    private final JSONArray offerKey;
    private final PaymentDetailsForOffer paymentDetails;
    private final UserDetailsForOffer userDetails;
    private final String skuDetails;
    private final boolean autoApply;

    private ValidateOfferRequest(Builder builder) {
        this.amount = builder.amount;
        this.offerKey = builder.offerKey;
        this.paymentDetails = builder.paymentDetails;
        this.userDetails = builder.userDetails;
        this.skuDetails = builder.skuDetails;
        this.autoApply = builder.autoApply;
    }

    public String getAmount() {
        return amount;
    }

    public JSONArray getOfferKey() {
        return offerKey;
    }

    public PaymentDetailsForOffer getPaymentDetails() {
        return paymentDetails;
    }

    public UserDetailsForOffer getUserDetails() {
        return userDetails;
    }

    public String getSkuDetails() {
        return skuDetails;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public static class Builder {
        private String amount;
        private JSONArray offerKey;
        private PaymentDetailsForOffer paymentDetails;
        private UserDetailsForOffer userDetails;
        private String skuDetails;
        private boolean autoApply;

        public Builder(String amount) {
            this.amount = amount;
        }

        public Builder setOfferKey(JSONArray offerKey) {
            this.offerKey = offerKey;
            return this;
        }

        public Builder setPaymentDetails(PaymentDetailsForOffer paymentDetails) {
            this.paymentDetails = paymentDetails;
            return this;
        }

        public Builder setuserDetails(UserDetailsForOffer userDetails) {
            this.userDetails = userDetails;
            return this;
        }

        public Builder setSkuDetails(String skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setAutoApply(boolean autoApply) {
            this.autoApply = autoApply;
            return this;
        }

        public ValidateOfferRequest build() {
            return new ValidateOfferRequest(this);
        }
    }
}
