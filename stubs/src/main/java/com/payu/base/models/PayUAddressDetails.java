// Stand-in for the core library's PayUAddressDetails: the customer's postal address.
package com.payu.base.models;

public class PayUAddressDetails {

    private final String lastName;
    private final String address1;
    private final String address2;
    private final String city;
    private final String state;
    private final String country;
    private final String zipcode;

    private PayUAddressDetails(Builder builder) {
        this.lastName = builder.lastName;
        this.address1 = builder.address1;
        this.address2 = builder.address2;
        this.city = builder.city;
        this.state = builder.state;
        this.country = builder.country;
        this.zipcode = builder.zipcode;
    }

    public String getLastName() {
        return lastName;
    }

    public String getAddress1() {
        return address1;
    }

    public String getAddress2() {
        return address2;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getCountry() {
        return country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public static class Builder {

        private String lastName;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String country;
        private String zipcode;

        public Builder() {
        }

        public Builder setLastName(String lastName) {
            this.lastName = lastName;
            return this;
        }

        public Builder setAddress1(String address1) {
            this.address1 = address1;
            return this;
        }

        public Builder setAddress2(String address2) {
            this.address2 = address2;
            return this;
        }

        public Builder setCity(String city) {
            this.city = city;
            return this;
        }

        public Builder setState(String state) {
            this.state = state;
            return this;
        }

        public Builder setCountry(String country) {
            this.country = country;
            return this;
        }

        public Builder setZipcode(String zipcode) {
            this.zipcode = zipcode;
            return this;
        }

        public PayUAddressDetails build() {
            return new PayUAddressDetails(this);
        }
    }
}
