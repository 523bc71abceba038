// Stand-in for the core library's PaymentDetailsForOffer: the payment part of a validate-offer request.
package com.payu.india.Model;

public class PaymentDetailsForOffer {
    private final String category;
    private final String paymentCode;
    private final String vpa;
    private final String cardNumber;
    private final String cardToken;
    private final String cardTokenType;

    private PaymentDetailsForOffer(Builder builder) {
        this.category = builder.category;
        this.paymentCode = builder.paymentCode;
        this.vpa = builder.vpa;
        this.cardNumber = builder.cardNumber;
        this.cardToken = builder.cardToken;
        this.cardTokenType = builder.cardTokenType;
    }

    public String getCategory() {
        return category;
    }

    public String getPaymentCode() {
        return paymentCode;
    }

    public String getVpa() {
        return vpa;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public String getCardToken() {
        return cardToken;
    }

    public String getCardTokenType() {
        return cardTokenType;
    }

    public static class Builder {
        private String category;
        private String paymentCode;
        private String vpa;
        private String cardNumber;
        private String cardToken;
        private String cardTokenType;

        public Builder(String category, String paymentCode) {
            this.category = category;
            this.paymentCode = paymentCode;
        }

        public Builder setVpa(String vpa) {
            this.vpa = vpa;
            return this;
        }

        public Builder setCardNumber(String cardNumber) {
            this.cardNumber = cardNumber;
            return this;
        }

        public Builder setCardToken(String cardToken) {
            this.cardToken = cardToken;
            return this;
        }

        public Builder setCardTokenType(String cardTokenType) {
            this.cardTokenType = cardTokenType;
            return this;
        }

        public PaymentDetailsForOffer build() {
            return new PaymentDetailsForOffer(this);
        }
    }
}
