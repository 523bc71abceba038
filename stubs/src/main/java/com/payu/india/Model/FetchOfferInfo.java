// Stand-in for the core library's FetchOfferInfo: one offer of a fetch-offers answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class FetchOfferInfo {
    private String type;
    private String offerKey;
    private String title;
    private String description;
    private String tnc;
    private String tncLink;
    private Double minTxnAmount;
    private Double maxTxnAmount;
    private String offerType;
    private String offerCategory;
    private String validFrom;
    private String validTo;
    private boolean noCostEmi;
    private boolean skuOffer;
    private boolean allPayModeOffer;
    private boolean toDisplay;
    private boolean userVerificationRequired;
    private DiscountDetails discountDetails;
    private OfferCardsInfo cardsOfferInfo;
    private OfferEmiInfo emiOfferInfo;
    private OfferUserDetails userDetails;
    private ArrayList<PaymentOptionOfferinfo> nbOfferList;
    private ArrayList<PaymentOptionOfferinfo> walletOfferList;
    private ArrayList<PaymentOptionOfferinfo> upiOfferList;
    private ArrayList<PaymentOptionOfferinfo> bnplOfferList;
    private ArrayList<PaymentOptionOfferinfo> clwOfferInfoList;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getTncLink() {
        return tncLink;
    }

    public void setTncLink(String tncLink) {
        this.tncLink = tncLink;
    }

    public Double getMinTxnAmount() {
        return minTxnAmount;
    }

    public void setMinTxnAmount(Double minTxnAmount) {
        this.minTxnAmount = minTxnAmount;
    }

    public Double getMaxTxnAmount() {
        return maxTxnAmount;
    }

    public void setMaxTxnAmount(Double maxTxnAmount) {
        this.maxTxnAmount = maxTxnAmount;
    }

    public String getOfferType() {
        return offerType;
    }

    public void setOfferType(String offerType) {
        this.offerType = offerType;
    }

    public String getOfferCategory() {
        return offerCategory;
    }

    public String getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(String validFrom) {
        this.validFrom = validFrom;
    }

    public String getValidTo() {
        return validTo;
    }

    public void setValidTo(String validTo) {
        this.validTo = validTo;
    }

    public boolean isNoCostEmi() {
        return noCostEmi;
    }

    public void setNoCostEmi(boolean noCostEmi) {
        this.noCostEmi = noCostEmi;
    }

    public boolean isSkuOffer() {
        return skuOffer;
    }

    public void setSkuOffer(boolean skuOffer) {
        this.skuOffer = skuOffer;
    }

    public boolean isAllPayModeOffer() {
        return allPayModeOffer;
    }

    public void setAllPayModeOffer(boolean allPayModeOffer) {
        this.allPayModeOffer = allPayModeOffer;
    }

    public boolean isToDisplay() {
        return toDisplay;
    }

    public void setToDisplay(boolean toDisplay) {
        this.toDisplay = toDisplay;
    }

    public boolean isUserVerificationRequired() {
        return userVerificationRequired;
    }

    public void setUserVerificationRequired(boolean userVerificationRequired) {
        this.userVerificationRequired = userVerificationRequired;
    }

    public DiscountDetails getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(DiscountDetails discountDetails) {
        this.discountDetails = discountDetails;
    }

    public OfferCardsInfo getCardsOfferInfo() {
        return cardsOfferInfo;
    }

    public void setCardsOfferInfo(OfferCardsInfo cardsOfferInfo) {
        this.cardsOfferInfo = cardsOfferInfo;
    }

    public OfferEmiInfo getEmiOfferInfo() {
        return emiOfferInfo;
    }

    public void setEmiOfferInfo(OfferEmiInfo emiOfferInfo) {
        this.emiOfferInfo = emiOfferInfo;
    }

    public OfferUserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(OfferUserDetails userDetails) {
        this.userDetails = userDetails;
    }

    public ArrayList<PaymentOptionOfferinfo> getNbOfferList() {
        return nbOfferList;
    }

    public ArrayList<PaymentOptionOfferinfo> getWalletOfferList() {
        return walletOfferList;
    }

    public ArrayList<PaymentOptionOfferinfo> getUpiOfferList() {
        return upiOfferList;
    }

    public ArrayList<PaymentOptionOfferinfo> getBnplOfferList() {
        return bnplOfferList;
    }

    public ArrayList<PaymentOptionOfferinfo> getClwOfferInfoList() {
        return clwOfferInfoList;
    }
}
