// Stand-in for the helper library's Products: one wealth product attached to a payment.
package com.payu.paymentparamhelper;

public class Products {
    private String amount;
    private String type;
    private String plan;
    private String scheme;
    private String folio;
    private String mfAmcCode;
    private String mfInvestmentType;
    private String mfMemberId;
    private String mfPartner;
    private String mfUserId;
    private String option;
    private String receipt;

    public Products() {
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPlan() {
        return plan;
    }

    public void setPlan(String plan) {
        this.plan = plan;
    }

    public String getScheme() {
        return scheme;
    }

    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    public String getFolio() {
        return folio;
    }

    public void setFolio(String folio) {
        this.folio = folio;
    }

    public String getMfAmcCode() {
        return mfAmcCode;
    }

    public void setMfAmcCode(String mfAmcCode) {
        this.mfAmcCode = mfAmcCode;
    }

    public String getMfInvestmentType() {
        return mfInvestmentType;
    }

    public void setMfInvestmentType(String mfInvestmentType) {
        this.mfInvestmentType = mfInvestmentType;
    }

    public String getMfMemberId() {
        return mfMemberId;
    }

    public void setMfMemberId(String mfMemberId) {
        this.mfMemberId = mfMemberId;
    }

    public String getMfPartner() {
        return mfPartner;
    }

    public void setMfPartner(String mfPartner) {
        this.mfPartner = mfPartner;
    }

    public String getMfUserId() {
        return mfUserId;
    }

    public void setMfUserId(String mfUserId) {
        this.mfUserId = mfUserId;
    }

    public String getOption() {
        return option;
    }

    public void setOption(String option) {
        this.option = option;
    }

    public String getReceipt() {
        return receipt;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }
}
