// Stand-in for the core library's WalletOption: a wallet offered for payment.
package com.payu.base.models;

public class WalletOption extends PaymentOption {
    private String pgAppVersion;

    public WalletOption() {
    }

    public String getPgAppVersion() {
        return pgAppVersion;
    }

    public void setPgAppVersion(String pgAppVersion) {
        this.pgAppVersion = pgAppVersion;
    }
}
