// Stand-in for the core library's QuickPayRequest: the body of a quick-pay options request.
package com.payu.india.Model.QuickPay;

public class QuickPayRequest {
    private final double amount;
    private final String phone;
    private final String userToken;
    private final String requestId;
    private final String requestType;
    private final String deviceId;
    private final String userCredential;

    private QuickPayRequest(Builder builder) {
        this.amount = builder.amount;
        this.phone = builder.phone;
        this.userToken = builder.userToken;
        this.requestId = builder.requestId;
        this.requestType = builder.requestType;
        this.deviceId = builder.deviceId;
        this.userCredential = builder.userCredential;
    }

    public double getAmount() {
        return amount;
    }

    public String getPhone() {
        return phone;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public static class Builder {
        private double amount;
        private String phone;
        private String userToken;
        private String requestId;
        private String requestType;
        private String deviceId;
        private String userCredential;

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setRequestType(String requestType) {
            this.requestType = requestType;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            this.userCredential = userCredential;
            return this;
        }

        public QuickPayRequest build() {
            return new QuickPayRequest(this);
        }
    }
}
