// Stand-in for the core library's EmiDetails: one EMI plan of a bank, with its cost and discounts.
package com.payu.base.models.calculateEmi;

public class EmiDetails {

    private double transactionAmount;
    private double emiAmount;
    private double additionalCost;
    private double bankRate;
    private double bankCharge;
    private double amount;
    private String cardType;
    private String tenure;
    private String loanAmount;
    private NceDiscount offerDiscount;
    private NceDiscount nceDiscount;
    private double totalPayableAmount;
    private double subventionAmount;
    private double emiValue;
    private double emiInterestPaid;
    private String emiBankCode;
    private Double processingFee;
    private String processingFeeMessage;

    public EmiDetails() {
    }

    public double getTransactionAmount() {
        return transactionAmount;
    }

    public void setTransactionAmount(double transactionAmount) {
        this.transactionAmount = transactionAmount;
    }

    public double getEmiAmount() {
        return emiAmount;
    }

    public void setEmiAmount(double emiAmount) {
        this.emiAmount = emiAmount;
    }

    public double getAdditionalCost() {
        return additionalCost;
    }

    public void setAdditionalCost(double additionalCost) {
        this.additionalCost = additionalCost;
    }

    public double getBankRate() {
        return bankRate;
    }

    public void setBankRate(double bankRate) {
        this.bankRate = bankRate;
    }

    public double getBankCharge() {
        return bankCharge;
    }

    public void setBankCharge(double bankCharge) {
        this.bankCharge = bankCharge;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getTenure() {
        return tenure;
    }

    public void setTenure(String tenure) {
        this.tenure = tenure;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public NceDiscount getOfferDiscount() {
        return offerDiscount;
    }

    public void setOfferDiscount(NceDiscount offerDiscount) {
        this.offerDiscount = offerDiscount;
    }

    public NceDiscount getNceDiscount() {
        return nceDiscount;
    }

    public void setNceDiscount(NceDiscount nceDiscount) {
        this.nceDiscount = nceDiscount;
    }

    public double getTotalPayableAmount() {
        return totalPayableAmount;
    }

    public void setTotalPayableAmount(double totalPayableAmount) {
        this.totalPayableAmount = totalPayableAmount;
    }

    public double getSubventionAmount() {
        return subventionAmount;
    }

    public void setSubventionAmount(double subventionAmount) {
        this.subventionAmount = subventionAmount;
    }

    public double getEmiValue() {
        return emiValue;
    }

    public void setEmiValue(double emiValue) {
        this.emiValue = emiValue;
    }

    public void setEmiInterestPaid(double emiInterestPaid) {
        this.emiInterestPaid = emiInterestPaid;
    }

    public String getEmiBankCode() {
        return emiBankCode;
    }

    public void setEmiBankCode(String emiBankCode) {
        this.emiBankCode = emiBankCode;
    }

    public Double getProcessingFee() {
        return processingFee;
    }

    public void setProcessingFee(Double processingFee) {
        this.processingFee = processingFee;
    }

    public String getProcessingFeeMessage() {
        return processingFeeMessage;
    }

    public void setProcessingFeeMessage(String processingFeeMessage) {
        this.processingFeeMessage = processingFeeMessage;
    }
}
