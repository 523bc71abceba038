// Stand-in for the core library's IFSCDetails: the bank branch that an IFSC code belongs to.
package com.payu.base.models;

public class IFSCDetails {

    private final String bank;
    private final String city;
    private final String ifsc;
    private final String micr;
    private final String state;
    private final String branch;
    private final String office;
    private final String address;
    private final String contact;
    private final String district;

    public IFSCDetails(String bank, String city, String ifsc, String micr, String state, String branch,
                       String office, String address, String contact, String district) {
        this.bank = bank;
        this.city = city;
        this.ifsc = ifsc;
        this.micr = micr;
        this.state = state;
        this.branch = branch;
        this.office = office;
        this.address = address;
        this.contact = contact;
        this.district = district;
    }

    public String getBank() {
        return bank;
    }

    public String getCity() {
        return city;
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
