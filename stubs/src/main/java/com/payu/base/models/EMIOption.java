// Stand-in for the core library's EMIOption: an EMI group, bank or tenure offered for payment.
package com.payu.base.models;

import java.util.List;

public class EMIOption extends CardOption {
    private EmiType emiType;
    private String bankShortName;
    private Integer months;
    private Double emiValue;
    private Double interestRate;
    private Double interestCharged;
    private Double lowestInterestRate;
    private Integer minimumTxnAmount;
    private Integer maximumTxnAmount;
    private List<String> supportedBins;
    private boolean eligible;
    private boolean bankOption;

    public EMIOption() {
    }

    public EmiType getEmiType() {
        return emiType;
    }

    public void setEmiType(EmiType emiType) {
        this.emiType = emiType;
    }

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public Integer getMonths() {
        return months;
    }

    public void setMonths(Integer months) {
        this.months = months;
    }

    public Double getEmiValue() {
        return emiValue;
    }

    public void setEmiValue(Double emiValue) {
        this.emiValue = emiValue;
    }

    public Double getInterestRate() {
        return interestRate;
    }

    public void setInterestRate(Double interestRate) {
        this.interestRate = interestRate;
    }

    public Double getInterestCharged() {
        return interestCharged;
    }

    public void setInterestCharged(Double interestCharged) {
        this.interestCharged = interestCharged;
    }

    public Double getLowestInterestRate() {
        return lowestInterestRate;
    }

    public void setLowestInterestRate(Double lowestInterestRate) {
        this.lowestInterestRate = lowestInterestRate;
    }

    public Integer getMinimumTxnAmount() {
        return minimumTxnAmount;
    }

    public void setMinimumTxnAmount(Integer minimumTxnAmount) {
        this.minimumTxnAmount = minimumTxnAmount;
    }

    public Integer getMaximumTxnAmount() {
        return maximumTxnAmount;
    }

    public void setMaximumTxnAmount(Integer maximumTxnAmount) {
        this.maximumTxnAmount = maximumTxnAmount;
    }

    public List<String> getSupportedBins() {
        return supportedBins;
    }

    public void setSupportedBins(List<String> supportedBins) {
        this.supportedBins = supportedBins;
    }

    public boolean getEligible() {
        return eligible;
    }

    public void setEligible(boolean eligible) {
        this.eligible = eligible;
    }

    public boolean getBankOption() {
        return bankOption;
    }

    public void setBankOption(boolean bankOption) {
        this.bankOption = bankOption;
    }
}
