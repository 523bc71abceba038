// Stand-in for the UPI library's fragment: the page shown while a UPI payment (collect or intent) runs. It
// posts the payment to the gateway stand-in when shown (see gateway.PaymentPage); no UPI app is opened.
package com.payu.upisdk.upiintent;

import org.json.JSONObject;

import java.util.function.Consumer;

import gateway.PaymentPage;

public class PaymentResponseUpiSdkFragment extends PaymentPage {

    public PaymentResponseUpiSdkFragment(String postData, Consumer<JSONObject> onAnswer, Runnable onBack) {
        super(postData, onAnswer, onBack);
    }
}
