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

    public MerchantParamInfo getMerchantParamInfo() {
        return merchantParamInfo;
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

    public String getOneClickPayBankCodes() {
        return oneClickPayBankCodes;
    }

    public void setOneClickPayBankCodes(String oneClickPayBankCodes) {
        this.oneClickPayBankCodes = oneClickPayBankCodes;
    }

    public ArrayList<IfscMappingDetail> getIfscMappingDetails() {
        return ifscMappingDetails;
    }
}
