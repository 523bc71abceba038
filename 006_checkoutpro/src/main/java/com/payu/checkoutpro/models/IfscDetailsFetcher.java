/*
 * Looks up bank branch details for an IFSC code and reports them to an OnIFSCDetailsListener while
 * driving its progress dialog. prepareRequest shows the dialog, records requestStartTime and
 * starts V2ApiTask.fetchIfscDetails; if starting throws, it hides the dialog and reports the
 * exception message. onIFSCDetailsReceived has three outcomes. A SUCCESS status with details
 * becomes an IFSCDetails and an Info event, a SUCCESS status without details becomes "Invalid IFSC
 * Details", and any other status passes on the server's result and code. Each of the three
 * outcomes hides the dialog before the listener's result callback.
 */
package com.payu.checkoutpro.models;

import com.payu.base.listeners.OnIFSCDetailsListener;
import com.payu.base.models.ErrorResponse;
import com.payu.base.models.IFSCDetails;
import com.payu.base.models.PayUPaymentParams;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.india.Interfaces.FetchIFSCDetailsListener;
import com.payu.india.Model.IFSCCodeDetails;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class IfscDetailsFetcher extends BaseHashApi implements FetchIFSCDetailsListener {
    /**
     * Passed to the task as given; no format check is made here.
     */
    public final String ifscCode;
    public final OnIFSCDetailsListener listener;

    public IfscDetailsFetcher(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, String ifscCode,
            OnIFSCDetailsListener listener) {
        super(payUPaymentParams, paymentParams);
        this.ifscCode = ifscCode;
        this.listener = listener;
    }

    @Override
    public final String getHashName() {
        return "fetch_IFSC";
    }

    @Override
    public final void prepareRequest() {
        // The dialog is shown before the request; each reported outcome below hides it again.
        listener.showProgressDialog(true);

        // This catch only covers failures thrown while starting the task; failures that arrive
        // later come through onIFSCDetailsReceived.
        try {
            super.requestStartTime = System.currentTimeMillis();

            new V2ApiTask(
                    paymentParams.getKey(),
                    payuConfig
            ).fetchIfscDetails(ifscCode, this, this);

        } catch (Exception e) {
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setErrorMessage(e.getMessage());
            // A local exception has no server code, so the code is left null.
            errorResponse.setErrorCode(null);

            listener.showProgressDialog(false);
            listener.onError(errorResponse);
        }
    }

    public final void onIFSCDetailsReceived(PayuResponse payuResponse) {
        // Elapsed milliseconds, e.g. start 1000 and now 1350 gives 350.
        long elapsedTime = System.currentTimeMillis() - super.requestStartTime;
        try {
            PostData responseStatus;
            // Case is ignored, and a null response or status compares as null and takes the
            // failure branch.
            if (StringsKt.equals(
                    payuResponse != null && (responseStatus = payuResponse.getResponseStatus()) != null
                            ? responseStatus.getStatus() : null,
                    "SUCCESS",
                    true)) {
                listener.showProgressDialog(false);
                IFSCDetails ifscDetails;
                // Details are used only when the response says they are available; otherwise a
                // SUCCESS reply is treated as invalid.
                if (payuResponse != null && payuResponse.isIFSCDetailsAvailable()) {
                    IFSCCodeDetails codeDetails = payuResponse.getIfscCodeDetails();
                    // The arguments are positional, so their order must match the IFSCDetails
                    // constructor: bank, city, ifsc, micr, state, branch, office, address,
                    // contact, district.
                    ifscDetails = new IFSCDetails(codeDetails.getBank(), codeDetails.getCity(),
                            codeDetails.getIfsc(), codeDetails.getMicr(), codeDetails.getState(),
                            codeDetails.getBranch(), codeDetails.getOffice(), codeDetails.getAddress(),
                            codeDetails.getContact(), codeDetails.getDistrict());
                } else {
                    ifscDetails = null;
                }
                if (ifscDetails != null) {
                    // The success event logs payuConfig data as the request, not the IFSC code.
                    String requestData = payuConfig.getData();
                    JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                            "CP_API: fetch_IFSC", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                    analyticsJson.put("event_time", elapsedTime);
                    JSONObject eventValue = new JSONObject();
                    eventValue.put("request", requestData);
                    analyticsJson.put("event_value", eventValue.toString());
                    analyticsJson.put("event_type", EventType.Info);
                    analyticsJson.put("status", EventStatus.Success);
                    analyticsJson.put("event_severity", EventSeverity.Low);
                    AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);
                    listener.onIFSCDetailsReceived(ifscDetails);
                } else {
                    // The status was SUCCESS but no details came back. The listener gets this
                    // fixed message and a null code, while the analytics event still records the
                    // server code when one exists.
                    String errorMessage = "Invalid IFSC Details";
                    PostData status = payuResponse != null ? payuResponse.getResponseStatus() : null;
                    Integer code = status != null ? status.getCode() : null;

                    JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                            "CP_API: fetch_IFSC", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                    analyticsJson.put("event_time", elapsedTime);
                    analyticsJson.put("event_value", errorMessage);
                    analyticsJson.put("event_type", EventType.Error);
                    analyticsJson.put("status", EventStatus.Failure);
                    if (code != null) {
                        analyticsJson.put("code", code.intValue());
                    }
                    analyticsJson.put("event_severity", EventSeverity.High);
                    AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);

                    ErrorResponse errorResponse = new ErrorResponse();
                    errorResponse.setErrorMessage(errorMessage);
                    errorResponse.setErrorCode(null);
                    listener.showProgressDialog(false);
                    listener.onError(errorResponse);
                }
            } else {
                // A null response gives an error whose message and code are both null; otherwise
                // the server's result and code are passed through.
                PostData status = payuResponse != null ? payuResponse.getResponseStatus() : null;
                String result = status != null ? status.getResult() : null;
                Integer code = status != null ? status.getCode() : null;

                JSONObject analyticsJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null,
                        "CP_API: fetch_IFSC", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                analyticsJson.put("event_time", elapsedTime);
                if (result != null) {
                    analyticsJson.put("event_value", result);
                }
                analyticsJson.put("event_type", EventType.Error);
                analyticsJson.put("status", EventStatus.Failure);
                if (code != null) {
                    analyticsJson.put("code", code.intValue());
                }
                analyticsJson.put("event_severity", EventSeverity.High);
                AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(analyticsJson);

                ErrorResponse errorResponse = new ErrorResponse();
                errorResponse.setErrorMessage(result);
                errorResponse.setErrorCode(code);
                listener.showProgressDialog(false);
                listener.onError(errorResponse);
            }
        } catch (JSONException e) {
            // A JSONException from building the analytics event is rethrown unchecked, so the
            // listener calls after it in that branch do not run.
            throw new RuntimeException(e);
        }
    }
}
