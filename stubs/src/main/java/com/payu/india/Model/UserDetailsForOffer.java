// Stand-in for the core library's UserDetailsForOffer: the user part of a validate-offer request.
package com.payu.india.Model;

public class UserDetailsForOffer {
    private final String userToken;
    private final String email;
    private final String phoneNo;
    private final String loggedInPhoneNumber;

    private UserDetailsForOffer(Builder builder) {
        this.userToken = builder.userToken;
        this.email = builder.email;
        this.phoneNo = builder.phoneNo;
        this.loggedInPhoneNumber = builder.loggedInPhoneNumber;
    }

    public String getUserToken() {
        return userToken;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getLoggedInPhoneNumber() {
        return loggedInPhoneNumber;
    }

    public static class Builder {
        private String userToken;
        private String email;
        private String phoneNo;
        private String loggedInPhoneNumber;

        public Builder(String userToken) {
            this.userToken = userToken;
        }

        public Builder setEmail(String email) {
            this.email = email;
            return this;
        }

        public Builder setPhoneNo(String phoneNo) {
            this.phoneNo = phoneNo;
            return this;
        }

        public Builder setLoggedInPhoneNumber(String loggedInPhoneNumber) {
            this.loggedInPhoneNumber = loggedInPhoneNumber;
            return this;
        }

        public UserDetailsForOffer build() {
            return new UserDetailsForOffer(this);
        }
    }
}
