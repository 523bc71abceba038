// Stand-in for the core library's GlobalVaultVerifyOTPRequest: a sign-in OTP to verify.
package com.payu.india.Model.QuickPay;

public class GlobalVaultVerifyOTPRequest {
    private final String otp;
    private final String mobileNumber;
    private final String uuid;

    private GlobalVaultVerifyOTPRequest(Builder builder) {
        this.otp = builder.otp;
        this.mobileNumber = builder.mobileNumber;
        this.uuid = builder.uuid;
    }

    public String getOtp() {
        return otp;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public String getUuid() {
        return uuid;
    }

    public static class Builder {
        private String otp;
        private String mobileNumber;
        private String uuid;

        public Builder setOtp(String otp) {
            this.otp = otp;
            return this;
        }

        public Builder setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public Builder setUuid(String uuid) {
            this.uuid = uuid;
            return this;
        }

        public GlobalVaultVerifyOTPRequest build() {
            return new GlobalVaultVerifyOTPRequest(this);
        }
    }
}
