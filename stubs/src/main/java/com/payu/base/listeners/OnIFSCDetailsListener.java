// Stand-in for the core library's OnIFSCDetailsListener: receives the bank branch found for an IFSC code.
package com.payu.base.listeners;

import com.payu.base.models.IFSCDetails;

public interface OnIFSCDetailsListener extends BaseApiListener {

    default void onIFSCDetailsReceived(IFSCDetails ifscDetails) {
    }
}
