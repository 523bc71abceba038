// Stand-in for the core library's PaymentOption: one selectable way to pay (a bank, an app, a card, a plan).
package com.payu.base.models;

import java.util.ArrayList;
import java.util.List;

public class PaymentOption implements Cloneable {
    private PaymentType paymentType;
    private String bankName = "";
    private String bankCode;
    private String category;
    private String subText;
    private String phoneNumber = "";
    private String imageURL;
    private Long imageUpdatedOn;
    private boolean bankDown;
    private Double additionalCharge;
    private Double gst;
    private Double gstPercentageValue;
    private Object otherParams;
    private ArrayList<PaymentOption> optionList;
    private int priority;
    private List<String> verificationModeList;
    private CardBinInfo cardBinInfo;
    private boolean shouldSaveCard;
    private String accountNumber;
    private String ifscCode;
    private String userAgent;
    private boolean quickPayTxn;
    private boolean secureWebview;
    private FeeCombinations feeCombinations;

    public PaymentOption() {
    }

    public PaymentType getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getSubText() {
        return subText;
    }

    public void setSubText(String subText) {
        this.subText = subText;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public Long getImageUpdatedOn() {
        return imageUpdatedOn;
    }

    public void setImageUpdatedOn(Long imageUpdatedOn) {
        this.imageUpdatedOn = imageUpdatedOn;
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

    public Object getOtherParams() {
        return otherParams;
    }

    public void setOtherParams(Object otherParams) {
        this.otherParams = otherParams;
    }

    public ArrayList<PaymentOption> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<PaymentOption> optionList) {
        this.optionList = optionList;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public List<String> getVerificationModeList() {
        return verificationModeList;
    }

    public void setVerificationModeList(List<String> verificationModeList) {
        this.verificationModeList = verificationModeList;
    }

    public CardBinInfo getCardBinInfo() {
        return cardBinInfo;
    }

    public void setCardBinInfo(CardBinInfo cardBinInfo) {
        this.cardBinInfo = cardBinInfo;
    }

    public boolean getShouldSaveCard() {
        return shouldSaveCard;
    }

    public void setShouldSaveCard(boolean shouldSaveCard) {
        this.shouldSaveCard = shouldSaveCard;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public boolean isQuickPayTxn() {
        return quickPayTxn;
    }

    public boolean isSecureWebview() {
        return secureWebview;
    }

    public void setSecureWebview(boolean secureWebview) {
        this.secureWebview = secureWebview;
    }

    public FeeCombinations getFeeCombinations() {
        return feeCombinations;
    }

    public void setFeeCombinations(FeeCombinations feeCombinations) {
        this.feeCombinations = feeCombinations;
    }

    @Override
    public PaymentOption clone() {
        try {
            return (PaymentOption) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
