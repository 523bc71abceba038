// Stand-in for the core library's CheckoutFilter: narrows a checkout-details request to one payment option.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckoutFilter {
    private final String paymentOptionName;
    private final String paymentOptionType;
    private final String paymentOptionValue;

    private CheckoutFilter(Builder builder) {
        this.paymentOptionName = builder.paymentOptionName;
        this.paymentOptionType = builder.paymentOptionType;
        this.paymentOptionValue = builder.paymentOptionValue;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("paymentOptionName", paymentOptionName);
        json.put("paymentOptionType", paymentOptionType);
        json.put("paymentOptionValue", paymentOptionValue);
        return json;
    }

    public static class Builder {
        private String paymentOptionName;
        private String paymentOptionType;
        private String paymentOptionValue;

        public Builder setPaymentOptionName(String paymentOptionName) {
            this.paymentOptionName = paymentOptionName;
            return this;
        }

        public Builder setPaymentOptionType(String paymentOptionType) {
            this.paymentOptionType = paymentOptionType;
            return this;
        }

        public Builder setPaymentOptionValue(String paymentOptionValue) {
            this.paymentOptionValue = paymentOptionValue;
            return this;
        }

        public CheckoutFilter build() {
            return new CheckoutFilter(this);
        }
    }
}
