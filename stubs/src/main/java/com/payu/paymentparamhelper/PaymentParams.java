// Stand-in for the helper library's PaymentParams: the flat set of values posted for one transaction.
package com.payu.paymentparamhelper;

import com.payu.paymentparamhelper.siparams.SIParams;

import java.util.ArrayList;
import java.util.List;

public class PaymentParams {
    private String key;
    private String txnId;
    private String amount;
    private String productInfo;
    private String firstName;
    private String lastName;
    private String email;
    private String phone;
    private String surl;
    private String furl;
    private String notifyURL;
    private String udf1;
    private String udf2;
    private String udf3;
    private String udf4;
    private String udf5;
    private String userCredentials;
    private String userToken;
    private String hash;
    private String offerKey;
    private String sdkPlatformData;
    private String bankCode;
    private String cardNumber;
    private String cvv;
    private String expiryMonth;
    private String expiryYear;
    private String nameOnCard;
    private String cardName;
    private String cardToken;
    private String cardTokenType;
    private String cardBin;
    private String networkToken;
    private int storeCard;
    private String lookupId;
    private String panNumber;
    private String vpa;
    private String userAgent;
    private String appName;
    private String category;
    private String paymentCode;
    private String walletUrn;
    private String loadAmount;
    private String pgAppVersion;
    private String sodexoSourceId;
    private int saveSodexoCard;
    private String loggedInPhoneNumber;
    private String skuCartDetails;
    private String additionalCharges;
    private String percentageAdditionalCharges;
    private String splitPaymentDetails;
    private String deviceDetails;
    private String ifscCode;
    private String beneficiaryAccountNumber;
    private String outletId;
    private String address1;
    private String address2;
    private String city;
    private String state;
    private String country;
    private String zipCode;
    private String requestUUID;
    private String combinationUUID;
    private ArrayList<String> chargeUUIDs;
    private OlwParams olwParams;
    private SIParams siParams;
    private List<Products> productsList;

    public PaymentParams() {
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getTxnId() {
        return txnId;
    }

    public void setTxnId(String txnId) {
        this.txnId = txnId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getProductInfo() {
        return productInfo;
    }

    public void setProductInfo(String productInfo) {
        this.productInfo = productInfo;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSurl() {
        return surl;
    }

    public void setSurl(String surl) {
        this.surl = surl;
    }

    public String getFurl() {
        return furl;
    }

    public void setFurl(String furl) {
        this.furl = furl;
    }

    /**
     * Unlike the library's PaymentParams, this stub has no getter for the notify URL, so a value
     * set here is stored but cannot be read back through this class.
     */
    public void setNotifyURL(String notifyURL) {
        this.notifyURL = notifyURL;
    }

    public String getUdf1() {
        return udf1;
    }

    public void setUdf1(String udf1) {
        this.udf1 = udf1;
    }

    public String getUdf2() {
        return udf2;
    }

    public void setUdf2(String udf2) {
        this.udf2 = udf2;
    }

    public String getUdf3() {
        return udf3;
    }

    public void setUdf3(String udf3) {
        this.udf3 = udf3;
    }

    public String getUdf4() {
        return udf4;
    }

    public void setUdf4(String udf4) {
        this.udf4 = udf4;
    }

    public String getUdf5() {
        return udf5;
    }

    public void setUdf5(String udf5) {
        this.udf5 = udf5;
    }

    public String getUserCredentials() {
        return userCredentials;
    }

    public void setUserCredentials(String userCredentials) {
        this.userCredentials = userCredentials;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public String getOfferKey() {
        return offerKey;
    }

    public void setOfferKey(String offerKey) {
        this.offerKey = offerKey;
    }

    /**
     * Unlike the library's PaymentParams, this stub has no getter for the SDK platform data, so a
     * value set here is stored but cannot be read back through this class.
     */
    public void setSdkPlatformData(String sdkPlatformData) {
        this.sdkPlatformData = sdkPlatformData;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getExpiryMonth() {
        return expiryMonth;
    }

    public void setExpiryMonth(String expiryMonth) {
        this.expiryMonth = expiryMonth;
    }

    public String getExpiryYear() {
        return expiryYear;
    }

    public void setExpiryYear(String expiryYear) {
        this.expiryYear = expiryYear;
    }

    public String getNameOnCard() {
        return nameOnCard;
    }

    public void setNameOnCard(String nameOnCard) {
        this.nameOnCard = nameOnCard;
    }

    public String getCardName() {
        return cardName;
    }

    public void setCardName(String cardName) {
        this.cardName = cardName;
    }

    public String getCardToken() {
        return cardToken;
    }

    public void setCardToken(String cardToken) {
        this.cardToken = cardToken;
    }

    public String getCardTokenType() {
        return cardTokenType;
    }

    public void setCardTokenType(String cardTokenType) {
        this.cardTokenType = cardTokenType;
    }

    public String getCardBin() {
        return cardBin;
    }

    public void setCardBin(String cardBin) {
        this.cardBin = cardBin;
    }

    public String getNetworkToken() {
        return networkToken;
    }

    public void setNetworkToken(String networkToken) {
        this.networkToken = networkToken;
    }

    public int getStoreCard() {
        return storeCard;
    }

    public void setStoreCard(int storeCard) {
        this.storeCard = storeCard;
    }

    public String getLookupId() {
        return lookupId;
    }

    public void setLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    public String getPanNumber() {
        return panNumber;
    }

    public void setPanNumber(String panNumber) {
        this.panNumber = panNumber;
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public void setPaymentCode(String paymentCode) {
        this.paymentCode = paymentCode;
    }

    public String getWalletUrn() {
        return walletUrn;
    }

    public void setWalletUrn(String walletUrn) {
        this.walletUrn = walletUrn;
    }

    public String getLoadAmount() {
        return loadAmount;
    }

    public void setLoadAmount(String loadAmount) {
        this.loadAmount = loadAmount;
    }

    public String getPgAppVersion() {
        return pgAppVersion;
    }

    public void setPgAppVersion(String pgAppVersion) {
        this.pgAppVersion = pgAppVersion;
    }

    public String getSodexoSourceId() {
        return sodexoSourceId;
    }

    public void setSodexoSourceId(String sodexoSourceId) {
        this.sodexoSourceId = sodexoSourceId;
    }

    public int getSaveSodexoCard() {
        return saveSodexoCard;
    }

    public void setSaveSodexoCard(int saveSodexoCard) {
        this.saveSodexoCard = saveSodexoCard;
    }

    public String getLoggedInPhoneNumber() {
        return loggedInPhoneNumber;
    }

    public void setLoggedInPhoneNumber(String loggedInPhoneNumber) {
        this.loggedInPhoneNumber = loggedInPhoneNumber;
    }

    public String getSkuCartDetails() {
        return skuCartDetails;
    }

    public void setSkuCartDetails(String skuCartDetails) {
        this.skuCartDetails = skuCartDetails;
    }

    public String getAdditionalCharges() {
        return additionalCharges;
    }

    public void setAdditionalCharges(String additionalCharges) {
        this.additionalCharges = additionalCharges;
    }

    public String getPercentageAdditionalCharges() {
        return percentageAdditionalCharges;
    }

    public void setPercentageAdditionalCharges(String percentageAdditionalCharges) {
        this.percentageAdditionalCharges = percentageAdditionalCharges;
    }

    public String getSplitPaymentDetails() {
        return splitPaymentDetails;
    }

    public void setSplitPaymentDetails(String splitPaymentDetails) {
        this.splitPaymentDetails = splitPaymentDetails;
    }

    public String getDeviceDetails() {
        return deviceDetails;
    }

    public void setDeviceDetails(String deviceDetails) {
        this.deviceDetails = deviceDetails;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getBeneficiaryAccountNumber() {
        return beneficiaryAccountNumber;
    }

    public void setBeneficiaryAccountNumber(String beneficiaryAccountNumber) {
        this.beneficiaryAccountNumber = beneficiaryAccountNumber;
    }

    public String getOutletId() {
        return outletId;
    }

    public void setOutletId(String outletId) {
        this.outletId = outletId;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * Unlike the library's PaymentParams, this stub has no getter for the zip code, so a value set
     * here is stored but cannot be read back through this class.
     */
    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getRequestUUID() {
        return requestUUID;
    }

    public void setRequestUUID(String requestUUID) {
        this.requestUUID = requestUUID;
    }

    public String getCombinationUUID() {
        return combinationUUID;
    }

    public void setCombinationUUID(String combinationUUID) {
        this.combinationUUID = combinationUUID;
    }

    public ArrayList<String> getChargeUUIDs() {
        return chargeUUIDs;
    }

    public void setChargeUUIDs(ArrayList<String> chargeUUIDs) {
        this.chargeUUIDs = chargeUUIDs;
    }

    public OlwParams getOlwParams() {
        return olwParams;
    }

    public void setOlwParams(OlwParams olwParams) {
        this.olwParams = olwParams;
    }

    public SIParams getSiParams() {
        return siParams;
    }

    public void setSiParams(SIParams siParams) {
        this.siParams = siParams;
    }

    public List<Products> getProductsList() {
        return productsList;
    }

    public void setProductsList(List<Products> productsList) {
        this.productsList = productsList;
    }
}
