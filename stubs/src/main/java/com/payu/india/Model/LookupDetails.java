// Stand-in for the core library's LookupDetails: the MCP lookup answer.
package com.payu.india.Model;

import java.util.ArrayList;

public class LookupDetails {
    private ArrayList<String> supportedCardSchemes;
    private ArrayList<McpConversionBean> mcpConversionBeans;

    public ArrayList<String> getSupportedCardSchemes() {
        return supportedCardSchemes;
    }

    public void setSupportedCardSchemes(ArrayList<String> supportedCardSchemes) {
        this.supportedCardSchemes = supportedCardSchemes;
    }

    public ArrayList<McpConversionBean> getMcpConversionBeans() {
        return mcpConversionBeans;
    }

    public void setMcpConversionBeans(ArrayList<McpConversionBean> mcpConversionBeans) {
        this.mcpConversionBeans = mcpConversionBeans;
    }
}
