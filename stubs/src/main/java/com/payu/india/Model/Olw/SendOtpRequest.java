// Stand-in for the core library's Olw SendOtpRequest: the body of an OLW OTP request.
package com.payu.india.Model.Olw;

import org.json.JSONException;
import org.json.JSONObject;

public class SendOtpRequest {
    private final String requestDateTime;
    private final String clientTxnId;
    private final String customerMobile;

    private SendOtpRequest(Builder builder) {
        this.requestDateTime = builder.requestDateTime;
        this.clientTxnId = builder.clientTxnId;
        this.customerMobile = builder.customerMobile;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("requestDateTime", requestDateTime);
        json.put("clientTxnId", clientTxnId);
        json.put("customerMobile", customerMobile);
        return json;
    }

    public String getJson() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private String requestDateTime;
        private String clientTxnId;
        private String customerMobile;

        public Builder setRequestDateTime(String requestDateTime) {
            this.requestDateTime = requestDateTime;
            return this;
        }

        public Builder setClientTxnId(String clientTxnId) {
            this.clientTxnId = clientTxnId;
            return this;
        }

        public Builder setCustomerMobile(String customerMobile) {
            this.customerMobile = customerMobile;
            return this;
        }

        public SendOtpRequest build() {
            return new SendOtpRequest(this);
        }
    }
}
