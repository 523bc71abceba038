// Stand-in for the EMI part of an offer: the EMI banks it applies to per EMI type.
package com.payu.india.Model;

import java.util.ArrayList;

public class OfferEmiInfo {
    private ArrayList<EMIOptionInOffers> emiCCOffersArrayList;
    private ArrayList<EMIOptionInOffers> emiDCOffersArrayList;
    private ArrayList<EMIOptionInOffers> emiCardLessOffersArrayList;

    public ArrayList<EMIOptionInOffers> getEmiCCOffersArrayList() {
        return emiCCOffersArrayList;
    }

    public void setEmiCCOffersArrayList(ArrayList<EMIOptionInOffers> emiCCOffersArrayList) {
        this.emiCCOffersArrayList = emiCCOffersArrayList;
    }

    public ArrayList<EMIOptionInOffers> getEmiDCOffersArrayList() {
        return emiDCOffersArrayList;
    }

    public void setEmiDCOffersArrayList(ArrayList<EMIOptionInOffers> emiDCOffersArrayList) {
        this.emiDCOffersArrayList = emiDCOffersArrayList;
    }

    public ArrayList<EMIOptionInOffers> getEmiCardLessOffersArrayList() {
        return emiCardLessOffersArrayList;
    }

    public void setEmiCardLessOffersArrayList(ArrayList<EMIOptionInOffers> emiCardLessOffersArrayList) {
        this.emiCardLessOffersArrayList = emiCardLessOffersArrayList;
    }
}
