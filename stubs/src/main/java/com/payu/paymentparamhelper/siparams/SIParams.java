// Stand-in for the helper library's SIParams: the standing-instruction block sent with a payment.
package com.payu.paymentparamhelper.siparams;

public class SIParams {
    private boolean free_trial;
    private SIParamsDetails si_details;
    private BeneficiaryDetails beneficiarydetail;
    private String ccCardType;
    private String ccCategory;

    public SIParams() {
    }

    public boolean getFree_trial() {
        return free_trial;
    }

    public void setFree_trial(boolean free_trial) {
        this.free_trial = free_trial;
    }

    public SIParamsDetails getSi_details() {
        return si_details;
    }

    public void setSi_details(SIParamsDetails si_details) {
        this.si_details = si_details;
    }

    public BeneficiaryDetails getBeneficiarydetail() {
        return beneficiarydetail;
    }

    public void setBeneficiarydetail(BeneficiaryDetails beneficiarydetail) {
        this.beneficiarydetail = beneficiarydetail;
    }

    public String getCcCardType() {
        return ccCardType;
    }

    public void setCcCardType(String ccCardType) {
        this.ccCardType = ccCardType;
    }

    public String getCcCategory() {
        return ccCategory;
    }

    public void setCcCategory(String ccCategory) {
        this.ccCategory = ccCategory;
    }
}
