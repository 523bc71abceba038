// Stand-in for one stored card of the checkout answer.
package com.payu.india.Model;

public class StoredCard {
    private String issuingBank;
    private String cardToken;
    /**
     * Masked number, mode and brand lack setters and read null in this stub; the core library
     * fills them from the answer.
     */
    private String maskedCardNumber;
    private String expiryMonth;
    private String expiryYear;
    private String cardMode;
    private String cardBrand;
    private String isDomestic;
    private String cardBin;

    public String getIssuingBank() {
        return issuingBank;
    }

    public void setIssuingBank(String issuingBank) {
        this.issuingBank = issuingBank;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getMaskedCardNumber() {
        return maskedCardNumber;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getCardMode() {
        return cardMode;
    }

    public String getCardBrand() {
        return cardBrand;
    }

    public String getIsDomestic() {
        return isDomestic;
    }

    public void setIsDomestic(String isDomestic) {
        this.isDomestic = isDomestic;
    }

    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }
}
