// Stand-in for the core library's ApiResponse: the result of an eligibility or validation check on a payment option.
package com.payu.base.models;

import java.util.ArrayList;

public class ApiResponse {

    private boolean status;
    private String successMessage;
    private String errorMessage;
    private ArrayList<PaymentOption> paymentOptionList;

    public ApiResponse() {
    }

    public boolean isStatus() {
        return status;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public String getSuccessMessage() {
        return successMessage;
    }

    public void setSuccessMessage(String successMessage) {
        this.successMessage = successMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public ArrayList<PaymentOption> getPaymentOptionList() {
        return paymentOptionList;
    }

    public void setPaymentOptionList(ArrayList<PaymentOption> paymentOptionList) {
        this.paymentOptionList = paymentOptionList;
    }
}
