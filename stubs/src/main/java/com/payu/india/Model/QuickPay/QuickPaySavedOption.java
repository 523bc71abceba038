// Stand-in for the core library's QuickPaySavedOption: one saved option of a quick-pay answer.
package com.payu.india.Model.QuickPay;

public class QuickPaySavedOption {
    private String ibiboCode;
    private String pgTitle;
    private String pgDetails;
    private String phoneNumber;
    private String paymentType;
    private String userCredential;
    private String category;
    /**
     * pgUP has no setter, so isPgUP always gives false in this stub, while the core library takes
     * it from the quick-pay answer.
     */
    private boolean pgUP;
    private boolean tokenTxn;

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }

    public String getPgTitle() {
        return pgTitle;
    }

    public void setPgTitle(String pgTitle) {
        this.pgTitle = pgTitle;
    }

    public String getPgDetails() {
        return pgDetails;
    }

    public void setPgDetails(String pgDetails) {
        this.pgDetails = pgDetails;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public void setUserCredential(String userCredential) {
        this.userCredential = userCredential;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public boolean isPgUP() {
        return pgUP;
    }

    public boolean isTokenTxn() {
        return tokenTxn;
    }

    public void setTokenTxn(boolean tokenTxn) {
        this.tokenTxn = tokenTxn;
    }
}
