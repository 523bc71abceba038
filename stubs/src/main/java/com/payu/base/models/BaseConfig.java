// Stand-in for the core library's BaseConfig: the merchant's look-and-feel and checkout options.
package com.payu.base.models;

import java.util.ArrayList;
import java.util.HashMap;

public class BaseConfig {

    private ArrayList<PaymentMode> paymentModesOrder;
    private ArrayList<OrderDetails> cartDetails;
    private ArrayList<CustomNote> customNoteDetails;
    private boolean showExitConfirmationOnCheckoutScreen;
    private String merchantName;
    private Integer merchantLogo;
    private String merchantLogoUrl;
    private ArrayList<HashMap<String, String>> enforcePaymentList;
    private String primaryColor;
    private String primaryColorDark;
    private String primaryColorAccent;
    private String baseTextColor;
    private boolean showMerchantLogo;
    private boolean enableSavedCard;
    private boolean qrScan;
    private boolean enableREOptions;
    private boolean protectedScreen;
    private String upiAppsOrder;

    public BaseConfig() {
    }

    public ArrayList<PaymentMode> getPaymentModesOrder() {
        return paymentModesOrder;
    }

    public void setPaymentModesOrder(ArrayList<PaymentMode> paymentModesOrder) {
        this.paymentModesOrder = paymentModesOrder;
    }

    public ArrayList<OrderDetails> getCartDetails() {
        return cartDetails;
    }

    public void setCartDetails(ArrayList<OrderDetails> cartDetails) {
        this.cartDetails = cartDetails;
    }

    public ArrayList<CustomNote> getCustomNoteDetails() {
        return customNoteDetails;
    }

    public void setCustomNoteDetails(ArrayList<CustomNote> customNoteDetails) {
        this.customNoteDetails = customNoteDetails;
    }

    public boolean getShowExitConfirmationOnCheckoutScreen() {
        return showExitConfirmationOnCheckoutScreen;
    }

    public void setShowExitConfirmationOnCheckoutScreen(boolean showExitConfirmationOnCheckoutScreen) {
        this.showExitConfirmationOnCheckoutScreen = showExitConfirmationOnCheckoutScreen;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public Integer getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(Integer merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public String getMerchantLogoUrl() {
        return merchantLogoUrl;
    }

    public void setMerchantLogoUrl(String merchantLogoUrl) {
        this.merchantLogoUrl = merchantLogoUrl;
    }

    public ArrayList<HashMap<String, String>> getEnforcePaymentList() {
        return enforcePaymentList;
    }

    public void setEnforcePaymentList(ArrayList<HashMap<String, String>> enforcePaymentList) {
        this.enforcePaymentList = enforcePaymentList;
    }

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getPrimaryColorDark() {
        return primaryColorDark;
    }

    public void setPrimaryColorDark(String primaryColorDark) {
        this.primaryColorDark = primaryColorDark;
    }

    public String getPrimaryColorAccent() {
        return primaryColorAccent;
    }

    public void setPrimaryColorAccent(String primaryColorAccent) {
        this.primaryColorAccent = primaryColorAccent;
    }

    public String getBaseTextColor() {
        return baseTextColor;
    }

    public void setBaseTextColor(String baseTextColor) {
        this.baseTextColor = baseTextColor;
    }

    public boolean getShowMerchantLogo() {
        return showMerchantLogo;
    }

    public void setShowMerchantLogo(boolean showMerchantLogo) {
        this.showMerchantLogo = showMerchantLogo;
    }

    public boolean getEnableSavedCard() {
        return enableSavedCard;
    }

    public void setEnableSavedCard(boolean enableSavedCard) {
        this.enableSavedCard = enableSavedCard;
    }

    public boolean isQrScan() {
        return qrScan;
    }

    public boolean getEnableREOptions() {
        return enableREOptions;
    }

    public void setEnableREOptions(boolean enableREOptions) {
        this.enableREOptions = enableREOptions;
    }

    public boolean isProtectedScreen() {
        return protectedScreen;
    }

    public void setProtectedScreen(boolean protectedScreen) {
        this.protectedScreen = protectedScreen;
    }

    public String getUpiAppsOrder() {
        return upiAppsOrder;
    }

    public void setUpiAppsOrder(String upiAppsOrder) {
        this.upiAppsOrder = upiAppsOrder;
    }
}
