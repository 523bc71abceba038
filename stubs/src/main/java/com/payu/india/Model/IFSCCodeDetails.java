// Stand-in for the core library's IFSCCodeDetails: the bank branch behind an IFSC code.
package com.payu.india.Model;

public class IFSCCodeDetails {
    private String bank;
    private String city;
    private String ifsc;
    private String micr;
    private String state;
    private String branch;
    private String office;
    private String address;
    private String contact;
    private String district;

    public String getBank() {
        return bank;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getIfsc() {
        return ifsc;
    }

    public String getMicr() {
        return micr;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getBranch() {
        return branch;
    }

    public String getOffice() {
        return office;
    }

    public String getAddress() {
        return address;
    }

    public String getContact() {
        return contact;
    }

    public String getDistrict() {
        return district;
    }
}
