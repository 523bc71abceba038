// Stand-in for the core library's Payu singleton: keeps the application context.
package com.payu.india.Payu;

import android.content.Context;

public class Payu {
    private static Payu instance;
    private final Context context;

    private Payu(Context context) {
        this.context = context;
    }

    public static Payu setInstance(Context context) {
        instance = new Payu(context.getApplicationContext());
        return instance;
    }

    public static Payu getInstance() {
        return instance;
    }

    public Context getContext() {
        return context;
    }
}
