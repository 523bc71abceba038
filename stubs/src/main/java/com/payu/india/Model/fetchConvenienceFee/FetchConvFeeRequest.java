// Stand-in for the core library's FetchConvFeeRequest: the body of a convenience-fee request.
package com.payu.india.Model.fetchConvenienceFee;

import java.util.ArrayList;

public class FetchConvFeeRequest {
    private final String payuId;
    private final String merchantKey;
    private final double amount;
    private final String source;
    private final String timeStamp;
    private final String requestId;
    private final CommonDynamicAttributes commonDynamicAttributes;
    private final ArrayList<VariableDynamicAttributes> variableDynamicAttributesList;

    private FetchConvFeeRequest(Builder builder) {
        this.payuId = builder.payuId;
        this.merchantKey = builder.merchantKey;
        this.amount = builder.amount;
        this.source = builder.source;
        this.timeStamp = builder.timeStamp;
        this.requestId = builder.requestId;
        this.commonDynamicAttributes = builder.commonDynamicAttributes;
        this.variableDynamicAttributesList = builder.variableDynamicAttributesList;
    }

    public String getPayuId() {
        return payuId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public double getAmount() {
        return amount;
    }

    public String getSource() {
        return source;
    }

    public static class Builder {
        private String payuId;
        private String merchantKey;
        private double amount;
        private String source;
        private String timeStamp;
        private String requestId;
        private CommonDynamicAttributes commonDynamicAttributes;
        private ArrayList<VariableDynamicAttributes> variableDynamicAttributesList;

        public Builder setPayuId(String payuId) {
            this.payuId = payuId;
            return this;
        }

        public Builder setMerchantKey(String merchantKey) {
            this.merchantKey = merchantKey;
            return this;
        }

        public Builder setAmount(double amount) {
            this.amount = amount;
            return this;
        }

        public Builder setSource(String source) {
            this.source = source;
            return this;
        }

        public Builder setTimeStamp(String timeStamp) {
            this.timeStamp = timeStamp;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCommonDynamicAttributes(CommonDynamicAttributes commonDynamicAttributes) {
            this.commonDynamicAttributes = commonDynamicAttributes;
            return this;
        }

        public Builder setVariableDynamicAttributesList(ArrayList<VariableDynamicAttributes> variableDynamicAttributesList) {
            this.variableDynamicAttributesList = variableDynamicAttributesList;
            return this;
        }

        public FetchConvFeeRequest build() {
            return new FetchConvFeeRequest(this);
        }
    }
}
