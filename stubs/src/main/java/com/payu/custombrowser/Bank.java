// Stand-in for the custom browser's Bank: the browser page handed to the merchant while a bank page is shown.
package com.payu.custombrowser;

public class Bank {

    private final Runnable back;

    Bank(Runnable back) {
        this.back = back;
    }

    /** With no screen to show the dialog on, the exit is taken as confirmed. */
    public void showBackButtonDialog() {
        back.run();
    }
}
