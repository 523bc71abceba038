// Stand-in for the tax specification of the checkout answer: the GST value per payment mode.
package com.payu.india.Model;

public class TaxSpecification {
    private String upiTaxValue;
    private String cashTaxValue;
    private String mealCardTaxValue;
    private String nbTaxValue;
    private String enachTaxValue;
    private String emiTaxValue;
    private String neftRtgsTaxValue;
    private String ccTaxValue;
    private String dcTaxValue;
    private String bnplTaxValue;
    private String clwTaxValue;

    public String getUpiTaxValue() {
        return upiTaxValue;
    }

    public void setUpiTaxValue(String upiTaxValue) {
        this.upiTaxValue = upiTaxValue;
    }

    public String getCashTaxValue() {
        return cashTaxValue;
    }

    public void setCashTaxValue(String cashTaxValue) {
        this.cashTaxValue = cashTaxValue;
    }

    public String getMealCardTaxValue() {
        return mealCardTaxValue;
    }

    public void setMealCardTaxValue(String mealCardTaxValue) {
        this.mealCardTaxValue = mealCardTaxValue;
    }

    public String getNbTaxValue() {
        return nbTaxValue;
    }

    public void setNbTaxValue(String nbTaxValue) {
        this.nbTaxValue = nbTaxValue;
    }

    public String getEnachTaxValue() {
        return enachTaxValue;
    }

    public void setEnachTaxValue(String enachTaxValue) {
        this.enachTaxValue = enachTaxValue;
    }

    public String getEmiTaxValue() {
        return emiTaxValue;
    }

    public void setEmiTaxValue(String emiTaxValue) {
        this.emiTaxValue = emiTaxValue;
    }

    public String getNeftRtgsTaxValue() {
        return neftRtgsTaxValue;
    }

    public void setNeftRtgsTaxValue(String neftRtgsTaxValue) {
        this.neftRtgsTaxValue = neftRtgsTaxValue;
    }

    public String getCcTaxValue() {
        return ccTaxValue;
    }

    public void setCcTaxValue(String ccTaxValue) {
        this.ccTaxValue = ccTaxValue;
    }

    public String getDcTaxValue() {
        return dcTaxValue;
    }

    public void setDcTaxValue(String dcTaxValue) {
        this.dcTaxValue = dcTaxValue;
    }

    public String getBnplTaxValue() {
        return bnplTaxValue;
    }

    public void setBnplTaxValue(String bnplTaxValue) {
        this.bnplTaxValue = bnplTaxValue;
    }

    public String getClwTaxValue() {
        return clwTaxValue;
    }

    public void setClwTaxValue(String clwTaxValue) {
        this.clwTaxValue = clwTaxValue;
    }
}
