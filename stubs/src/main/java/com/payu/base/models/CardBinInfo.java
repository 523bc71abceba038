// Stand-in for the core library's CardBinInfo: what a card's BIN says about it, with its charges.
package com.payu.base.models;

public class CardBinInfo {
    private String binNumber;
    private CardType cardType;
    private CardScheme cardScheme;
    private String cardCategory;
    private String issuingBank;
    private String bankCode;
    private boolean domestic;
    private boolean siSupported;
    private boolean bankDown;
    private Double additionalCharge;
    private Double gst;
    private Double gstPercentageValue;
    private Double gstFlatValue;
    private String message;
    private EMIOption emiOption;

    public CardBinInfo() {
    }

    public String getBinNumber() {
        return binNumber;
    }

    public void setBinNumber(String binNumber) {
        this.binNumber = binNumber;
    }

    public CardType getCardType() {
        return cardType;
    }

    public void setCardType(CardType cardType) {
        this.cardType = cardType;
    }

    public CardScheme getCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(CardScheme cardScheme) {
        this.cardScheme = cardScheme;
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

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public boolean isDomestic() {
        return domestic;
    }

    public boolean getDomestic() {
        return domestic;
    }

    public void setDomestic(boolean domestic) {
        this.domestic = domestic;
    }

    public boolean isSiSupported() {
        return siSupported;
    }

    public void setSiSupported(boolean siSupported) {
        this.siSupported = siSupported;
    }

    public boolean isBankDown() {
        return bankDown;
    }

    public boolean getBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }

    public Double getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(Double additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public Double getGst() {
        return gst;
    }

    public void setGst(Double gst) {
        this.gst = gst;
    }

    public Double getGstPercentageValue() {
        return gstPercentageValue;
    }

    public void setGstPercentageValue(Double gstPercentageValue) {
        this.gstPercentageValue = gstPercentageValue;
    }

    public Double getGstFlatValue() {
        return gstFlatValue;
    }

    public void setGstFlatValue(Double gstFlatValue) {
        this.gstFlatValue = gstFlatValue;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public EMIOption getEmiOption() {
        return emiOption;
    }

    public void setEmiOption(EMIOption emiOption) {
        this.emiOption = emiOption;
    }
}
