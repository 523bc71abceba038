// Stand-in for the core library's BaseApiListener: the progress and error callbacks every api call reports through.
package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

public interface BaseApiListener {

    default void showProgressDialog(boolean showProgress) {
    }

    default void onError(ErrorResponse errorResponse) {
    }
}
