// Stand-in for the core library's GetConfigTask: posts an SDK configuration request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.ConfigApiListener;
import com.payu.india.Model.PayuConfig;

public class GetConfigTask {
    private final ConfigApiListener listener;

    public GetConfigTask(ConfigApiListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onConfigApiResponse);
    }
}
