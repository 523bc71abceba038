// Stand-in for the core library's EMIOptionInOffers: one EMI bank and the offer options under it.
package com.payu.india.Model;

import java.util.ArrayList;

public class EMIOptionInOffers {
    private String bankCode;
    private ArrayList<PaymentOptionOfferinfo> paymentOptionOfferinfoArrayList;

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public ArrayList<PaymentOptionOfferinfo> getPaymentOptionOfferinfoArrayList() {
        return paymentOptionOfferinfoArrayList;
    }
}
