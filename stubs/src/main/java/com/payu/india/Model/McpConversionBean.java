// Stand-in for one currency conversion of an MCP lookup answer.
package com.payu.india.Model;

public class McpConversionBean {
    private String lookupId;
    private String offerAmount;
    private String offerCurrency;

    public String getLookupId() {
        return lookupId;
    }

    public void setLookupId(String lookupId) {
        this.lookupId = lookupId;
    }

    public String getOfferAmount() {
        return offerAmount;
    }

    public String getOfferCurrency() {
        return offerCurrency;
    }
}
