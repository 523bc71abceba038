// Stand-in for the core library's SetMPinResponse: the answer of setting a wallet MPIN, with the issued token.
package com.payu.base.models;

public class SetMPinResponse {

    private final OlwAPIResponse olwAPIResponse;
    private final String deviceId;
    private final String token;
    private final String tokenExpiryTime;
    private final String mpinExpiryTime;

    public SetMPinResponse(OlwAPIResponse olwAPIResponse, String deviceId, String token, String tokenExpiryTime,
                           String mpinExpiryTime) {
        this.olwAPIResponse = olwAPIResponse;
        this.deviceId = deviceId;
        this.token = token;
        this.tokenExpiryTime = tokenExpiryTime;
        this.mpinExpiryTime = mpinExpiryTime;
    }

    public OlwAPIResponse getOlwAPIResponse() {
        return olwAPIResponse;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpiryTime() {
        return tokenExpiryTime;
    }

    public String getMpinExpiryTime() {
        return mpinExpiryTime;
    }
}
