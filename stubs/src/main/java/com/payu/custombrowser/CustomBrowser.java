// Stand-in for the custom browser's entry point: opens the payment page for the posted data. UPI payments
// are shown by the UPI library's page; both answer through the browser callback.
package com.payu.custombrowser;

import android.app.Activity;
import android.app.AlertDialog;

import androidx.fragment.app.Fragment;

import com.payu.custombrowser.bean.CustomBrowserConfig;
import com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.function.Consumer;

import gateway.PaymentPage;

public class CustomBrowser {

    /** The form's pg values that the UPI library pays. */
    private static final String[] UPI_PGS = {"pg=upi", "pg=INTENT", "pg=TEZ", "pg=TEZOMNI"};

    public Fragment addSeamlessCustomBrowser(CustomBrowserConfig config, PayUCustomBrowserCallback callback, Activity activity) {
        String postData = config.getPayuPostData();
        Consumer<JSONObject> answer = result -> {
            if (PaymentPage.succeeded(result)) {
                callback.onPaymentSuccess(result.toString(), null);
            } else {
                callback.onPaymentFailure(result.toString(), null);
            }
        };
        // Without the dialog the callback cancels at once; with it, the stand-in takes the exit as confirmed.
        Runnable back = () -> {
            if (config.isDisableBackButtonDialog()) {
                callback.onBackButton(null);
            } else {
                callback.onBackButton(new AlertDialog.Builder(activity));
                callback.onBackApprove();
            }
        };
        boolean upi = Arrays.stream(postData.split("&")).anyMatch(Arrays.asList(UPI_PGS)::contains);
        PaymentPage page = upi ? new PaymentResponseUpiSdkFragment(postData, answer, back) : new CBFragment(postData, answer, back);
        callback.setCBProperties(null, new Bank(page::onBackButtonClicked));
        return page;
    }
}
