// Stand-in for the merchant parameter flags of the checkout answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class MerchantParamInfo {
    private boolean offerEnabled;
    private boolean adsEnabled;
    private boolean quickPayEnabled;
    private boolean enableInternal3DSS;
    private boolean internationalOn3DSS;
    private boolean enable3dsSDK;
    private boolean deviceIdEnabled;
    private boolean quickPayBottomSheetEnabled;
    private boolean insuranceMerchant;
    private boolean opgspMerchant;
    private boolean customerRevenueEnabled;
    private ArrayList<String> threedsBankList;
    private ArrayList<String> upiSIApps;

    public boolean isOfferEnabled() {
        return offerEnabled;
    }

    public void setOfferEnabled(boolean offerEnabled) {
        this.offerEnabled = offerEnabled;
    }

    public boolean isAdsEnabled() {
        return adsEnabled;
    }

    public void setAdsEnabled(boolean adsEnabled) {
        this.adsEnabled = adsEnabled;
    }

    public boolean isQuickPayEnabled() {
        return quickPayEnabled;
    }

    public void setQuickPayEnabled(boolean quickPayEnabled) {
        this.quickPayEnabled = quickPayEnabled;
    }

    public boolean isEnableInternal3DSS() {
        return enableInternal3DSS;
    }

    public void setEnableInternal3DSS(boolean enableInternal3DSS) {
        this.enableInternal3DSS = enableInternal3DSS;
    }

    public boolean isInternationalOn3DSS() {
        return internationalOn3DSS;
    }

    public void setInternationalOn3DSS(boolean internationalOn3DSS) {
        this.internationalOn3DSS = internationalOn3DSS;
    }

    public boolean isEnable3dsSDK() {
        return enable3dsSDK;
    }

    public void setEnable3dsSDK(boolean enable3dsSDK) {
        this.enable3dsSDK = enable3dsSDK;
    }

    public boolean isDeviceIdEnabled() {
        return deviceIdEnabled;
    }

    public boolean isQuickPayBottomSheetEnabled() {
        return quickPayBottomSheetEnabled;
    }

    public void setQuickPayBottomSheetEnabled(boolean quickPayBottomSheetEnabled) {
        this.quickPayBottomSheetEnabled = quickPayBottomSheetEnabled;
    }

    public boolean isInsuranceMerchant() {
        return insuranceMerchant;
    }

    public void setInsuranceMerchant(boolean insuranceMerchant) {
        this.insuranceMerchant = insuranceMerchant;
    }

    public boolean isOpgspMerchant() {
        return opgspMerchant;
    }

    public boolean getCustomerRevenueEnabled() {
        return customerRevenueEnabled;
    }

    public ArrayList<String> getThreedsBankList() {
        return threedsBankList;
    }

    public ArrayList<String> getUpiSIApps() {
        return upiSIApps;
    }
}
