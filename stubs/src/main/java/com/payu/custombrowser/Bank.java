// Stand-in for the custom browser's Bank: the browser page handed to the merchant while a bank page is shown.
package com.payu.custombrowser;

public class Bank {

    public void showBackButtonDialog() {
        throw new UnsupportedOperationException("not wired yet");
    }
}
