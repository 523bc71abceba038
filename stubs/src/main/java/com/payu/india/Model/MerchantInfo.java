// Stand-in for the merchant info of the checkout answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class MerchantInfo {
    private String walletIdentifier;
    private int retryCount;
    private MerchantParamInfo merchantParamInfo;
    private String logo;
    private String displayName;
    private String oneClickPayBankCodes;
    private ArrayList<IfscMappingDetail> ifscMappingDetails;

    public String getWalletIdentifier() {
        return walletIdentifier;
    }

    public void setWalletIdentifier(String walletIdentifier) {
        this.walletIdentifier = walletIdentifier;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public MerchantParamInfo getMerchantParamInfo() {
        return merchantParamInfo;
    }

    public void setMerchantParamInfo(MerchantParamInfo merchantParamInfo) {
        this.merchantParamInfo = merchantParamInfo;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getOneClickPayBankCodes() {
        return oneClickPayBankCodes;
    }

    public void setOneClickPayBankCodes(String oneClickPayBankCodes) {
        this.oneClickPayBankCodes = oneClickPayBankCodes;
    }

    public ArrayList<IfscMappingDetail> getIfscMappingDetails() {
        return ifscMappingDetails;
    }

    public void setIfscMappingDetails(ArrayList<IfscMappingDetail> ifscMappingDetails) {
        this.ifscMappingDetails = ifscMappingDetails;
    }
}
