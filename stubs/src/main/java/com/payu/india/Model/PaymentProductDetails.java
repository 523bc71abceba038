// Stand-in for the core library's PaymentProductDetails: the fields every payment product entry shares.
package com.payu.india.Model;

public class PaymentProductDetails {
    private String bankName;
    private String bankCode;
    private String category;
    private String imageURL;
    private long imageUpdatedOn;
    private String additionalCharge;
    private boolean bankDown;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public long getImageUpdatedOn() {
        return imageUpdatedOn;
    }

    public void setImageUpdatedOn(long imageUpdatedOn) {
        this.imageUpdatedOn = imageUpdatedOn;
    }

    public String getAdditionalCharge() {
        return additionalCharge;
    }

    public void setAdditionalCharge(String additionalCharge) {
        this.additionalCharge = additionalCharge;
    }

    public boolean isBankDown() {
        return bankDown;
    }

    public void setBankDown(boolean bankDown) {
        this.bankDown = bankDown;
    }
}
