// Stand-in for the OTP assist library's fragment: the page that reads and submits the OTP natively.
package com.payu.otpassist;

import androidx.fragment.app.Fragment;

public class OtpAssistFragment extends Fragment {

    public void onBackButtonClicked() {
        throw new UnsupportedOperationException("not wired yet");
    }
}
