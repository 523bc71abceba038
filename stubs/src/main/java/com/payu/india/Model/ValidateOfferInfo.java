// Stand-in for one offer of a validate-offer answer: the offer's details, whether it applies and its percentage.
package com.payu.india.Model;

public class ValidateOfferInfo extends FetchOfferInfo {
    private boolean valid;
    private Double offerPercentage;
    private boolean allPaymentMethodsAvailable;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public Double getOfferPercentage() {
        return offerPercentage;
    }

    public boolean isAllPaymentMethodsAvailable() {
        return allPaymentMethodsAvailable;
    }
}
