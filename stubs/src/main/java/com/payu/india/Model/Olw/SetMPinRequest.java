// Stand-in for the core library's Olw SetMPinRequest: the body of an OLW set-MPIN request.
package com.payu.india.Model.Olw;

import org.json.JSONException;
import org.json.JSONObject;

public class SetMPinRequest {
    private final SendOtpRequest sendOtpRequest;
    private final String otp;
    private final String deviceId;
    private final String newMpin;
    private final String action;

    private SetMPinRequest(Builder builder) {
        this.sendOtpRequest = builder.sendOtpRequest;
        this.otp = builder.otp;
        this.deviceId = builder.deviceId;
        this.newMpin = builder.newMpin;
        this.action = builder.action;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("sendOtpRequest", sendOtpRequest == null ? null : sendOtpRequest.toJson());
        json.put("otp", otp);
        json.put("deviceId", deviceId);
        json.put("newMpin", newMpin);
        json.put("action", action);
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
        private String otp;
        private String deviceId;
        private String newMpin;
        private String action;

        public Builder setSendOtpRequest(SendOtpRequest sendOtpRequest) {
            this.sendOtpRequest = sendOtpRequest;
            return this;
        }

        public Builder setOtp(String otp) {
            this.otp = otp;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setNewMpin(String newMpin) {
            this.newMpin = newMpin;
            return this;
        }

        public Builder setAction(String action) {
            this.action = action;
            return this;
        }

        public SetMPinRequest build() {
            return new SetMPinRequest(this);
        }
    }
}
