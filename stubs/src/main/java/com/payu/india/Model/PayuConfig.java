// Stand-in for the core library's PayuConfig: the environment and post data a request task sends.
package com.payu.india.Model;

public class PayuConfig {
    private String data;
    private int environment;
    private int fetchSodexoBalanceTimeout;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int getEnvironment() {
        return environment;
    }

    public void setEnvironment(int environment) {
        this.environment = environment;
    }

    public void setFetchSodexoBalanceTimeout(int fetchSodexoBalanceTimeout) {
        this.fetchSodexoBalanceTimeout = fetchSodexoBalanceTimeout;
    }
}
