// Stand-in for the core library's ImageParam: which payment option needs an image, and the fallback drawable.
package com.payu.base.models;

public class ImageParam {

    private PaymentOption paymentOption;
    private boolean cardScheme;
    private int defaultDrawable;
    private String imageKey;

    public ImageParam() {
    }

    public PaymentOption getPaymentOption() {
        return paymentOption;
    }

    public void setPaymentOption(PaymentOption paymentOption) {
        this.paymentOption = paymentOption;
    }

    public boolean isCardScheme() {
        return cardScheme;
    }

    public void setCardScheme(boolean cardScheme) {
        this.cardScheme = cardScheme;
    }

    public int getDefaultDrawable() {
        return defaultDrawable;
    }

    public void setDefaultDrawable(int defaultDrawable) {
        this.defaultDrawable = defaultDrawable;
    }

    public String getImageKey() {
        return imageKey;
    }

    public void setImageKey(String imageKey) {
        this.imageKey = imageKey;
    }
}
