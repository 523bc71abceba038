// Stand-in for the helper library's OlwParams: the open-loop-wallet values sent with a payment.
package com.payu.paymentparamhelper;

public class OlwParams {
    private String otp;
    private String token;
    private String mPin;
    private String deviceId;

    public OlwParams() {
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMPin() {
        return mPin;
    }

    public void setMPin(String mPin) {
        this.mPin = mPin;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
