/*
 * Deletes a saved card through the PayU merchant web service and reports the outcome to an
 * optional listener. A hash generator calls onHashGenerated, which passes the "delete_user_card"
 * hash to sendRequest. sendRequest encodes the key, command, user credentials and card token into
 * post data, stores that data on payuConfig, and runs a DeleteCardTask with this object as its
 * callback. The task's result comes back through onDeleteCardApiResponse, which turns it into
 * either a success call or an ErrorResponse. The progress dialog is shown on send and hidden on
 * each path that reaches the listener.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.models.ErrorResponse;
import com.payu.india.Interfaces.DeleteCardApiListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.DeleteCardTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DeleteCardRequest extends BasePaymentRequest implements DeleteCardApiListener {

    /**
     * Set only from the constructor's extraData. When it is null, every progress and result
     * callback below is skipped, so the request still runs but nobody sees its outcome.
     */
    @Nullable
    public OnDeleteSavedOptionListener listener;

    /**
     * Delete card request.
     *
     * @param params     the params
     * @param payuConfig the PayU config
     * @param extraData  the extra data
     */
    public DeleteCardRequest(@NotNull PaymentParams params,
                             @NotNull PayuConfig payuConfig,
                             @Nullable Object extraData) {
        super(params, payuConfig, extraData);

        // Any extraData that does not implement the listener, including null, leaves listener null
        // instead of failing the cast.
        listener =  (extraData instanceof OnDeleteSavedOptionListener) ? (OnDeleteSavedOptionListener) extraData : null;
    }

    @NotNull
    @Override
    public String getCommand() {
        return "delete_user_card";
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
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand(getCommand());
        // var1 and var2 carry the user credentials and the card token that identify which saved
        // card is deleted.
        merchantWebService.setVar1(paymentParams.getUserCredentials());
        merchantWebService.setVar2(paymentParams.getCardToken());

        merchantWebService.setHash(hashes);
        final PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

        // A code of 0 means the post string was built, and payuConfig then carries it as the body
        // the task sends. Any other code puts the builder's result text into the error message.
        if (postData.getCode() == 0) {
            payuConfig.setData(postData.getResult());
            new DeleteCardTask(this).execute(payuConfig);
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
    public void onHashGenerated(@NotNull HashMap<String, String> hash) {
        // A map without this key returns null, which TextUtils.isEmpty treats as empty, so nothing
        // is sent and the listener hears nothing. For example, {"delete_user_card": "h1"} calls
        // sendRequest("h1").
        if (!TextUtils.isEmpty(hash.get("delete_user_card"))) {
            sendRequest(hash.get("delete_user_card"));
        }
    }

    /**
     * Callback providing the result of the delete card API.
     *
     * @param payuResponse object which encapsulates the response of delete card API.
     *                     If the request has been successfully processed then the value of response status is "SUCCESS".
     */
    @Override
    public void onDeleteCardApiResponse(@Nullable PayuResponse payuResponse) {
        // The comparison ignores case and is null-safe, so "success" also counts. A null response
        // or status compares unequal and lands in the error branch.
        if (StringsKt.equals(payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getStatus() : null, "SUCCESS", true)) {
            if (listener != null) {
                listener.onDeletedSuccessfully();
            }
            if (listener != null) {
                listener.showProgressDialog(false);
            }
        } else {
            // Both code and message are null when the response or its status is missing, so the
            // ErrorResponse may carry no detail.
            Integer code = payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getCode() : null; // Error Code returned from Payu Service
            String eMessage = payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getResult() : null;  // Error message from web service.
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
}
