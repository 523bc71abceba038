// Stand-in for the core library's DeviceIdRequestModel: the ids sent when registering the device.
package com.payu.base.models;

public class DeviceIdRequestModel {

    private final String payUID;
    private final String gaID;

    public DeviceIdRequestModel(String payUID, String gaID) {
        this.payUID = payUID;
        this.gaID = gaID;
    }

    public String getPayUID() {
        return payUID;
    }

    public String getGaID() {
        return gaID;
    }
}
