/*
 * Fetches EMI amounts by interest for the payment amount and turns the response into EMI options
 * through PaymentUtils.buildEmiOptionsByInterest. It pairs with EligibleBinsEmiRequest through
 * flags on the shared PayUbizApiLayer: each sets an in-progress mark at submit, clears it on its
 * response and records its own arrival. Options go to the listener from here only when this
 * response arrives after the eligible-bins one, and the list delivered is the one built here.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentOption;
import com.payu.checkoutpro.R;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Interfaces.GetEmiAmountAccordingToInterestApiListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.GetEmiAmountAccordingToInterestTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmiAmountRequest extends PaymentRequest implements GetEmiAmountAccordingToInterestApiListener {

    /**
     * Supplies the shared coordination flags and the Context for error text.
     */
    @NotNull public final PayUbizApiLayer apiLayer;
    @Nullable public OnEmiDetailsListener listener;

    public EmiAmountRequest(@NotNull PaymentParams paymentParams, @NotNull PayuConfig payuConfig,
                            @Nullable Object extra, @NotNull PayUbizApiLayer apiLayer) {
        super(paymentParams, payuConfig, extra);
        this.apiLayer = apiLayer;
        this.listener = extra instanceof OnEmiDetailsListener ? (OnEmiDetailsListener) extra : null;
    }

    /**
     * Progress shows and the in-progress flag is set before post data is built; only the response
     * callback clears the flag.
     */
    @Override
    public void submitRequest(@Nullable String hash) {
        if (listener != null) {
            listener.showProgressDialog(true);
        }
        apiLayer.setEmiDetailsApiInProgress(true);
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand(getCommand());
        // The payment amount is the only variable sent.
        merchantWebService.setVar1(paymentParams.getAmount());
        merchantWebService.setHash(hash);
        PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

        // Code 0 means the body was built and is stored in the shared PayuConfig for the task;
        // otherwise the message becomes an error without a code.
        if (postData.getCode() == 0) {
            payuConfig.setData(postData.getResult());
            new GetEmiAmountAccordingToInterestTask(this).execute(payuConfig);
        } else {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(postData.getResult());
            if (listener != null) {
                listener.showProgressDialog(false);
            }
            if (listener != null) {
                listener.onError(errorResponse);
            }
        }
    }

    @Override
    @NotNull
    public String getCommand() {
        return "getEmiAmountAccordingToInterest";
    }

    /**
     * A missing or empty hash under "getEmiAmountAccordingToInterest" ends the flow without any
     * callback.
     */
    @Override
    public void onHashGenerated(@NotNull HashMap<String, String> hash) {
        if (!TextUtils.isEmpty(hash.get("getEmiAmountAccordingToInterest"))) {
            submitRequest(hash.get("getEmiAmountAccordingToInterest"));
        }
    }

    @Override
    public void onGetEmiAmountAccordingToInterestApiResponse(@Nullable PayuResponse emiAmountAccordingToInterestResponse) {
        // Cleared before branching so it drops on every response, including failures.
        apiLayer.setEmiDetailsApiInProgress(false);
        PostData postData = emiAmountAccordingToInterestResponse != null ? emiAmountAccordingToInterestResponse.getResponseStatus() : null;
        String status = postData != null ? postData.getStatus() : null;
        boolean isSuccessful = status != null && status.equalsIgnoreCase("SUCCESS");
        if (isSuccessful) {
            // A null or empty result is reported as error 111 with the unavailable-option string.
            ArrayList<PaymentOption> emiOptions = PaymentUtils.INSTANCE.buildEmiOptionsByInterest(emiAmountAccordingToInterestResponse);
            if (emiOptions == null || emiOptions.isEmpty()) {
                notifyError(111, apiLayer.getContext().getString(R.string.payu_this_payment_option_currently_unavailable));
            } else {
                // Set before reading the other flag so the later of the two responses delivers;
                // while eligible bins is still pending, the dialog stays up.
                apiLayer.setEmiAmountApiResponseReceived(true);
                // details are delivered only once the eligible bins response has arrived too
                if (apiLayer.isEligibleBinsApiResponseReceived()) {
                    if (listener != null) {
                        listener.emiDetailsReceived(emiOptions);
                    }
                    if (listener != null) {
                        listener.showProgressDialog(false);
                    }
                }
            }
        } else {
            notifyError(emiAmountAccordingToInterestResponse != null && emiAmountAccordingToInterestResponse.getResponseStatus() != null ?
                            emiAmountAccordingToInterestResponse.getResponseStatus().getCode() : null,
                    emiAmountAccordingToInterestResponse != null && emiAmountAccordingToInterestResponse.getResponseStatus() != null ?
                            emiAmountAccordingToInterestResponse.getResponseStatus().getResult() : null);
        }
    }

    /**
     * Hides the dialog, then reports an error whose code and message may be null; without a
     * listener nothing is reported.
     */
    public final void notifyError(Integer code, String msg) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(msg);
        errorResponse.setErrorCode(code);
        if (listener != null) {
            listener.showProgressDialog(false);
        }
        if (listener != null) {
            listener.onError(errorResponse);
        }
    }
}
