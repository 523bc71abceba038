// Stand-in for the tax specification of the checkout answer: the GST value per payment mode.
package com.payu.india.Model;

public class TaxSpecification {
    /**
     * Without setters every tax value stays null in this stub; the core library fills them from
     * the checkout answer.
     */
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

    public String getCashTaxValue() {
        return cashTaxValue;
    }

    public String getMealCardTaxValue() {
        return mealCardTaxValue;
    }

    public String getNbTaxValue() {
        return nbTaxValue;
    }

    public String getEnachTaxValue() {
        return enachTaxValue;
    }

    public String getEmiTaxValue() {
        return emiTaxValue;
    }

    public String getNeftRtgsTaxValue() {
        return neftRtgsTaxValue;
    }

    public String getCcTaxValue() {
        return ccTaxValue;
    }

    public String getDcTaxValue() {
        return dcTaxValue;
    }

    public String getBnplTaxValue() {
        return bnplTaxValue;
    }

    public String getClwTaxValue() {
        return clwTaxValue;
    }
}
