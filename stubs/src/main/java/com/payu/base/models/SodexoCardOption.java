// Stand-in for the core library's SodexoCardOption: a meal card or closed loop wallet with its balance.
package com.payu.base.models;

public class SodexoCardOption extends PaymentOption {
    private String cardNumber;
    private String nameOnCard;
    private String expiryMonth;
    private String expiryYear;
    private String cvv;
    private boolean newCard;
    private String balance;
    private int fetchedStatus;
    private String walletUrn;
    private String loadAmount;

    public SodexoCardOption() {
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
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

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public boolean isNewCard() {
        return newCard;
    }

    public void setNewCard(boolean newCard) {
        this.newCard = newCard;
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

    public String getWalletUrn() {
        return walletUrn;
    }

    public void setWalletUrn(String walletUrn) {
        this.walletUrn = walletUrn;
    }

    public String getLoadAmount() {
        return loadAmount;
    }

    public void setLoadAmount(String loadAmount) {
        this.loadAmount = loadAmount;
    }
}
