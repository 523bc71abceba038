// Stand-in for the core library's InternalConfig: process-wide checkout state shared between the api layer and the screens.
package com.payu.base.models;

import java.util.ArrayList;

public final class InternalConfig {

    public static final InternalConfig INSTANCE = new InternalConfig();

    public static String deviceId;
    public static SelectedOfferInfo selectedOfferInfo;
    public static OfferInfo userSelectedOfferInfo;
    public static ArrayList<UserAccountInfo> userAccountInfoList;
    public static boolean isQuickPayEnabled;
    public static boolean isQuickPayBottomSheetEnabled;
    public static boolean offerEnabled;
    public static Boolean pricingCFCall;
    public static boolean userPersonalizedOffersAvailable;
    public static boolean isUserConsentAvailableForPersonalisedOffers;
    public static boolean adsEnabled;
    public static boolean enableInternal3DSS;
    public static boolean internationalOn3DSS;
    public static boolean enable3dsSDK;
    public static boolean deviceIdApiEnabled;
    public static boolean insuranceMerchant;
    public static ArrayList<String> threeDSSupportedBankList;
    public static ArrayList<String> supportedUpiSiIntentAppList;
    public static String logo;
    public static String oneClickPayBankCodes;
    public static String walletIdentifier;
    public static String merchantDisplayName;
    public static ArrayList<String> noCostEmi;
    public static ArrayList<String> offerBankListEmi;
    public static String appliedCouponOfferKey;
    public static boolean couponsAvailable;
    public static boolean retryTxn;

    private static boolean enforced;
    private static EmiOfferInfo emiOfferInfo;
    private static Double interestCharged;
    private static String outletId;
    private static boolean paymentOptionSelected;

    private InternalConfig() {
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static SelectedOfferInfo getSelectedOfferInfo() {
        return selectedOfferInfo;
    }

    public static void setSelectedOfferInfo(SelectedOfferInfo selectedOfferInfo) {
        InternalConfig.selectedOfferInfo = selectedOfferInfo;
    }

    public static OfferInfo getUserSelectedOfferInfo() {
        return userSelectedOfferInfo;
    }

    public static void setUserSelectedOfferInfo(OfferInfo userSelectedOfferInfo) {
        InternalConfig.userSelectedOfferInfo = userSelectedOfferInfo;
    }

    public static ArrayList<UserAccountInfo> getUserAccountInfoList() {
        return userAccountInfoList;
    }

    public static boolean isQuickPayEnabled() {
        return isQuickPayEnabled;
    }

    public static boolean isQuickPayBottomSheetEnabled() {
        return isQuickPayBottomSheetEnabled;
    }

    public static boolean isOfferEnabled() {
        return offerEnabled;
    }

    public static void setOfferEnabled(boolean offerEnabled) {
        InternalConfig.offerEnabled = offerEnabled;
    }

    public static Boolean isPricingCFCall() {
        return pricingCFCall;
    }

    public static boolean isUserPersonalizedOffersAvailable() {
        return userPersonalizedOffersAvailable;
    }

    public static void setUserPersonalizedOffersAvailable(boolean userPersonalizedOffersAvailable) {
        InternalConfig.userPersonalizedOffersAvailable = userPersonalizedOffersAvailable;
    }

    public static void setUserConsentAvailableForPersonalisedOffers(boolean userConsentAvailable) {
        InternalConfig.isUserConsentAvailableForPersonalisedOffers = userConsentAvailable;
    }

    public static void setNoCostEmi(ArrayList<String> noCostEmi) {
        InternalConfig.noCostEmi = noCostEmi;
    }

    public static void setOfferBankListEmi(ArrayList<String> offerBankListEmi) {
        InternalConfig.offerBankListEmi = offerBankListEmi;
    }

    public static void setAppliedCouponOfferKey(String appliedCouponOfferKey) {
        InternalConfig.appliedCouponOfferKey = appliedCouponOfferKey;
    }

    public static void setCouponsAvailable(boolean couponsAvailable) {
        InternalConfig.couponsAvailable = couponsAvailable;
    }

    public static void setRetryTxn(boolean retryTxn) {
        InternalConfig.retryTxn = retryTxn;
    }

    public static void setEnforced(boolean enforced) {
        InternalConfig.enforced = enforced;
    }

    public static void setEmiOfferInfo(EmiOfferInfo emiOfferInfo) {
        InternalConfig.emiOfferInfo = emiOfferInfo;
    }

    public static void setInterestCharged(Double interestCharged) {
        InternalConfig.interestCharged = interestCharged;
    }

    public static String getOutletId() {
        return outletId;
    }

    public static void setOutletId(String outletId) {
        InternalConfig.outletId = outletId;
    }

    public static void setPaymentOptionSelected(boolean paymentOptionSelected) {
        InternalConfig.paymentOptionSelected = paymentOptionSelected;
    }
}
