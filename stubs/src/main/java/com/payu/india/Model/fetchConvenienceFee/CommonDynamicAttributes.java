// Stand-in for the core library's CommonDynamicAttributes: the attributes shared by every option of a fee request.
package com.payu.india.Model.fetchConvenienceFee;

public class CommonDynamicAttributes {
    private final String txnType;
    private final String action;

    public CommonDynamicAttributes(String txnType, String action) {
        this.txnType = txnType;
        this.action = action;
    }

    public String getAction() {
        return action;
    }
}
