// Stand-in for the core library's QuickOptionsModel: the quick-pay and recommended modes answered to the UI, or an error.
package com.payu.base.models;

import java.util.ArrayList;

public class QuickOptionsModel {
    private ArrayList<PaymentMode> quickOptionsList;
    private ArrayList<PaymentMode> recommendedOptionsList;
    private ErrorResponse errorResponse;

    public QuickOptionsModel() {
    }

    public ArrayList<PaymentMode> getQuickOptionsList() {
        return quickOptionsList;
    }

    public void setQuickOptionsList(ArrayList<PaymentMode> quickOptionsList) {
        this.quickOptionsList = quickOptionsList;
    }

    public ArrayList<PaymentMode> getRecommendedOptionsList() {
        return recommendedOptionsList;
    }

    public void setRecommendedOptionsList(ArrayList<PaymentMode> recommendedOptionsList) {
        this.recommendedOptionsList = recommendedOptionsList;
    }

    public ErrorResponse getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorResponse errorResponse) {
        this.errorResponse = errorResponse;
    }
}
