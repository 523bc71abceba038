// Stand-in for the UPI library's fragment: the page shown while a UPI intent payment runs.
package com.payu.upisdk.upiintent;

import androidx.fragment.app.Fragment;

public class PaymentResponseUpiSdkFragment extends Fragment {

    public void onBackButtonClicked() {
        throw new UnsupportedOperationException("not wired yet");
    }
}
