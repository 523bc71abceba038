// Stand-in for the core library's CalculateEmiRequest: the amount, banks and tenures to work out EMI plans for.
package com.payu.base.models.calculateEmi;

import java.util.ArrayList;

public class CalculateEmiRequest {

    private double txnAmount;
    private Double additionalCharges;
    private ArrayList<String> bankCodes;
    private ArrayList<String> emiCodes;
    private String cardBin;
    private boolean autoApplyOffer = true;

    public CalculateEmiRequest() {
    }

    public double getTxnAmount() {
        return txnAmount;
    }

    public void setTxnAmount(double txnAmount) {
        this.txnAmount = txnAmount;
    }

    public Double getAdditionalCharges() {
        return additionalCharges;
    }

    public void setAdditionalCharges(Double additionalCharges) {
        this.additionalCharges = additionalCharges;
    }

    public ArrayList<String> getBankCodes() {
        return bankCodes;
    }

    public void setBankCodes(ArrayList<String> bankCodes) {
        this.bankCodes = bankCodes;
    }

    public ArrayList<String> getEmiCodes() {
        return emiCodes;
    }

    public void setEmiCodes(ArrayList<String> emiCodes) {
        this.emiCodes = emiCodes;
    }

    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public boolean getAutoApplyOffer() {
        return autoApplyOffer;
    }

    public void setAutoApplyOffer(boolean autoApplyOffer) {
        this.autoApplyOffer = autoApplyOffer;
    }
}
