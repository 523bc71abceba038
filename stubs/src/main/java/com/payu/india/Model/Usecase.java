// Stand-in for the core library's Usecase: which parts a checkout-details request asks for.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class Usecase {
    private final boolean checkCustomerEligibility;
    private final boolean checkDownStatus;
    private final boolean additionalCharges;
    private final boolean extendedPaymentDetails;
    private final boolean taxSpecification;
    private final boolean merchantDetails;
    private final boolean paymentDetailsWithExtraFields;
    private final boolean sdkDetails;

    private Usecase(Builder builder) {
        this.checkCustomerEligibility = builder.checkCustomerEligibility;
        this.checkDownStatus = builder.checkDownStatus;
        this.additionalCharges = builder.additionalCharges;
        this.extendedPaymentDetails = builder.extendedPaymentDetails;
        this.taxSpecification = builder.taxSpecification;
        this.merchantDetails = builder.merchantDetails;
        this.paymentDetailsWithExtraFields = builder.paymentDetailsWithExtraFields;
        this.sdkDetails = builder.sdkDetails;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("checkCustomerEligibility", checkCustomerEligibility);
        json.put("checkDownStatus", checkDownStatus);
        json.put("additionalCharges", additionalCharges);
        json.put("extendedPaymentDetails", extendedPaymentDetails);
        json.put("taxSpecification", taxSpecification);
        json.put("merchantDetails", merchantDetails);
        json.put("paymentDetailsWithExtraFields", paymentDetailsWithExtraFields);
        json.put("sdkDetails", sdkDetails);
        return json;
    }

    public static class Builder {
        private boolean checkCustomerEligibility;
        private boolean checkDownStatus;
        private boolean additionalCharges;
        private boolean extendedPaymentDetails;
        private boolean taxSpecification;
        private boolean merchantDetails;
        private boolean paymentDetailsWithExtraFields;
        private boolean sdkDetails;

        public Builder setCheckCustomerEligibility(boolean checkCustomerEligibility) {
            this.checkCustomerEligibility = checkCustomerEligibility;
            return this;
        }

        public Builder shouldCheckDownStatus(boolean checkDownStatus) {
            this.checkDownStatus = checkDownStatus;
            return this;
        }

        public Builder shouldGetAdditionalCharges(boolean additionalCharges) {
            this.additionalCharges = additionalCharges;
            return this;
        }

        public Builder shouldGetExtendedPaymentDetails(boolean extendedPaymentDetails) {
            this.extendedPaymentDetails = extendedPaymentDetails;
            return this;
        }

        public Builder shouldGetTaxSpecification(boolean taxSpecification) {
            this.taxSpecification = taxSpecification;
            return this;
        }

        public Builder shouldGetMerchantDetails(boolean merchantDetails) {
            this.merchantDetails = merchantDetails;
            return this;
        }

        public Builder shouldGetPaymentDetailsWithExtraFields(boolean paymentDetailsWithExtraFields) {
            this.paymentDetailsWithExtraFields = paymentDetailsWithExtraFields;
            return this;
        }

        public Builder shouldGetSdkDetails(boolean sdkDetails) {
            this.sdkDetails = sdkDetails;
            return this;
        }

        public Usecase build() {
            return new Usecase(this);
        }
    }
}
