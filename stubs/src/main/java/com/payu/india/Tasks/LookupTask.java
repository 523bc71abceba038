// Stand-in for the core library's LookupTask: posts an MCP lookup request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.LookupApiListener;
import com.payu.india.Model.PayuConfig;

public class LookupTask {
    private final LookupApiListener listener;

    public LookupTask(LookupApiListener listener) {
        this.listener = listener;
    }

    public void execute(PayuConfig... configs) {
        throw new UnsupportedOperationException("not wired yet");
    }
}
