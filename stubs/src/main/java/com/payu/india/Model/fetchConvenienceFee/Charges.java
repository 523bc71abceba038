// Stand-in for the core library's Charges: one convenience-fee charge.
package com.payu.india.Model.fetchConvenienceFee;

public class Charges {
    private String chargeUuid;
    private String chargeName;
    private Double baseFee;
    private Double taxAmount;
    private String ruleId;

    public String getChargeUuid() {
        return chargeUuid;
    }

    public String getChargeName() {
        return chargeName;
    }

    public Double getBaseFee() {
        return baseFee;
    }

    public Double getTaxAmount() {
        return taxAmount;
    }

    public String getRuleId() {
        return ruleId;
    }
}
