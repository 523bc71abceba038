/*
 * Runs the "check_balance" merchant web-service call for one user credential. executeWithHash
 * takes the hash stored under the command name, builds the post data, puts it and a timeout on the
 * shared payuConfig, and launches CheckBalanceTask with this object as its listener. When the task
 * answers, onCheckBalanceResponse logs an analytics event with the elapsed time and the request
 * data, then forwards the response to the callback.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.ErrorResponse;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.checkoutpro.utils.PayUCheckoutProConstants;
import com.payu.india.Interfaces.CheckBalanceListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.CheckBalanceTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import kotlin.jvm.functions.Function1;

import org.json.JSONException;
import org.json.JSONObject;

public final class BalanceCheckUseCase extends HashApiRequest implements CheckBalanceListener {
    /**
     * Set just before the task starts and read when the response arrives, so the difference covers
     * the network round trip.
     */
    public long startTime;
    public final String userCredential;
    public final Function1 callback;

    public BalanceCheckUseCase(PaymentParams paymentParams, Function1 callback, String userCredential) {
        super(paymentParams);
        this.callback = callback;
        this.userCredential = userCredential;
    }

    @Override
    public final void executeWithHash(final HashMap hash) {
        final MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand("check_balance");
        merchantWebService.setVar1(userCredential);
        // The hash is looked up under the same key that getCommand returns. A missing entry leaves
        // the hash null.
        merchantWebService.setHash((String)hash.get("check_balance"));
        final PostData postData = (new MerchantWebServicePostParams(merchantWebService)).getMerchantWebServicePostParams();
        // A code of 0 means the post parameters were built. On any other code the callback
        // receives null, not a response.
        if (postData.getCode() == 0) {
            // The request body is stored on payuConfig, and onCheckBalanceResponse later reads it
            // back for the analytics log.
            payuConfig.setData(postData.getResult());
            payuConfig.setFetchSodexoBalanceTimeout(PayUCheckoutProConstants.SODEXO_CHECK_BALANCE_API_TIMEOUT);
            CheckBalanceTask checkBalanceTask = new CheckBalanceTask(this);
            this.startTime = System.currentTimeMillis();
            checkBalanceTask.execute(new PayuConfig[]{payuConfig});
        } else {
            (new ErrorResponse()).setErrorMessage(postData.getResult());
            callback.invoke(null);
        }
    }

    @Override
    public final String getCommand() {
        return "check_balance";
    }

    public final void onCheckBalanceResponse(PayuResponse payuResponse) {
        // For example, a start of 1000 ms and a current time of 1450 ms give 450 as event_time.
        long timeForReqRes = System.currentTimeMillis() - startTime;
        String apiRequestData = payuConfig.getData();
        // concat yields the event name "CP_API: check_balance".
        JSONObject apiLog = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(null, StringUtils.concat("CP_API: ", "check_balance"), "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
        try {
            apiLog.put("event_time", timeForReqRes);
            JSONObject apiRequestDataJson = new JSONObject();
            apiRequestDataJson.put("request", apiRequestData);
            apiLog.put("event_value", apiRequestDataJson.toString());
            apiLog.put("event_type", EventType.Info);
            apiLog.put("status", EventStatus.Success);
            apiLog.put("event_severity", EventSeverity.Low);
        } catch (JSONException e) {
            // org.json declares a checked exception on put; it is passed on unchecked
            throw new RuntimeException(e);
        }
        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(apiLog);
        // The callback runs only after the log entry is added. If a JSON put fails, the
        // RuntimeException stops it from being reached.
        callback.invoke(payuResponse);
    }
}
