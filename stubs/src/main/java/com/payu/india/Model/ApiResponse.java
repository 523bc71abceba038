// Stand-in for the core library's ApiResponse: the HTTP status and parsed payload of a V2 call.
package com.payu.india.Model;

public class ApiResponse {
    private int status;
    private Object payuResponse;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Object getPayuResponse() {
        return payuResponse;
    }

    public void setPayuResponse(Object payuResponse) {
        this.payuResponse = payuResponse;
    }
}
