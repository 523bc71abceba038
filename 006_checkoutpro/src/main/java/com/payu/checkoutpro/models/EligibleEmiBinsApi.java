/*
 * Fetches the card bins that each bank's EMI plans accept and writes them into the shared EMI
 * options list. executeWithHash is given a map holding the "eligibleBinsForEMI" hash. It marks the
 * EMI details call as in progress on the api layer, shows progress, validates the web-service post
 * data and starts an EligibleBinsForEMITask with this object as callback.
 * onEligibleBinsForEMIApiResponse clears the in-progress flag and copies matching bins onto
 * EMIOption entries in PaymentModeBuilder.emiOptions. It then logs an analytics event and gives
 * the listener either the updated list or an error, hiding progress on every path.
 */
package com.payu.checkoutpro.models;

import android.app.Activity;
import android.content.Context;

import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.models.EMIOption;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.PaymentOption;
import com.payu.checkoutpro.R;
import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.checkoutpro.utils.PayUCheckoutProConstants;
import com.payu.checkoutpro.utils.PaymentModeBuilder;
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener;
import com.payu.india.Model.EligibleEmiBins;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.EligibleBinsForEMITask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsHandler;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.ArrayList;
import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class EligibleEmiBinsApi extends HashApiRequest implements EligibleBinsForEMIApiListener {

    /**
     * Holds the EMI in-progress and bins-received flags this request sets, and supplies the
     * Activity used for error strings and analytics logging.
     */
    public final PayUbizApiLayer apiLayer;
    
    // Core listener for EMI details - receives callbacks with available EMI options
    public OnEmiDetailsListener listener;
    
    // Timestamp for performance monitoring and analytics
    public long requestStartTime;

    /**
     * Any listener that is not an OnEmiDetailsListener, null included, leaves listener null; every
     * callback below is then skipped, while the flags and logs still change.
     */
    public EligibleEmiBinsApi(PaymentParams paymentParams,
                              Object listener,
                              PayUbizApiLayer apiLayer) {
        super(paymentParams);
        this.apiLayer = apiLayer;
        // Safely cast listener to expected type
        if (listener instanceof OnEmiDetailsListener) {
            this.listener = (OnEmiDetailsListener) listener;
        } else {
            this.listener = null;
        }
    }

    /**
     * The in-progress flag is raised before validation, so both outcomes must lower it: the
     * failure branch does it directly, and the success branch leaves it to
     * onEligibleBinsForEMIApiResponse.
     */
    @Override
    public void executeWithHash(HashMap result) {
        // Notify UI to show loading indicator
        if (listener != null) {
            listener.showProgressDialog(true);
        }
        
        // Mark API state as in progress
        apiLayer.setEmiDetailsApiInProgress$one_payu_biz_sdk_wrapper_android_release(true);
        
        // Build merchant web service request with bins eligibility command
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand("eligibleBinsForEMI");
        merchantWebService.setVar1("default");
        // The hash is read under the same key that getCommand returns; a map without that entry
        // puts a null hash on the request.
        merchantWebService.setHash((String) result.get("eligibleBinsForEMI"));
        
        // Create post parameters and validate
        MerchantWebServicePostParams eligibleBinsForEMIPostParams = new MerchantWebServicePostParams(merchantWebService);
        PostData postData = eligibleBinsForEMIPostParams.getMerchantWebServicePostParams();

        // Code 0 means the post params passed validation; for any other code, getResult holds the
        // message that the else branch reports as the error text.
        if (postData.getCode() == 0) {
            // Validation successful - set data and execute API call
            payuConfig.setData(postData.getResult());
            EligibleBinsForEMITask eligibleBinsForEMITask = new EligibleBinsForEMITask(this);
            // Stamped just before execute, so eventTime in the response covers the task and not
            // request building.
            requestStartTime = System.currentTimeMillis();
            eligibleBinsForEMITask.execute(payuConfig);
        } else {
            // Validation failed - clear the in-progress flag, create error response and notify listener
            apiLayer.setEmiDetailsApiInProgress$one_payu_biz_sdk_wrapper_android_release(false);
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(postData.getResult());

            // On this path the listener sees progress shown and then hidden within the same call,
            // followed by onError.
            if (listener != null) {
                listener.showProgressDialog(false);
            }

            if (listener != null) {
                listener.onError(errorResponse);
            }
        }
    }

    @Override
    public String getCommand() {
        return "eligibleBinsForEMI";  // Return eligible bins command identifier
    }

    /**
     * Processes the response from eligible EMI bins API call.
     * Handles success scenarios with available EMI options and error scenarios.
     * 
     * @param payuResponse Response from the EMI eligibility API
     */
    @Override
    public void onEligibleBinsForEMIApiResponse(PayuResponse payuResponse) {
        // Calculate request duration for performance monitoring
        long eventTime = System.currentTimeMillis() - requestStartTime;
        // Mark API as completed
        apiLayer.setEmiDetailsApiInProgress$one_payu_biz_sdk_wrapper_android_release(false);

        // Check if API response indicates success
        if (StringsKt.equals(payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getStatus() : null, "SUCCESS", true)) {
            
            // Core EMI processing logic: merge EMI options with bin eligibility data
            ArrayList<PaymentOption> processedEmiOptionList = null;
            // A null shared options list, a null response or a response with no eligible bins
            // leaves processedEmiOptionList null, and the check below turns that into the
            // unavailable-option error even though the status was a success.
            if (PaymentModeBuilder.emiOptions != null && payuResponse != null && payuResponse.isEligibleEmiBinsAvailable()) {
                // Get eligible EMI bins from API response
                ArrayList<EligibleEmiBins> eligibleEmiBinsForEmiList = payuResponse.getEligibleEmiBins();
                // Get existing EMI options from payment builder
                ArrayList<PaymentOption> emiOptionsRef = PaymentModeBuilder.emiOptions;

                // Iterate through bank groups
                for (PaymentOption bank : emiOptionsRef) {
                    // A bank group with a null or empty option list is skipped, and the merge
                    // continues with the remaining groups.
                    if (!(bank.getOptionList() != null && !bank.getOptionList().isEmpty())) {
                        continue;  // Skip a group that has no options
                    }
                    // Iterate through individual bank options
                    for (PaymentOption option : bank.getOptionList()) {
                        // Options after that point in the same bank group are not merged: with
                        // options [A with EMI plans, B empty, C with EMI plans], only A's entries
                        // get bins, and the next bank group is still processed.
                        if (!(option.getOptionList() != null && !option.getOptionList().isEmpty())) {
                            break;  // Stop at the first option without EMI options
                        }
                        // Process each EMI option within the bank
                        for (PaymentOption subOption : option.getOptionList()) {
                            // Only EMIOption instances are updated; other sub-option types are
                            // left unchanged.
                            if (subOption instanceof EMIOption) {
                                EMIOption emiOption = (EMIOption) subOption;
                                EligibleEmiBins match = null;
                                // A null or empty short name never matches, so that option keeps
                                // its current bins.
                                String key = emiOption.getBankShortName();
                                // Find matching eligible bins for this bank
                                if (key != null && key.length() != 0) {
                                    for (EligibleEmiBins candidate : eligibleEmiBinsForEmiList) {
                                        // Case-insensitive, and the first match wins: for key
                                        // "ABC" a candidate "abc" matches, and a later candidate
                                        // with the same name is ignored.
                                        if (StringsKt.equals(candidate.getBankShortName(), key, true)) {
                                            match = candidate;
                                            break;
                                        }
                                    }
                                }
                                // Update EMI option with merchant-specific supported bins
                                if (match != null) {
                                    // Replaces the option's bins rather than adding to them;
                                    // options with no match keep the bins they already had.
                                    emiOption.setSupportedBins(match.getCardBins());
                                }
                            }
                        }
                    }
                }
                // Return the enhanced EMI options list. The static list itself is returned, so the
                // updated bins persist in PaymentModeBuilder.emiOptions for later readers.
                processedEmiOptionList = emiOptionsRef;
            }

            // An empty shared list also lands here, because the merge returns it unchanged.
            if (processedEmiOptionList == null || processedEmiOptionList.isEmpty()) {
                // Prepare error response for unavailable EMI options
                String getEMIOptionServerErrorMsg = apiLayer.getContext().getString(R.string.payu_this_payment_option_currently_unavailable);

                // The server's status code only goes into the log; for this case the listener
                // always gets CP_DEFAULT_ERROR_CODE and the unavailable-option message.
                Integer errorCode = payuResponse != null && payuResponse.getResponseStatus() != null ? payuResponse.getResponseStatus().getCode() : null;

                Activity activity = apiLayer.getContext();
                JSONObject eligibleBinsForEMIReqObj = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(
                        activity,
                        "CP_API: eligibleBinsForEMI",
                        "com.payu.checkoutpro",
                        "PayUCheckoutProWrapper",
                        "3.1.0");
                try {
                    eligibleBinsForEMIReqObj.put("event_time", eventTime);
                    if (getEMIOptionServerErrorMsg != null)
                        eligibleBinsForEMIReqObj.put("event_value", getEMIOptionServerErrorMsg);
                    eligibleBinsForEMIReqObj.put("event_type", EventType.Error);
                    eligibleBinsForEMIReqObj.put("status", EventStatus.Failure);
                    if (errorCode != null)
                        eligibleBinsForEMIReqObj.put("code", errorCode.intValue());
                    eligibleBinsForEMIReqObj.put("event_severity", EventSeverity.High);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                // With a context the event is logged through AnalyticsHandler; without one it is
                // added to the context-free log list. The other two branches use the same pattern.
                if (activity != null) {
                    AnalyticsHandler.INSTANCE.logKibanaData(activity, eligibleBinsForEMIReqObj);
                } else {
                    AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(eligibleBinsForEMIReqObj);
                }

                int emiErrorCode = PayUCheckoutProConstants.CP_DEFAULT_ERROR_CODE;
                String emiErrorMsg = apiLayer.getContext().getString(R.string.payu_this_payment_option_currently_unavailable);
                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(emiErrorMsg);
                errorResponse.setErrorCode(emiErrorCode);

                // Hide loading indicator
                if (listener != null) {
                    listener.showProgressDialog(false);
                }

                // Notify listener of error
                if (listener != null) {
                    listener.onError(errorResponse);
                }
            } else {
                // The request logged here is the post data that executeWithHash stored on
                // payuConfig, not the response.
                String request = payuConfig.getData();
                Context context = apiLayer.getContext().getApplicationContext();
                JSONObject eligibleBinsForEMIReqObj = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(
                        context,
                        "CP_API: eligibleBinsForEMI",
                        "com.payu.checkoutpro",
                        "PayUCheckoutProWrapper",
                        "3.1.0");
                try {
                    eligibleBinsForEMIReqObj.put("event_time", eventTime);
                    JSONObject jsonRequest = new JSONObject();
                    jsonRequest.put("request", request);
                    eligibleBinsForEMIReqObj.put("event_value", jsonRequest.toString());
                    eligibleBinsForEMIReqObj.put("event_type", EventType.Info);
                    eligibleBinsForEMIReqObj.put("status", EventStatus.Success);
                    eligibleBinsForEMIReqObj.put("event_severity", EventSeverity.Low);
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                if (context != null) {
                    AnalyticsHandler.INSTANCE.logKibanaData(context, eligibleBinsForEMIReqObj);
                } else {
                    AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(eligibleBinsForEMIReqObj);
                }

                // Set only on this path, and only after the bins have been written into the shared
                // list.
                apiLayer.setEligibleBinsApiResponseReceived$one_payu_biz_sdk_wrapper_android_release(true);
                if (listener != null) {
                    // The listener receives the shared PaymentModeBuilder.emiOptions list itself,
                    // not a separate list, and gets it before the progress dialog is hidden.
                    listener.emiDetailsReceived(processedEmiOptionList);
                }
                if (listener != null) {
                    listener.showProgressDialog(false);
                }
            }
        } else {
            // Reached when the status is anything other than "SUCCESS" ignoring case (so "success"
            // counts as success), or when the response or its status is null.
            String msg = payuResponse != null && payuResponse.getResponseStatus() != null ?
                    payuResponse.getResponseStatus().getResult() : null;
            Integer errorCode = payuResponse != null && payuResponse.getResponseStatus() != null ?
                    payuResponse.getResponseStatus().getCode() : null;
            Activity activity = apiLayer.getContext();
            JSONObject eligibleBinsForEMIReqObj = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(
                    activity,
                    "CP_API: eligibleBinsForEMI",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProWrapper",
                    "3.1.0");
            try {
                eligibleBinsForEMIReqObj.put("event_time", eventTime);
                if (msg != null)
                    eligibleBinsForEMIReqObj.put("event_value", msg);
                eligibleBinsForEMIReqObj.put("event_type", EventType.Error);
                eligibleBinsForEMIReqObj.put("status", EventStatus.Failure);
                if (errorCode != null)
                    eligibleBinsForEMIReqObj.put("code", errorCode.intValue());
                eligibleBinsForEMIReqObj.put("event_severity", EventSeverity.High);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            if (activity != null) {
                AnalyticsHandler.INSTANCE.logKibanaData(activity, eligibleBinsForEMIReqObj);
            } else {
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(eligibleBinsForEMIReqObj);
            }

            ErrorResponse errorResponse = new ErrorResponse();
            // The message comes straight from the response status and is null when the response or
            // its status is null.
            errorResponse.setErrorMessage(payuResponse != null && payuResponse.getResponseStatus() != null ?
                    payuResponse.getResponseStatus().getResult() : null);
            errorResponse.setErrorCode(payuResponse != null && payuResponse.getResponseStatus() != null ?
                    payuResponse.getResponseStatus().getCode() : null);

            // Hide loading indicator
            if (listener != null) {
                listener.showProgressDialog(false);
            }

            // Notify listener of error
            if (listener != null) {
                listener.onError(errorResponse);
            }
        }
    }
}
