// Stand-in for the core library's ErrorResponse: the message and optional code of a failed call.
package com.payu.base.models;

public class ErrorResponse {

    private String errorMessage;
    private Integer errorCode;

    public ErrorResponse() {
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }
}
