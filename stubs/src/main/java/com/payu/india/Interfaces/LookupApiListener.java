// Stand-in for the core library's LookupApiListener: receives the answer of an MCP lookup request.
package com.payu.india.Interfaces;

import com.payu.india.Model.PayuResponse;

public interface LookupApiListener {
    default void onLookupApiResponse(PayuResponse payuResponse) {
    }
}
