// Stand-in for the OLW wallet state inside the card info of a balance answer.
package com.payu.india.Model;

public class OlwSdkInfo {
    private boolean mPinSet;
    private boolean customerRegistered;

    public boolean isMPinSet() {
        return mPinSet;
    }

    public void setMPinSet(boolean mPinSet) {
        this.mPinSet = mPinSet;
    }

    public boolean isCustomerRegistered() {
        return customerRegistered;
    }

    public void setCustomerRegistered(boolean customerRegistered) {
        this.customerRegistered = customerRegistered;
    }
}
