// Stand-in for the core library's Olw VerifyMPinRequest: the body of an OLW verify-MPIN request.
package com.payu.india.Model.Olw;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyMPinRequest {
    private final SendOtpRequest sendOtpRequest;
    private final String mPin;
    private final String deviceId;

    private VerifyMPinRequest(Builder builder) {
        this.sendOtpRequest = builder.sendOtpRequest;
        this.mPin = builder.mPin;
        this.deviceId = builder.deviceId;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sendOtpRequest", sendOtpRequest == null ? null : sendOtpRequest.toJson());
        json.put("mPin", mPin);
        json.put("deviceId", deviceId);
        return json;
    }

    public String getJson() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private SendOtpRequest sendOtpRequest;
        private String mPin;
        private String deviceId;

        public Builder setSendOtpRequest(SendOtpRequest sendOtpRequest) {
            this.sendOtpRequest = sendOtpRequest;
            return this;
        }

        public Builder setMPin(String mPin) {
            this.mPin = mPin;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public VerifyMPinRequest build() {
            return new VerifyMPinRequest(this);
        }
    }
}
