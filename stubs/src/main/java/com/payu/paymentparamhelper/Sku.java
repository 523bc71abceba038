// Stand-in for the helper library's Sku: one cart item as returned with an offer.
package com.payu.paymentparamhelper;

public class Sku {
    private String skuId;
    private String name;
    private String skuAmount;
    private int quantity;
    private boolean autoApplyOffer;

    public Sku() {
    }

    public String getSkuId() {
        return skuId;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSkuAmount() {
        return skuAmount;
    }

    public void setSkuAmount(String skuAmount) {
        this.skuAmount = skuAmount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isAutoApplyOffer() {
        return autoApplyOffer;
    }

    public boolean getAutoApplyOffer() {
        return autoApplyOffer;
    }

    public void setAutoApplyOffer(boolean autoApplyOffer) {
        this.autoApplyOffer = autoApplyOffer;
    }
}
