// Stand-in for the core library's GetCheckoutDetailsRequest: the body of a checkout-details request.
package com.payu.india.Model;

import org.json.JSONException;
import org.json.JSONObject;

public class GetCheckoutDetailsRequest {
    private final Usecase usecase;
    private final CustomerDetails customerDetails;
    private final GetTransactionDetails transactionDetails;
    private final CheckoutFilter checkoutFilter;
    private final String requestId;

    private GetCheckoutDetailsRequest(Builder builder) {
        this.usecase = builder.usecase;
        this.customerDetails = builder.customerDetails;
        this.transactionDetails = builder.transactionDetails;
        this.checkoutFilter = builder.checkoutFilter;
        this.requestId = builder.requestId;
    }

    JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("usecase", usecase == null ? null : usecase.toJson());
        json.put("customerDetails", customerDetails == null ? null : customerDetails.toJson());
        json.put("transactionDetails", transactionDetails == null ? null : transactionDetails.toJson());
        json.put("checkoutFilter", checkoutFilter == null ? null : checkoutFilter.toJson());
        json.put("requestId", requestId);
        return json;
    }

    public String prepareJSON() {
        try {
            return toJson().toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Builder {
        private Usecase usecase;
        private CustomerDetails customerDetails;
        private GetTransactionDetails transactionDetails;
        private CheckoutFilter checkoutFilter;
        private String requestId;

        public Builder setUsecase(Usecase usecase) {
            this.usecase = usecase;
            return this;
        }

        public Builder setCustomerDetails(CustomerDetails customerDetails) {
            this.customerDetails = customerDetails;
            return this;
        }

        public Builder setTransactionDetails(GetTransactionDetails transactionDetails) {
            this.transactionDetails = transactionDetails;
            return this;
        }

        public Builder setCheckoutFilter(CheckoutFilter checkoutFilter) {
            this.checkoutFilter = checkoutFilter;
            return this;
        }

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public GetCheckoutDetailsRequest build() {
            return new GetCheckoutDetailsRequest(this);
        }
    }
}
