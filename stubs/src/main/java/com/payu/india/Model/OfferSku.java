// Stand-in for the SKU of a validate-offer answer.
package com.payu.india.Model;

public class OfferSku {
    private String skuId;
    private String name;
    private int quantity;
    private String skuAmount;
    private boolean autoApplyOffer;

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

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public String getSkuAmount() {
        return skuAmount;
    }

    public void setSkuAmount(String skuAmount) {
        this.skuAmount = skuAmount;
    }

    public boolean isAutoApplyOffer() {
        return autoApplyOffer;
    }

    public void setAutoApplyOffer(boolean autoApplyOffer) {
        this.autoApplyOffer = autoApplyOffer;
    }
}
