// Stand-in for the custom browser's fragment: the page that shows the bank's payment screens. It posts the
// payment to the gateway stand-in when shown (see gateway.PaymentPage).
package com.payu.custombrowser;

import org.json.JSONObject;

import java.util.function.Consumer;

import gateway.PaymentPage;

public class CBFragment extends PaymentPage {

    CBFragment(String postData, Consumer<JSONObject> onAnswer, Runnable onBack) {
        super(postData, onAnswer, onBack);
    }
}
