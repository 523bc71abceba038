// Stand-in for the core library's ValidateOfferDetails: the answer of a validate-offer call.
package com.payu.india.Model.validateOffer;

import com.payu.india.Model.SkuOfferDetails;
import com.payu.india.Model.ValidateOfferInfo;
import java.util.ArrayList;

public class ValidateOfferDetails {
    private ArrayList<ValidateOfferInfo> validateOfferInfo;
    private ArrayList<SkuOfferDetails> skuOfferDetailsList;
    private boolean autoApply;
    private Double amount;
    private Double totalCashbackDiscount;
    private Double totalInstantDiscount;
    private Double totalDiscountedAmount;
    private String failureReason;
    private boolean valid;

    public ArrayList<ValidateOfferInfo> getValidateOfferInfo() {
        return validateOfferInfo;
    }

    public ArrayList<SkuOfferDetails> getSkuOfferDetailsList() {
        return skuOfferDetailsList;
    }

    public void setSkuOfferDetailsList(ArrayList<SkuOfferDetails> skuOfferDetailsList) {
        this.skuOfferDetailsList = skuOfferDetailsList;
    }

    public boolean isAutoApply() {
        return autoApply;
    }

    public void setAutoApply(boolean autoApply) {
        this.autoApply = autoApply;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public Double getTotalCashbackDiscount() {
        return totalCashbackDiscount;
    }

    public Double getTotalInstantDiscount() {
        return totalInstantDiscount;
    }

    public Double getTotalDiscountedAmount() {
        return totalDiscountedAmount;
    }

    public String getFailureReason() {
        return failureReason;
    }

    public void setFailureReason(String failureReason) {
        this.failureReason = failureReason;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
