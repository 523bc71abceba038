// Stand-in for the card networks an offer applies to, split by credit and debit card.
package com.payu.india.Model;

import java.util.ArrayList;

public class NetworkOfferCards {
    private ArrayList<PaymentOptionOfferinfo> networkListForCCCards;
    private ArrayList<PaymentOptionOfferinfo> networkListForDCCards;

    public ArrayList<PaymentOptionOfferinfo> getNetworkListForCCCards() {
        return networkListForCCCards;
    }

    public void setNetworkListForCCCards(ArrayList<PaymentOptionOfferinfo> networkListForCCCards) {
        this.networkListForCCCards = networkListForCCCards;
    }

    public ArrayList<PaymentOptionOfferinfo> getNetworkListForDCCards() {
        return networkListForDCCards;
    }

    public void setNetworkListForDCCards(ArrayList<PaymentOptionOfferinfo> networkListForDCCards) {
        this.networkListForDCCards = networkListForDCCards;
    }
}
