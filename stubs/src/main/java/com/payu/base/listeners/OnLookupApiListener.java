// Stand-in for the core library's OnLookupApiListener: told when the currency-conversion lookup for a card has finished.
package com.payu.base.listeners;

public interface OnLookupApiListener extends BaseApiListener {

    default void onLookupApiCalled() {
    }
}
