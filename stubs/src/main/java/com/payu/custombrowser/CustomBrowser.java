// Stand-in for the custom browser's entry point: opens the bank payment page for the posted data.
package com.payu.custombrowser;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.bean.CustomBrowserConfig;

public class CustomBrowser {

    public Fragment addSeamlessCustomBrowser(CustomBrowserConfig config, PayUCustomBrowserCallback callback, Activity activity) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
