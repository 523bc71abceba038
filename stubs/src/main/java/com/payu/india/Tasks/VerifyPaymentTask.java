// Stand-in for the core library's VerifyPaymentTask: posts a payment verification request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.VerifyPaymentApiListener;
import com.payu.india.Model.PayuConfig;

public class VerifyPaymentTask {
    private final VerifyPaymentApiListener listener;

    public VerifyPaymentTask(VerifyPaymentApiListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onVerifyPaymentResponse);
    }
}
