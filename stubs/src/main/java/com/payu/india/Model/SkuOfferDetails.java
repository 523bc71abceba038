// Stand-in for the validated offers of one SKU in a validate-offer answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class SkuOfferDetails {
    private boolean valid;
    private OfferSku sku;
    private ArrayList<ValidateOfferInfo> validateOfferInfoList;

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public OfferSku getSku() {
        return sku;
    }

    public void setSku(OfferSku sku) {
        this.sku = sku;
    }

    public ArrayList<ValidateOfferInfo> getValidateOfferInfoList() {
        return validateOfferInfoList;
    }
}
