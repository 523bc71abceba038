// Stand-in for the offers of one SKU in a fetch-offers answer.
package com.payu.india.Model;

import com.payu.paymentparamhelper.Sku;
import java.util.ArrayList;

public class SkuOfferInfo {
    private Sku sku;
    private ArrayList<FetchOfferInfo> offerInfoArrayList;

    public Sku getSku() {
        return sku;
    }

    public void setSku(Sku sku) {
        this.sku = sku;
    }

    public ArrayList<FetchOfferInfo> getOfferInfoArrayList() {
        return offerInfoArrayList;
    }
}
