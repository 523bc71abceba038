// Stand-in for the core library's LookupTask: posts an MCP lookup request and answers the listener.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.LookupApiListener;
import com.payu.india.Model.PayuConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class LookupTask {
    private final LookupApiListener listener;

    public LookupTask(LookupApiListener listener) {
        this.listener = listener;
    }

    /** The config's data is the signed JSON request; it goes to the gateway as the form field lookup. */
    public void execute(PayuConfig... configs) {
        try {
            GatewayCall.post("lookup=" + URLEncoder.encode(configs[0].getData(), "UTF-8"), listener::onLookupApiResponse);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
