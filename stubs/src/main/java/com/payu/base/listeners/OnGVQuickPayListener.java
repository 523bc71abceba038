// Stand-in for the core library's OnGVQuickPayListener: the outcome of a sign-in OTP request of the saved-options vault.
package com.payu.base.listeners;

import com.payu.base.models.ErrorResponse;

public interface OnGVQuickPayListener {

    default void onSuccess(String result) {
    }

    default void onError(ErrorResponse errorResponse) {
    }
}
