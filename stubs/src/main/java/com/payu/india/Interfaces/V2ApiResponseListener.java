// Stand-in for the core library's V2ApiResponseListener: receives the ApiResponse of a V2 call.
package com.payu.india.Interfaces;

public interface V2ApiResponseListener {
    default void onApiResponse(Object response) {
    }
}
