// Stand-in for one IFSC mapping entry of the merchant info: a bank and its IFSC prefix.
package com.payu.india.Model;

public class IfscMappingDetail {
    private String ifscCode;
    private String bankName;
    private String imageUrl;
    private String ibiboCode;

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }
}
