// Stand-in for the OTP assist library's fragment: the page that reads and submits the OTP natively. It
// posts the payment to the gateway stand-in when shown (see gateway.PaymentPage).
package com.payu.otpassist;

import org.json.JSONObject;

import java.util.function.Consumer;

import gateway.PaymentPage;

public class OtpAssistFragment extends PaymentPage {

    OtpAssistFragment(String postData, Consumer<JSONObject> onAnswer, Runnable onBack) {
        super(postData, onAnswer, onBack);
    }
}
