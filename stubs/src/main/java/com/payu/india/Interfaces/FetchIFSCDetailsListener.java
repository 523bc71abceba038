// Stand-in for the core library's FetchIFSCDetailsListener: receives the answer of an IFSC details request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface FetchIFSCDetailsListener {
    default void onIFSCDetailsReceived(PayuResponse payuResponse) {
    }
}
