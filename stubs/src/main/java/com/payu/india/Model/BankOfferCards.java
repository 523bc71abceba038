// Stand-in for the banks an offer applies to, split by credit and debit card.
package com.payu.india.Model;

import java.util.ArrayList;

public class BankOfferCards {
    private ArrayList<PaymentOptionOfferinfo> banksListForCCCards;
    private ArrayList<PaymentOptionOfferinfo> banksListForDCCards;

    public ArrayList<PaymentOptionOfferinfo> getBanksListForCCCards() {
        return banksListForCCCards;
    }

    public void setBanksListForCCCards(ArrayList<PaymentOptionOfferinfo> banksListForCCCards) {
        this.banksListForCCCards = banksListForCCCards;
    }

    public ArrayList<PaymentOptionOfferinfo> getBanksListForDCCards() {
        return banksListForDCCards;
    }

    public void setBanksListForDCCards(ArrayList<PaymentOptionOfferinfo> banksListForDCCards) {
        this.banksListForDCCards = banksListForDCCards;
    }
}
