// Stand-in for the custom browser's fragment: the page that shows the bank's payment screens.
package com.payu.custombrowser;

import androidx.fragment.app.Fragment;

public class CBFragment extends Fragment {

    public void onBackButtonClicked() {
        throw new UnsupportedOperationException("not wired yet");
    }
}
