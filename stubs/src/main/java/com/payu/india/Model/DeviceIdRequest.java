// Stand-in for the core library's DeviceIdRequest: the body of a device-id update.
package com.payu.india.Model;

public class DeviceIdRequest {
    private final String payUID;
    private final String gaid;

    private DeviceIdRequest(Builder builder) {
        this.payUID = builder.payUID;
        this.gaid = builder.gaid;
    }

    public String getPayUID() {
        return payUID;
    }

    public String getGaid() {
        return gaid;
    }

    public static class Builder {
        private String payUID;
        private String gaid;

        public Builder setPayUID(String payUID) {
            this.payUID = payUID;
            return this;
        }

        public Builder setGaid(String gaid) {
            this.gaid = gaid;
            return this;
        }

        public DeviceIdRequest build() {
            return new DeviceIdRequest(this);
        }
    }
}
