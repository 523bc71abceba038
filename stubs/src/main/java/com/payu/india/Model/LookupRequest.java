// Stand-in for the core library's LookupRequest: the body of an MCP lookup request.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class LookupRequest {
    private final String amount;
    private final String currency;
    private final String merchantAccessKey;
    private final String merchantOrderId;
    private final ProductType productType;
    private final String signature;

    private LookupRequest(LookupApiRequestBuilder builder) {
        this.amount = builder.amount;
        this.currency = builder.currency;
        this.merchantAccessKey = builder.merchantAccessKey;
        this.merchantOrderId = builder.merchantOrderId;
        this.productType = builder.productType;
        this.signature = builder.signature;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("amount", amount);
        json.put("currency", currency);
        json.put("merchantAccessKey", merchantAccessKey);
        json.put("merchantOrderId", merchantOrderId);
        json.put("productType", productType == null ? null : productType.name());
        json.put("signature", signature);
        return json;
    }

    public String prepareJSON() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public enum ProductType {
        MCP
    }

    public static class LookupApiRequestBuilder {
        private String amount;
        private String currency;
        private String merchantAccessKey;
        private String merchantOrderId;
        private ProductType productType;
        private String signature;

        public LookupApiRequestBuilder setAmount(String amount) {
            this.amount = amount;
            return this;
        }

        public LookupApiRequestBuilder setCurrency(String currency) {
            this.currency = currency;
            return this;
        }

        public LookupApiRequestBuilder setMerchantAccessKey(String merchantAccessKey) {
            this.merchantAccessKey = merchantAccessKey;
            return this;
        }

        public LookupApiRequestBuilder setMerchantOrderId(String merchantOrderId) {
            this.merchantOrderId = merchantOrderId;
            return this;
        }

        public LookupApiRequestBuilder setProductType(ProductType productType) {
            this.productType = productType;
            return this;
        }

        public LookupApiRequestBuilder setSignature(String signature) {
            this.signature = signature;
            return this;
        }

        public LookupRequest build() {
            return new LookupRequest(this);
        }
    }
}
