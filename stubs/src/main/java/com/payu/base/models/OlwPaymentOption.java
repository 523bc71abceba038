// Stand-in for the core library's OlwPaymentOption: an open loop wallet with its balance and MPIN state.
package com.payu.base.models;

public class OlwPaymentOption extends PaymentOption {
    private String balance;
    private int fetchedStatus;
    private String errorMessage;
    private boolean mPinSet;
    private boolean customerRegistered;
    private String mPin;
    private String otp;
    private String token;
    private String loadAmount;

    public OlwPaymentOption() {
    }

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public int getFetchedStatus() {
        return fetchedStatus;
    }

    public void setFetchedStatus(int fetchedStatus) {
        this.fetchedStatus = fetchedStatus;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public boolean isMPinSet() {
        return mPinSet;
    }

    public void setMPinSet(boolean mPinSet) {
        this.mPinSet = mPinSet;
    }

    public boolean isCustomerRegistered() {
        return customerRegistered;
    }

    public void setCustomerRegistered(boolean customerRegistered) {
        this.customerRegistered = customerRegistered;
    }

    public String getMPin() {
        return mPin;
    }

    public void setMPin(String mPin) {
        this.mPin = mPin;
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

    public String getLoadAmount() {
        return loadAmount;
    }

    public void setLoadAmount(String loadAmount) {
        this.loadAmount = loadAmount;
    }
}
