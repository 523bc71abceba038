// Stand-in for the UPI library's callback: receives the answer to a UPI command.
package com.payu.upisdk.callbacks;

public abstract class PayUUPICallback {

    public void onCommandResponse(String response, String command) {
    }
}
