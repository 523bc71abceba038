/*
 * Fetches the SDK configuration with the get_sdk_configuration command, applies it to the checkout
 * settings and caches it on the device. executeWithHash builds the signed post body, stores it in
 * payuConfig and starts a GetConfigTask with this object as listener, recording the start time.
 * onConfigApiResponse then measures elapsed time and logs an analytics event. It either saves a
 * fresh result or, when the server's result is null, falls back to a cached copy saved under the
 * same app version. The apiLayer completion flags decide whether a result is applied or only
 * cached.
 */
package com.payu.checkoutpro.models;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.payu.checkoutpro.layers.PayUbizApiLayer;
import com.payu.checkoutpro.utils.CheckoutProConfigParser;
import com.payu.checkoutpro.utils.EventSeverity;
import com.payu.checkoutpro.utils.EventStatus;
import com.payu.checkoutpro.utils.EventType;
import com.payu.checkoutpro.utils.SecureConfigStore;
import com.payu.india.Interfaces.ConfigApiListener;
import com.payu.india.Model.MerchantWebService;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.PostData;
import com.payu.india.PostParams.MerchantWebServicePostParams;
import com.payu.india.Tasks.GetConfigTask;
import com.payu.paymentparamhelper.PaymentParams;
import com.payu.ui.model.utils.AnalyticsHandler;
import com.payu.ui.model.utils.AnalyticsUtils;

import java.util.HashMap;

import kotlin.text.StringsKt;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkConfigApi extends HashApiRequest implements ConfigApiListener {
    public final PayUbizApiLayer apiLayer;
    /**
     * Set just before the task starts; the response handler subtracts it from the current time to
     * get event_time in milliseconds.
     */
    public long requestStartTime;

    public SdkConfigApi(PaymentParams paymentParams, PayUbizApiLayer apiLayer) {
        super(paymentParams);
        this.apiLayer = apiLayer;
    }

    @Override
    public final String getCommand() {
        return "get_sdk_configuration";
    }

    /**
     * Expects the hash for this command under the key "get_sdk_configuration"; if that entry is
     * missing, the hash set here is null.
     */
    @Override
    public final void executeWithHash(HashMap hashMap) {
        MerchantWebService merchantWebService = new MerchantWebService();
        merchantWebService.setKey(paymentParams.getKey());
        merchantWebService.setCommand("get_sdk_configuration");
        merchantWebService.setVar1("GET");
        merchantWebService.setHash((String) hashMap.get("get_sdk_configuration"));

        PostData postData = new MerchantWebServicePostParams(merchantWebService).getMerchantWebServicePostParams();

        // A code of 0 means the post parameters were built. The body then becomes payuConfig's
        // data, which the success logging later reads back as the request.
        if (postData.getCode() == 0) {
            payuConfig.setData(postData.getResult());

            GetConfigTask configTask = new GetConfigTask(this);
            // Taking the start time right before execution means event_time covers only the task
            // itself.
            requestStartTime = System.currentTimeMillis();
            configTask.execute(new PayuConfig[]{payuConfig});
        } else {
            // When the post body cannot be built, no request is sent; the failure is only reported
            // to analytics with the builder's result text and code.
            String errorMessage = postData.getResult();
            // Without an api layer there is no Activity, so the event goes to the context-free log
            // list instead of through AnalyticsHandler.
            Activity context = apiLayer != null ? apiLayer.getContext() : null;
            try {
                JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(context,
                        "CP_API: get_sdk_configuration", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                if (errorMessage != null) {
                    resultJson.put("event_value", errorMessage);
                }
                resultJson.put("event_type", EventType.Error);
                resultJson.put("status", EventStatus.Failure);
                resultJson.put("code", postData.getCode());
                resultJson.put("event_severity", EventSeverity.High);
                if (context != null) {
                    AnalyticsHandler.INSTANCE.logKibanaData(context, resultJson);
                } else {
                    AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Override
    public final void onConfigApiResponse(PayuResponse payuResponse) {
        // Elapsed milliseconds since the task started; for example, a start at 1000 and a response
        // at 1350 give event_time 350.
        long timeDiff = System.currentTimeMillis() - requestStartTime;
        // org.json reports failures as checked exceptions; they are passed on unchecked
        try {
            // This branch handles a response that arrives before the checkout API has completed,
            // and only this path applies the configuration to the checkout settings.
            if (!apiLayer.getCheckoutAPICompleted$one_payu_biz_sdk_wrapper_android_release()) {
                PostData responseStatus = payuResponse != null ? payuResponse.getResponseStatus() : null;
                // The status is compared ignoring case, and a missing response or status counts as
                // not successful. So "success" and "SUCCESS" both pass, while null goes to the
                // failure branch.
                if (StringsKt.equals(responseStatus != null ? responseStatus.getStatus() : null, "SUCCESS", true)) {
                    // Marks the configuration API as done on the api layer before any caching or
                    // parsing happens.
                    apiLayer.setConfigAPICompleted$one_payu_biz_sdk_wrapper_android_release(true);
                    // org.json's NULL sentinel equals Java null, so this is true when the server
                    // sends "result": null. A response without a "result" key makes get throw,
                    // which ends in the RuntimeException below.
                    if ((payuResponse != null ? payuResponse.getRawResponse() : null).get("result").equals(null)) {
                        Context appContext = apiLayer.getContext().getApplicationContext();
                        JSONObject storedConfig = null;
                        // A stored copy is considered only if it is non-empty, and it is reused
                        // only when its app_version matches the installed versionName, ignoring
                        // case.
                        String configFromStore = SecureConfigStore.getConfig(appContext);
                        if (configFromStore != null && configFromStore.length() != 0) {
                            try {
                                String oldVersion = new JSONObject(configFromStore).getString("app_version");
                                String currentVersion;
                                try {
                                    currentVersion = appContext.getPackageManager()
                                            .getPackageInfo(appContext.getPackageName(), 0).versionName;
                                } catch (PackageManager.NameNotFoundException e) {
                                    e.printStackTrace();
                                    // If the package lookup fails, the version is empty. A stored
                                    // copy saved as "1.2" then fails the comparison against "" and
                                    // is cleared rather than reused.
                                    currentVersion = "";
                                }
                                // the stored configuration is only reused for the app version it was saved with
                                if (StringsKt.equals(oldVersion, currentVersion, true)) {
                                    storedConfig = new JSONObject(configFromStore);
                                } else {
                                    SecureConfigStore.clearConfig(appContext);
                                }
                            } catch (JSONException ignore) {
                                // an unreadable stored configuration is not used
                            }
                        }
                        // Only a version-matched stored copy replaces the raw response; otherwise
                        // the null-result response is passed on as received.
                        if (storedConfig != null && payuResponse != null) {
                            payuResponse.setRawResponse(storedConfig);
                        }
                    } else {
                        // A fresh non-null result is stamped with the current app version and
                        // saved, so a later null-result response can fall back to it.
                        Context context = apiLayer.getContext().getApplicationContext();
                        JSONObject rawResponse = payuResponse != null ? payuResponse.getRawResponse() : null;
                        String currentVersion;
                        try {
                            currentVersion = context.getPackageManager()
                                    .getPackageInfo(context.getPackageName(), 0).versionName;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                            currentVersion = "";
                        }
                        // This stamp is what the version check above compares against when a later
                        // response comes back with a null result.
                        rawResponse.put("app_version", currentVersion);
                        SecureConfigStore.saveConfig(context, rawResponse.toString());
                    }
                    // payuConfig's data holds the post body built in executeWithHash and is logged
                    // as the request of the success event.
                    String request = payuConfig.getData();
                    Context analyticsContext = apiLayer.getContext().getApplicationContext();
                    JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(analyticsContext,
                            "CP_API: get_sdk_configuration", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                    resultJson.put("event_time", timeDiff);
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("request", request);
                    resultJson.put("event_value", valueJson.toString());
                    resultJson.put("event_type", EventType.Info);
                    resultJson.put("status", EventStatus.Success);
                    resultJson.put("event_severity", EventSeverity.Low);
                    if (analyticsContext != null) {
                        AnalyticsHandler.INSTANCE.logKibanaData(analyticsContext, resultJson);
                    } else {
                        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
                    }
                    // The raw response, which may now be the stored copy, is handed to
                    // CheckoutProConfigParser together with the layer's checkout configuration.
                    JSONObject rawResponse = payuResponse != null ? payuResponse.getRawResponse() : null;
                    PayUCheckoutProConfig checkoutProConfig = apiLayer != null ? apiLayer.getPayUCheckoutProConfig() : null;
                    CheckoutProConfigParser.applyConfigResult(rawResponse, checkoutProConfig);
                } else {
                    // A non-success response logs a high-severity failure, adding the status
                    // result and code when present. Nothing is cached or applied, and the
                    // completion flag stays unset.
                    String message = responseStatus != null ? responseStatus.getResult() : null;
                    Integer code = responseStatus != null ? responseStatus.getCode() : null;
                    Activity context = apiLayer != null ? apiLayer.getContext() : null;
                    JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(context,
                            "CP_API: get_sdk_configuration", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                    resultJson.put("event_time", timeDiff);
                    if (message != null) {
                        resultJson.put("event_value", message);
                    }
                    resultJson.put("event_type", EventType.Error);
                    resultJson.put("status", EventStatus.Failure);
                    if (code != null) {
                        resultJson.put("code", code.intValue());
                    }
                    resultJson.put("event_severity", EventSeverity.High);
                    if (context != null) {
                        AnalyticsHandler.INSTANCE.logKibanaData(context, resultJson);
                    } else {
                        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
                    }
                }
            } else {
                // Once the checkout API has completed, a successful non-null result is only logged
                // and cached, not applied to the checkout configuration. Any other response in
                // this branch produces no log entry at all.
                PostData responseStatus = payuResponse != null ? payuResponse.getResponseStatus() : null;
                if (apiLayer.getCheckoutAPICompleted$one_payu_biz_sdk_wrapper_android_release()
                        && StringsKt.equals(responseStatus != null ? responseStatus.getStatus() : null, "SUCCESS", true)
                        && !(payuResponse != null ? payuResponse.getRawResponse() : null).get("result").equals(null)) {
                    String request = payuConfig.getData();
                    Activity activity = apiLayer != null ? apiLayer.getContext() : null;
                    JSONObject resultJson = AnalyticsUtils.INSTANCE.getAnalyticsJsonWithBasicProperties(activity,
                            "CP_API: get_sdk_configuration", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "3.1.0");
                    resultJson.put("event_time", timeDiff);
                    JSONObject valueJson = new JSONObject();
                    valueJson.put("request", request);
                    resultJson.put("event_value", valueJson.toString());
                    resultJson.put("event_type", EventType.Info);
                    resultJson.put("status", EventStatus.Success);
                    resultJson.put("event_severity", EventSeverity.Low);
                    if (activity != null) {
                        AnalyticsHandler.INSTANCE.logKibanaData(activity, resultJson);
                    } else {
                        AnalyticsUtils.INSTANCE.addLogInLogListWithoutContext(resultJson);
                    }
                    // Caching here follows the fresh-result path above: stamp app_version, then
                    // save the whole raw response.
                    Context context = apiLayer.getContext().getApplicationContext();
                    JSONObject rawResponse = payuResponse != null ? payuResponse.getRawResponse() : null;
                    String currentVersion;
                    try {
                        currentVersion = context.getPackageManager()
                                .getPackageInfo(context.getPackageName(), 0).versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        currentVersion = "";
                    }
                    rawResponse.put("app_version", currentVersion);
                    SecureConfigStore.saveConfig(context, rawResponse.toString());
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }
}
