// Stand-in for the core library's GetCheckoutDetailsTask: posts a checkout-details request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckoutDetailsListener;
import com.payu.india.Model.PayuConfig;

public class GetCheckoutDetailsTask {
    private final CheckoutDetailsListener listener;

    public GetCheckoutDetailsTask(CheckoutDetailsListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onCheckoutDetailsResponse);
    }
}
