// Stand-in for the card information of a bin-details answer.
package com.payu.india.Model;

public class CardInformation {
    private boolean domestic;
    private String cardType;
    private String cardCategory;
    private String issuingBank;
    private boolean binLevel;
    private String convenienceFee;
    private String gst;
    private boolean siSupported;
    private String bankCode;

    public boolean isDomestic() {
        return domestic;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardCategory() {
        return cardCategory;
    }

    public void setCardCategory(String cardCategory) {
        this.cardCategory = cardCategory;
    }

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public boolean isBinLevel() {
        return binLevel;
    }

    public String getConvenienceFee() {
        return convenienceFee;
    }

    public String getGst() {
        return gst;
    }

    public void setGst(String gst) {
        this.gst = gst;
    }

    public boolean isSiSupported() {
        return siSupported;
    }

    public void setSiSupported(boolean siSupported) {
        this.siSupported = siSupported;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }
}
