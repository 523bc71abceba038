// Stand-in for the core library's PaymentDetails: one bank or card product from the checkout answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class PaymentDetails extends PaymentProductDetails {
    private ArrayList<String> verificationModeList;

    public ArrayList<String> getVerificationModeList() {
        return verificationModeList;
    }

    public void setVerificationModeList(ArrayList<String> verificationModeList) {
        this.verificationModeList = verificationModeList;
    }
}
