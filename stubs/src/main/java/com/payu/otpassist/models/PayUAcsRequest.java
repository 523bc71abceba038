// Stand-in for the OTP assist library's ACS request: the issuer page to fall back to when native OTP cannot go on.
package com.payu.otpassist.models;

public class PayUAcsRequest {

    private String acsTemplate;
    private String issuerPostData;
    private String issuerUrl;

    public PayUAcsRequest() {
    }

    public String getAcsTemplate() {
        return acsTemplate;
    }

    public String getIssuerPostData() {
        return issuerPostData;
    }

    public String getIssuerUrl() {
        return issuerUrl;
    }
}
