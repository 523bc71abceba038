// Stand-in for the core library's OlwAPIResponse: the answer of a wallet OTP or MPIN call.
package com.payu.base.models;

public class OlwAPIResponse {

    private final String responseMessage;
    private final String responseCode;
    private final Long messageCode;
    private final String responseDateTime;
    private final String clientTxnId;
    private final String token;

    public OlwAPIResponse(String responseMessage, String responseCode, Long messageCode, String responseDateTime,
                          String clientTxnId, String token) {
        this.responseMessage = responseMessage;
        this.responseCode = responseCode;
        this.messageCode = messageCode;
        this.responseDateTime = responseDateTime;
        this.clientTxnId = clientTxnId;
        this.token = token;
    }

    public String getResponseMessage() {
        return responseMessage;
    }

    public String getResponseCode() {
        return responseCode;
    }

    public Long getMessageCode() {
        return messageCode;
    }

    public String getResponseDateTime() {
        return responseDateTime;
    }

    public String getToken() {
        return token;
    }
}
