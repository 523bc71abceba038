// Stand-in for the core library's UPIOption: a UPI collect (VPA) or intent (app) option.
package com.payu.base.models;

import java.util.ArrayList;

public class UPIOption extends PaymentOption {
    private String vpa;
    private String packageName;
    private String appName;
    private ArrayList<String> upiHandles;

    public UPIOption() {
    }

    public String getVpa() {
        return vpa;
    }

    public void setVpa(String vpa) {
        this.vpa = vpa;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public ArrayList<String> getUpiHandles() {
        return upiHandles;
    }

    public void setUpiHandles(ArrayList<String> upiHandles) {
        this.upiHandles = upiHandles;
    }
}
