// Stand-in for the UPI library's entry point: sends UPI commands such as VPA validation to the gateway.
package com.payu.upisdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.payu.upisdk.callbacks.PayUUPICallback;

import gateway.Gateway;

public final class Upi {

    private static final Upi instance = new Upi();

    private Upi() {
    }

    public static Upi getInstance() {
        return instance;
    }

    /** Posts the command's form on a worker thread; the callback gets the gateway's answer on the main thread. */
    public void getCommandResponse(Activity activity, String postData, boolean isProduction, PayUUPICallback callback) {
        String command = "";
        for (String pair : postData.split("&")) {
            if (pair.startsWith("command=")) {
                command = pair.substring("command=".length());
            }
        }
        String name = command;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            String answer = Gateway.post(postData).toString();
            main.post(() -> callback.onCommandResponse(answer, name));
        }).start();
    }
}
