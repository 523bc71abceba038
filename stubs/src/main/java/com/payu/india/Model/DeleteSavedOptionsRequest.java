// Stand-in for the core library's DeleteSavedOptionsRequest: the saved option to delete.
package com.payu.india.Model;

public class DeleteSavedOptionsRequest {
    private final String phone;
    private final String deviceId;
    private final String consent;
    private final String paymentMode;
    private final String pgTitle;
    private final String pgDetails;
    private final String ibiboCode;
    private final String userCredential;

    private DeleteSavedOptionsRequest(Builder builder) {
        this.phone = builder.phone;
        this.deviceId = builder.deviceId;
        this.consent = builder.consent;
        this.paymentMode = builder.paymentMode;
        this.pgTitle = builder.pgTitle;
        this.pgDetails = builder.pgDetails;
        this.ibiboCode = builder.ibiboCode;
        this.userCredential = builder.userCredential;
    }

    public String getPhone() {
        return phone;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getPgTitle() {
        return pgTitle;
    }

    public String getPgDetails() {
        return pgDetails;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public static class Builder {
        private String phone;
        private String deviceId;
        private String consent;
        private String paymentMode;
        private String pgTitle;
        private String pgDetails;
        private String ibiboCode;
        private String userCredential;

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setConsent(String consent) {
            this.consent = consent;
            return this;
        }

        public Builder setPaymentMode(String paymentMode) {
            this.paymentMode = paymentMode;
            return this;
        }

        public Builder setPgTitle(String pgTitle) {
            this.pgTitle = pgTitle;
            return this;
        }

        public Builder setPgDetails(String pgDetails) {
            this.pgDetails = pgDetails;
            return this;
        }

        public Builder setIbiboCode(String ibiboCode) {
            this.ibiboCode = ibiboCode;
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            this.userCredential = userCredential;
            return this;
        }

        public DeleteSavedOptionsRequest build() {
            return new DeleteSavedOptionsRequest(this);
        }
    }
}
