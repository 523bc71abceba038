// Stand-in for the offer details of a fetch-offers answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class FetchofferDetails {
    private ArrayList<FetchOfferInfo> payuOfferList;
    private ArrayList<SkuOfferInfo> skuOfferInfoList;
    private boolean couponsAvailable;
    private boolean userPersonalizedOffersAvailable;

    public ArrayList<FetchOfferInfo> getPayuOfferList() {
        return payuOfferList;
    }

    public ArrayList<SkuOfferInfo> getSkuOfferInfoList() {
        return skuOfferInfoList;
    }

    public boolean getCouponsAvailable() {
        return couponsAvailable;
    }

    public void setCouponsAvailable(boolean couponsAvailable) {
        this.couponsAvailable = couponsAvailable;
    }

    public boolean isUserPersonalizedOffersAvailable() {
        return userPersonalizedOffersAvailable;
    }

    public void setUserPersonalizedOffersAvailable(boolean userPersonalizedOffersAvailable) {
        this.userPersonalizedOffersAvailable = userPersonalizedOffersAvailable;
    }
}
