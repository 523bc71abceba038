/*
 * Fetches EMI options for the payment amount from the PayU merchant web service and hands them to
 * an optional listener, coordinating through the flags of a PayUbizApiLayer. onHashGenerated
 * passes the "getEmiAmountAccordingToInterest" hash to sendRequest. sendRequest marks the EMI call
 * as in progress, encodes the key, command and amount into post data, and runs
 * GetEmiAmountAccordingToInterestTask with this object as its callback. The response handler
 * clears the in-progress flag and parses the EMI list. It delivers the list only once the api
 * layer also reports the eligible-bins response, and failures go through notifyError.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.models.ErrorResponse;
import com.payu.checkoutpro.R;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.utils.ApiResponseParser;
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

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EmiAmountRequest extends BasePaymentRequest implements GetEmiAmountAccordingToInterestApiListener {

    /**
     * Holds the flags that tie this call to the eligible-bins call, and supplies the Context used
     * for the unavailable-option message.
     */
    @NotNull
    public final PayUbizApiLayer apiLayer;

    @Nullable
    public OnEmiDetailsListener listener;

    /**
     * Requests the EMI amounts according to interest.
     *
     * @param params     the payment params
     * @param payuConfig the PayU config
     * @param extraData  any extra data
     * @param apiLayer   the PayUbizApiLayer instance
     */
    public EmiAmountRequest(@NotNull PaymentParams params,
                            @NotNull PayuConfig payuConfig,
                            @Nullable Object extraData,
                            @NotNull PayUbizApiLayer apiLayer) {
        super(params, payuConfig, extraData);
        this.apiLayer = apiLayer;

        // Non-listener or null extraData leaves listener null, which silences the progress and
        // result callbacks without stopping the request.
        listener = (extraData instanceof OnEmiDetailsListener) ? (OnEmiDetailsListener) extraData : null;
    }

    @NotNull
    @Override
    public String getCommand() {
        return "getEmiAmountAccordingToInterest";
    }

    /**
     * Sends the request.
     *
     * @param hashes the hashes generated
     */
    @Override
    public void sendRequest(@Nullable String hashes) {
        if (listener != null) {
            listener.showProgressDialog(true);
        }
        // Set before the post data is built, so the api layer sees this call as running. The
        // response handler clears it.
        apiLayer.setEmiDetailsApiInProgress(true);
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand(getCommand());
        // var1 carries the payment amount that the EMI amounts are computed for.
        merchantWebService.setVar1(paymentParams.getAmount());
        merchantWebService.setHash(hashes);
        final PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

        // Code 0 means encoding worked and payuConfig gets the body for the task. Otherwise the
        // builder's result text becomes the error message.
        if (postData.getCode() == 0) {
            payuConfig.setData(postData.getResult());
            new GetEmiAmountAccordingToInterestTask(this).execute(payuConfig);
        }else {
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
    public void onHashGenerated(@NotNull HashMap<String, String> hash) {
        // For example, {"getEmiAmountAccordingToInterest": "h2"} sends with "h2". A missing or
        // empty entry sends nothing and leaves the progress dialog untouched.
        if (!TextUtils.isEmpty(hash.get("getEmiAmountAccordingToInterest"))) {
            sendRequest(hash.get("getEmiAmountAccordingToInterest"));
        }
    }

    /**
     * Handles the EMI amount response.
     *
     * @param payuResponse object which encapsulates the response of the EMI amount API.
     *                     If the request has been successfully processed then the value of response status is "SUCCESS".
     */
    @Override
    public void onGetEmiAmountAccordingToInterestApiResponse(@Nullable PayuResponse payuResponse) {
        apiLayer.setEmiDetailsApiInProgress(false);
        // The status is matched to "SUCCESS" ignoring case. A null response or status counts as a
        // failure.
        if (StringsKt.equals(payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getStatus() : null, "SUCCESS", true)) {
            ArrayList emiOptions = ApiResponseParser.OfferHelper.parseEmiList(payuResponse);
            // A successful status with no parsed options is still reported as an error, with code
            // 111 and a localized "unavailable" message.
            if (emiOptions == null || emiOptions.isEmpty()) {
                notifyError(111, apiLayer.getContext().getString(R.string.payu_this_payment_option_currently_unavailable));
            } else {
                // The flag is set before the check, so the api layer records that this response
                // arrived. If the eligible-bins response has not arrived yet, the list is neither
                // delivered nor kept here, and the progress dialog stays up.
                apiLayer.setEmiAmountApiResponseReceived(true);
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
            Integer code = payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getCode() : null; // Error Code returned from Payu Service
            String eMessage = payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getResult() : null;  // Error message from web service.
            notifyError(code, eMessage);
        }
    }

    /**
     * Hides the progress dialog before calling onError. The code and message may be null when the
     * response carried no status.
     */
    public final void notifyError(Integer code, String eMessage) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setErrorMessage(eMessage);
        errorResponse.setErrorCode(code);
        if (listener != null) {
            listener.showProgressDialog(false);
        }
        if (listener != null) {
            listener.onError(errorResponse);
        }
    }
}
