// Stand-in for the core library's CheckBalanceTask: posts a balance check and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.CheckBalanceListener;
import com.payu.india.Model.PayuConfig;

public class CheckBalanceTask {
    private final CheckBalanceListener listener;

    public CheckBalanceTask(CheckBalanceListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        GatewayCall.post(configs[0].getData(), listener::onCheckBalanceResponse);
    }
}
