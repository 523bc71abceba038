// Stand-in for the core library's FetchConvFeeCombinations: one fee combination and its charges.
package com.payu.india.Model.fetchConvenienceFee;

import java.util.ArrayList;

public class FetchConvFeeCombinations {
    private String combinationUUID;
    private String requestUuid;
    private ArrayList<Charges> convFeeCharges;

    public String getCombinationUUID() {
        return combinationUUID;
    }

    public void setCombinationUUID(String combinationUUID) {
        this.combinationUUID = combinationUUID;
    }

    public String getRequestUuid() {
        return requestUuid;
    }

    public ArrayList<Charges> getConvFeeCharges() {
        return convFeeCharges;
    }
}
