// Stand-in for the OTP assist library's configuration: post data and display settings of a native OTP payment.
package com.payu.otpassist;

import android.graphics.drawable.Drawable;

/**
 * In this stub, openSeamless reads only the post data; every other setting here is stored and
 * returned but changes nothing, whereas the library's page uses the display and timeout settings.
 */
public class PayUOtpAssistConfig {

    private String postData;
    private boolean shouldAllowAutoSubmit;
    private boolean shouldShowMerchantSummary;
    private Drawable merchantLogo;
    private long waitingTime;
    private long merchantResponseTimeout;
    private int primaryColor;
    private boolean shouldShowSecureWebView;
    private boolean sdkLessFlow;
    private boolean production;
    private boolean protectedScreen;

    public PayUOtpAssistConfig() {
    }

    public String getPostData() {
        return postData;
    }

    public void setPostData(String postData) {
        this.postData = postData;
    }

    public boolean getShouldAllowAutoSubmit() {
        return shouldAllowAutoSubmit;
    }

    public void setShouldAllowAutoSubmit(boolean shouldAllowAutoSubmit) {
        this.shouldAllowAutoSubmit = shouldAllowAutoSubmit;
    }

    public boolean getShouldShowMerchantSummary() {
        return shouldShowMerchantSummary;
    }

    public void setShouldShowMerchantSummary(boolean shouldShowMerchantSummary) {
        this.shouldShowMerchantSummary = shouldShowMerchantSummary;
    }

    public Drawable getMerchantLogo() {
        return merchantLogo;
    }

    public void setMerchantLogo(Drawable merchantLogo) {
        this.merchantLogo = merchantLogo;
    }

    public long getWaitingTime() {
        return waitingTime;
    }

    public void setWaitingTime(long waitingTime) {
        this.waitingTime = waitingTime;
    }

    public long getMerchantResponseTimeout() {
        return merchantResponseTimeout;
    }

    public void setMerchantResponseTimeout(long merchantResponseTimeout) {
        this.merchantResponseTimeout = merchantResponseTimeout;
    }

    public int getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(int primaryColor) {
        this.primaryColor = primaryColor;
    }

    public boolean getShouldShowSecureWebView() {
        return shouldShowSecureWebView;
    }

    public void setShouldShowSecureWebView(boolean shouldShowSecureWebView) {
        this.shouldShowSecureWebView = shouldShowSecureWebView;
    }

    public boolean getSdkLessFlow() {
        return sdkLessFlow;
    }

    public void setSdkLessFlow(boolean sdkLessFlow) {
        this.sdkLessFlow = sdkLessFlow;
    }

    public boolean isProduction() {
        return production;
    }

    public void setProduction(boolean production) {
        this.production = production;
    }

    public boolean isProtectedScreen() {
        return protectedScreen;
    }

    public void setProtectedScreen(boolean protectedScreen) {
        this.protectedScreen = protectedScreen;
    }
}
