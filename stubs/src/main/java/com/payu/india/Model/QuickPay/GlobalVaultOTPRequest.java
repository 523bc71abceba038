// Stand-in for the core library's GlobalVaultOTPRequest: the mobile number a sign-in OTP goes to.
package com.payu.india.Model.QuickPay;

public class GlobalVaultOTPRequest {
    private final String mobileNumber;

    private GlobalVaultOTPRequest(Builder builder) {
        this.mobileNumber = builder.mobileNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public static class Builder {
        private String mobileNumber;

        public Builder setMobileNumber(String mobileNumber) {
            this.mobileNumber = mobileNumber;
            return this;
        }

        public GlobalVaultOTPRequest build() {
            return new GlobalVaultOTPRequest(this);
        }
    }
}
