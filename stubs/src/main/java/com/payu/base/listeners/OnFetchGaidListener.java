// Stand-in for the core library's OnFetchGaidListener: receives the device's advertising id.
package com.payu.base.listeners;

public interface OnFetchGaidListener {

    default void onFetchGaidResponse(String gaid) {
    }
}
