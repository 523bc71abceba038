// Stand-in for the core library's SkuDetails: the stock-keeping units that make up the order.
package com.payu.base.models;

import java.util.ArrayList;

public class SkuDetails {

    private final ArrayList<SKU> skus;

    public SkuDetails(ArrayList<SKU> skus) {
        this.skus = skus;
    }

    public ArrayList<SKU> getSkus() {
        return skus;
    }
}
