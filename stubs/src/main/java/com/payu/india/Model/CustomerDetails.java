// Stand-in for the core library's CustomerDetails: the customer part of a checkout-details request.
package com.payu.india.Model;

import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomerDetails {
    private final String mobile;
    private final List<String> ifscCodes;

    private CustomerDetails(Builder builder) {
        this.mobile = builder.mobile;
        this.ifscCodes = builder.ifscCodes;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("mobile", mobile);
        json.put("ifscCodes", ifscCodes == null ? null : new JSONArray(ifscCodes));
        return json;
    }

    public static class Builder {
        private String mobile;
        private List<String> ifscCodes;

        public Builder setMobile(String mobile) {
            this.mobile = mobile;
            return this;
        }

        public Builder setIfscCodes(List<String> ifscCodes) {
            this.ifscCodes = ifscCodes;
            return this;
        }

        public CustomerDetails build() {
            return new CustomerDetails(this);
        }
    }
}
