// Stand-in for the core library's FetchConvFeeResponse: the fee combinations per payment option key.
package com.payu.india.Model.fetchConvenienceFee;

import java.util.HashMap;

public class FetchConvFeeResponse {
    private HashMap<String, FetchConvFeeCombinations> convFeeChargesMap;

    public HashMap<String, FetchConvFeeCombinations> getConvFeeChargesMap() {
        return convFeeChargesMap;
    }
}
