// Stand-in for the core library's GetPaymentInstrumentTask: posts a payment-instrument request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckoutDetailsListener;
import com.payu.india.Model.PayuConfig;

public class GetPaymentInstrumentTask {
    private final CheckoutDetailsListener listener;

    public GetPaymentInstrumentTask(CheckoutDetailsListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onCheckoutDetailsResponse);
    }
}
