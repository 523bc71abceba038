/*
 * Fetches which card BINs and minimum amounts each EMI bank accepts and writes them onto the EMI
 * options held in PaymentUtils. It runs alongside EmiAmountRequest through a shared
 * PayUbizApiLayer: submit marks an EMI call in progress, and the response clears that mark and
 * records its own arrival. Options reach the listener from here only when this response lands
 * after the EMI amount response; if it lands first, this request delivers nothing and the progress
 * dialog stays up.
 */
package com.payu.checkoutpro.models;

import android.text.TextUtils;

import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.models.EMIOption;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentOption;
import com.payu.checkoutpro.R;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.utils.PaymentUtils;
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener;
import com.payu.india.Model.EligibleEmiBins;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.EligibleBinsForEMITask;
import com.payu.paymentparamhelper.PaymentParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class EligibleBinsEmiRequest extends PaymentRequest implements EligibleBinsForEMIApiListener {

    /**
     * Shared with EmiAmountRequest; holds the in-progress and received flags that coordinate the
     * two responses, plus the Context used for error text.
     */
    @NotNull public final PayUbizApiLayer apiLayer;
    @Nullable public OnEmiDetailsListener listener;

    public EligibleBinsEmiRequest(@NotNull PaymentParams paymentParams, @NotNull PayuConfig payuConfig,
                                  @Nullable Object extra, @NotNull PayUbizApiLayer apiLayer) {
        super(paymentParams, payuConfig, extra);
        this.apiLayer = apiLayer;
        this.listener = extra instanceof OnEmiDetailsListener ? (OnEmiDetailsListener) extra : null;
    }

    /**
     * The in-progress flag is set before the post data is built; only the response callback clears
     * it.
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
        // The fixed value "default" is the only variable sent; no amount goes with this request.
        merchantWebService.setVar1("default");
        merchantWebService.setHash(hash);
        PostData merchantPostData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();
        // Code 0 means the body was built; otherwise its message becomes the error text with no
        // code.
        if (merchantPostData.getCode() == 0) {
            payuConfig.setData(merchantPostData.getResult());
            new EligibleBinsForEMITask(this).execute(payuConfig);
        } else {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(merchantPostData.getResult());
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
        return "eligibleBinsForEMI";
    }

    /**
     * Submits only if the map has a non-empty hash under "eligibleBinsForEMI"; otherwise nothing
     * happens.
     */
    @Override
    public void onHashGenerated(@NotNull HashMap<String, String> hash) {
        if (!TextUtils.isEmpty(hash.get("eligibleBinsForEMI"))) {
            submitRequest(hash.get("eligibleBinsForEMI"));
        }
    }

    @Override
    public void onEligibleBinsForEMIApiResponse(@Nullable PayuResponse eligibleBinsForEMIResponse) {
        // Cleared before any branching so the flag drops on success and failure alike.
        apiLayer.setEmiDetailsApiInProgress(false);
        PostData postData = eligibleBinsForEMIResponse != null ? eligibleBinsForEMIResponse.getResponseStatus() : null;
        String status = postData != null ? postData.getStatus() : null;
        boolean isSuccessful = status != null && status.equalsIgnoreCase("SUCCESS");
        if (isSuccessful) {
            ArrayList<PaymentOption> emiOptions = null;
            // Needs the static EMI option list loaded and the response to report eligible bins;
            // otherwise emiOptions stays null and the call ends in error 111.
            if (PaymentUtils.emiOptions != null && eligibleBinsForEMIResponse != null
                    && eligibleBinsForEMIResponse.isEligibleEmiBinsAvailable()) {
                ArrayList<EligibleEmiBins> eligibleEmiBins = eligibleBinsForEMIResponse.getEligibleEmiBins();
                for (PaymentOption option : PaymentUtils.emiOptions) {
                    EMIOption emiOption = option instanceof EMIOption ? (EMIOption) option : null;
                    if (emiOption != null) {
                        // Matched by bank short name; options with no matching entry keep their
                        // earlier values.
                        EligibleEmiBins findEligibleBin = PaymentUtils.INSTANCE.findEligibleBin(emiOption.getBankShortName(), eligibleEmiBins);
                        if (findEligibleBin != null) {
                            emiOption.setMinimumTxnAmount(findEligibleBin.getMinAmount());
                            emiOption.setSupportedBins(findEligibleBin.getCardBins());
                            // The setters already changed the shared object; this writes it back
                            // at its index in the static list.
                            PaymentUtils.emiOptions.set(PaymentUtils.emiOptions.indexOf(option), emiOption);
                        }
                    }
                }
                emiOptions = PaymentUtils.emiOptions;
            }

            if (emiOptions == null || emiOptions.isEmpty()) {
                // Code 111 with the unavailable-option string covers both a missing and an empty
                // list.
                notifyError(111, apiLayer.getContext().getString(R.string.payu_this_payment_option_currently_unavailable));
            } else {
                // Recorded before checking the other flag, so whichever of the two responses lands
                // second sees both flags set and delivers.
                apiLayer.setEligibleBinsApiResponseReceived(true);
                // details are delivered only once the EMI amount response has arrived too
                if (apiLayer.isEmiAmountApiResponseReceived()) {
                    if (listener != null) {
                        listener.emiDetailsReceived(emiOptions);
                    }
                    if (listener != null) {
                        listener.showProgressDialog(false);
                    }
                }
            }
        } else {
            notifyError(eligibleBinsForEMIResponse != null && eligibleBinsForEMIResponse.getResponseStatus() != null ?
                            eligibleBinsForEMIResponse.getResponseStatus().getCode() : null,
                    eligibleBinsForEMIResponse != null && eligibleBinsForEMIResponse.getResponseStatus() != null ?
                            eligibleBinsForEMIResponse.getResponseStatus().getResult() : null);
        }
    }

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
