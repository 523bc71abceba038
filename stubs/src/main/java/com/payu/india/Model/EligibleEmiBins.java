// Stand-in for the core library's EligibleEmiBins: the card bins one EMI bank accepts.
package com.payu.india.Model;

import java.util.ArrayList;

public class EligibleEmiBins {
    private String bankShortName;
    private ArrayList<String> cardBins;

    public String getBankShortName() {
        return bankShortName;
    }

    public void setBankShortName(String bankShortName) {
        this.bankShortName = bankShortName;
    }

    public ArrayList<String> getCardBins() {
        return cardBins;
    }
}
