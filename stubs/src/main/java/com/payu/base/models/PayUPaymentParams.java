// Stand-in for the core library's PayUPaymentParams: the merchant's description of one payment, built with its Builder.
package com.payu.base.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PayUPaymentParams {

    private final String amount;
    private final String transactionId;
    private final String key;
    private final String productInfo;
    private final String surl;
    private final String furl;
    private final String phone;
    private final String email;
    private final String firstName;
    private final String userCredential;
    private final String userToken;
    private final boolean isProduction;
    private HashMap<String, Object> additionalParams;
    private final PayUSIParams payUSIParams;
    private final String splitPaymentDetails;
    private final String additionalCharges;
    private final String percentageAdditionalCharges;
    private final List<String> enforcementOfferKeys;
    private final ArrayList<PayUBeneficiaryDetail> beneficiaryDetailList;
    private final SkuDetails skuDetails;
    private final PayUAddressDetails addressDetails;
    private final List<PayUWealthProducts> payUWealthProducts;
    private boolean enableNativeOTP;

    private PayUPaymentParams(Builder builder) {
        this.amount = builder.amount;
        this.transactionId = builder.transactionId;
        this.key = builder.key;
        this.productInfo = builder.productInfo;
        this.surl = builder.surl;
        this.furl = builder.furl;
        this.phone = builder.phone;
        this.email = builder.email;
        this.firstName = builder.firstName;
        this.userCredential = builder.userCredential;
        this.userToken = builder.userToken;
        this.isProduction = builder.isProduction;
        this.additionalParams = builder.additionalParams;
        this.payUSIParams = builder.payUSIParams;
        this.splitPaymentDetails = builder.splitPaymentDetails;
        this.additionalCharges = builder.additionalCharges;
        this.percentageAdditionalCharges = builder.percentageAdditionalCharges;
        this.enforcementOfferKeys = builder.enforcementOfferKeys;
        this.beneficiaryDetailList = builder.beneficiaryDetailList;
        this.skuDetails = builder.skuDetails;
        this.addressDetails = builder.addressDetails;
        this.payUWealthProducts = builder.payUWealthProducts;
    }

    public String getAmount() {
        return amount;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getKey() {
        return key;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public String getSurl() {
        return surl;
    }

    public String getFurl() {
        return furl;
    }

    public String getPhone() {
        return phone;
    }

    public String getEmail() {
        return email;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserCredential() {
        return userCredential;
    }

    public String getUserToken() {
        return userToken;
    }

    public boolean isProduction() {
        return isProduction;
    }

    public HashMap<String, Object> getAdditionalParams() {
        return additionalParams;
    }

    public void setAdditionalParams(HashMap<String, Object> additionalParams) {
        this.additionalParams = additionalParams;
    }

    public PayUSIParams getPayUSIParams() {
        return payUSIParams;
    }

    public String getSplitPaymentDetails() {
        return splitPaymentDetails;
    }

    public String getAdditionalCharges() {
        return additionalCharges;
    }

    public String getPercentageAdditionalCharges() {
        return percentageAdditionalCharges;
    }

    public List<String> getEnforcementOfferKeys() {
        return enforcementOfferKeys;
    }

    public ArrayList<PayUBeneficiaryDetail> getBeneficiaryDetailList() {
        return beneficiaryDetailList;
    }

    public SkuDetails getSkuDetails() {
        return skuDetails;
    }

    public PayUAddressDetails getAddressDetails() {
        return addressDetails;
    }

    public List<PayUWealthProducts> getPayUWealthProducts() {
        return payUWealthProducts;
    }

    public boolean getEnableNativeOTP() {
        return enableNativeOTP;
    }

    /** Plain fields are written as they are; nested objects are left out. */
    public JSONObject convertToJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("amount", amount);
            json.put("transactionId", transactionId);
            json.put("key", key);
            json.put("productInfo", productInfo);
            json.put("surl", surl);
            json.put("furl", furl);
            json.put("phone", phone);
            json.put("email", email);
            json.put("firstName", firstName);
            json.put("userCredential", userCredential);
            json.put("userToken", userToken);
            json.put("isProduction", isProduction);
            json.put("splitPaymentDetails", splitPaymentDetails);
            json.put("additionalCharges", additionalCharges);
            json.put("percentageAdditionalCharges", percentageAdditionalCharges);
            json.put("enableNativeOTP", enableNativeOTP);
            if (additionalParams != null) {
                json.put("additionalParams", new JSONObject(additionalParams));
            }
            if (enforcementOfferKeys != null) {
                json.put("enforcementOfferKeys", new JSONArray(enforcementOfferKeys));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static class Builder {

        private String amount;
        private String transactionId;
        private String key;
        private String productInfo;
        private String surl;
        private String furl;
        private String phone;
        private String email;
        private String firstName;
        private String userCredential;
        private String userToken;
        private boolean isProduction;
        private HashMap<String, Object> additionalParams;
        private PayUSIParams payUSIParams;
        private String splitPaymentDetails;
        private String additionalCharges;
        private String percentageAdditionalCharges;
        private List<String> enforcementOfferKeys;
        private ArrayList<PayUBeneficiaryDetail> beneficiaryDetailList;
        private SkuDetails skuDetails;
        private PayUAddressDetails addressDetails;
        private List<PayUWealthProducts> payUWealthProducts;

        public Builder() {
        }

        public Builder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public Builder setTransactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder setKey(String key) {
            this.key = key;
            return this;
        }

        public Builder setProductInfo(String productInfo) {
            this.productInfo = productInfo;
            return this;
        }

        public Builder setSurl(String surl) {
            this.surl = surl;
            return this;
        }

        public Builder setFurl(String furl) {
            this.furl = furl;
            return this;
        }

        public Builder setPhone(String phone) {
            this.phone = phone;
            return this;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setFirstName(String firstName) {
            this.firstName = firstName;
            return this;
        }

        public Builder setUserCredential(String userCredential) {
            this.userCredential = userCredential;
            return this;
        }

        public Builder setUserToken(String userToken) {
            this.userToken = userToken;
            return this;
        }

        public Builder setIsProduction(boolean isProduction) {
            this.isProduction = isProduction;
            return this;
        }

        public Builder setAdditionalParams(HashMap<String, Object> additionalParams) {
            this.additionalParams = additionalParams;
            return this;
        }

        public Builder setPayUSIParams(PayUSIParams payUSIParams) {
            this.payUSIParams = payUSIParams;
            return this;
        }

        public Builder setSplitPaymentDetails(String splitPaymentDetails) {
            this.splitPaymentDetails = splitPaymentDetails;
            return this;
        }

        public Builder setAdditionalCharges(String additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder setPercentageAdditionalCharges(String percentageAdditionalCharges) {
            this.percentageAdditionalCharges = percentageAdditionalCharges;
            return this;
        }

        public Builder setEnforcementOfferKeys(List<String> enforcementOfferKeys) {
            this.enforcementOfferKeys = enforcementOfferKeys;
            return this;
        }

        public Builder setBeneficiaryDetailsList(ArrayList<PayUBeneficiaryDetail> beneficiaryDetailList) {
            this.beneficiaryDetailList = beneficiaryDetailList;
            return this;
        }

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setAddressDetails(PayUAddressDetails addressDetails) {
            this.addressDetails = addressDetails;
            return this;
        }

        public Builder setPayUWealthProducts(List<PayUWealthProducts> payUWealthProducts) {
            this.payUWealthProducts = payUWealthProducts;
            return this;
        }

        public PayUPaymentParams build() {
            return new PayUPaymentParams(this);
        }
    }
}
