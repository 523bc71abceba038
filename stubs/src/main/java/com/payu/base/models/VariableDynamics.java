// Stand-in for the core library's VariableDynamics: one fee combination key with the bank code it applies to.
package com.payu.base.models;

public class VariableDynamics {

    private String combinationKey;
    private String ibiboCode;

    public VariableDynamics() {
    }

    public String getCombinationKey() {
        return combinationKey;
    }

    public void setCombinationKey(String combinationKey) {
        this.combinationKey = combinationKey;
    }

    public String getIbiboCode() {
        return ibiboCode;
    }

    public void setIbiboCode(String ibiboCode) {
        this.ibiboCode = ibiboCode;
    }
}
