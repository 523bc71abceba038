// Stand-in for the OTP assist library's entry point: opens the native OTP page for the posted data.
package com.payu.otpassist;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.otpassist.listeners.PayUOtpAssistCallback;

public final class PayUOtpAssist {

    private PayUOtpAssist() {
    }

    public static Fragment openSeamless(Activity activity, PayUOtpAssistCallback callback, PayUOtpAssistConfig config) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
