// Stand-in for the core library's PaymentOptionOfferinfo: one payment option an offer applies to.
package com.payu.india.Model;

public class PaymentOptionOfferinfo {
    private String title;
    private String paymentCode;
    private String paymentOptionName;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getPaymentOptionName() {
        return paymentOptionName;
    }

    public void setPaymentOptionName(String paymentOptionName) {
        this.paymentOptionName = paymentOptionName;
    }
}
