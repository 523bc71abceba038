// Stand-in for one offer of a validate-offer answer.
package com.payu.india.Model;

public class ValidateOfferInfo {
    private boolean valid;
    private Double offerPercentage;
    private DiscountDetails discountDetails;
    private String type;
    private String offerKey;
    private String title;
    private String description;
    private String tnc;
    private String tncLink;
    private Double minTxnAmount;
    private Double maxTxnAmount;
    private String offerType;
    private String validFrom;
    private String validTo;
    private boolean noCostEmi;
    private boolean skuOffer;
    private boolean allPaymentMethodsAvailable;
    private boolean toDisplay;
    private boolean userVerificationRequired;
    private OfferUserDetails userDetails;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Double getOfferPercentage() {
        return offerPercentage;
    }

    public void setOfferPercentage(Double offerPercentage) {
        this.offerPercentage = offerPercentage;
    }

    public DiscountDetails getDiscountDetails() {
        return discountDetails;
    }

    public void setDiscountDetails(DiscountDetails discountDetails) {
        this.discountDetails = discountDetails;
    }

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

    public boolean isAllPaymentMethodsAvailable() {
        return allPaymentMethodsAvailable;
    }

    public void setAllPaymentMethodsAvailable(boolean allPaymentMethodsAvailable) {
        this.allPaymentMethodsAvailable = allPaymentMethodsAvailable;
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

    public OfferUserDetails getUserDetails() {
        return userDetails;
    }

    public void setUserDetails(OfferUserDetails userDetails) {
        this.userDetails = userDetails;
    }
}
