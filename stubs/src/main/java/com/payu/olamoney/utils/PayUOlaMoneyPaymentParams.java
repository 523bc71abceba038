// Stand-in for the Ola Money library's post-data builder: Ola Money is paid as a cash-card payment.
package com.payu.olamoney.utils;

import com.payu.india.Model.PostData;
import com.payu.india.PostParams.PaymentPostParams;
import com.payu.paymentparamhelper.PaymentParams;

public class PayUOlaMoneyPaymentParams {

    public PostData getPaymentPostData(PaymentParams paymentParams) {
        return new PaymentPostParams(paymentParams, "CASH").getPaymentPostParams();
    }
}
