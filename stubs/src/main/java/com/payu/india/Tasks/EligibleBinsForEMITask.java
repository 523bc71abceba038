// Stand-in for the core library's EligibleBinsForEMITask: posts an EMI eligible-bins request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.EligibleBinsForEMIApiListener;
import com.payu.india.Model.PayuConfig;

public class EligibleBinsForEMITask {
    private final EligibleBinsForEMIApiListener listener;

    public EligibleBinsForEMITask(EligibleBinsForEMIApiListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onEligibleBinsForEMIApiResponse);
    }
}
