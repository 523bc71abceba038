// Stand-in for the core library's V2ApiTask: signs and posts the V2 gateway requests and answers their listeners.
package com.payu.india.Tasks;

import com.payu.india.Interfaces.DeleteSavedOptionsListener;
import com.payu.india.Interfaces.FetchIFSCDetailsListener;
import com.payu.india.Interfaces.FetchOfferDetailsListener;
import com.payu.india.Interfaces.GlobalVaultListener;
import com.payu.india.Interfaces.HashGenerationListener;
import com.payu.india.Interfaces.OnEmiCalculaterListener;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Interfaces.ValidateOfferApiListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.CalculateEmiRequest;
import com.payu.india.Model.DeleteSavedOptionsRequest;
import com.payu.india.Model.DeviceIdRequest;
import com.payu.india.Model.FetchOffer.FetchOfferApiRequest;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.PayuResponse;
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest;
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsResponse;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeRequest;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Model.validateOffer.ValidateOfferRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.function.Consumer;

public class V2ApiTask {
    private final String key;
    private final PayuConfig config;
    private volatile boolean cancelled;

    public V2ApiTask(String key, PayuConfig config) {
        this.key = key;
        this.config = config;
    }

    public void getOffers(FetchOfferApiRequest request, FetchOfferDetailsListener listener,
            HashGenerationListener hashListener) {
        call("getOffers", JsonBeans.toJson(request), null, hashListener, listener::onFetchOfferDetailsResponse);
    }

    public void validateOffers(ValidateOfferRequest request, ValidateOfferApiListener listener,
            HashGenerationListener hashListener) {
        call("validateOffers", JsonBeans.toJson(request), null, hashListener, listener::onValiDateOfferResponse);
    }

    /** The answer is dropped when cancelQuickPayTask was called before it arrived. */
    public void getQuickPayOptions(QuickPayRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        call("getQuickPayOptions", JsonBeans.toJson(request), null, hashListener, response -> {
            if (!cancelled) {
                listener.onQuickPayResponse(response);
            }
        });
    }

    public void globalVaultSendOTP(GlobalVaultOTPRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        call("globalVaultSendOTP", JsonBeans.toJson(request), null, hashListener, listener::onQuickPayResponse);
    }

    public void globalVaultResendOTP(GlobalVaultOTPRequest request, HashMap<String, String> params,
            GlobalVaultListener listener, HashGenerationListener hashListener) {
        JSONObject body = JsonBeans.toJson(request);
        try {
            body.put("params", new JSONObject(params));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        call("globalVaultResendOTP", body, null, hashListener, listener::onQuickPayResponse);
    }

    public void globalVaultVerifyOTP(GlobalVaultVerifyOTPRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        call("globalVaultVerifyOTP", JsonBeans.toJson(request), null, hashListener, listener::onQuickPayResponse);
    }

    public void deleteSavedOptions(DeleteSavedOptionsRequest request, DeleteSavedOptionsListener listener,
            HashGenerationListener hashListener) {
        call("deleteSavedOptions", JsonBeans.toJson(request), null, hashListener, listener::onDeleteSavedOptionResponse);
    }

    public void getEmiCalculator(CalculateEmiRequest request, OnEmiCalculaterListener listener,
            HashGenerationListener hashListener) {
        call("getEmiCalculator", JsonBeans.toJson(request), null, hashListener, listener::onEmiCalculatorResponse);
    }

    public void fetchIfscDetails(String ifscCode, FetchIFSCDetailsListener listener,
            HashGenerationListener hashListener) {
        JSONObject body = new JSONObject();
        try {
            body.put("ifsc", ifscCode);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        call("fetchIfscDetails", body, null, hashListener, listener::onIFSCDetailsReceived);
    }

    public void getBinBaseDetails(BinBaseDetailsRequest request, V2ApiResponseListener listener,
            HashGenerationListener hashListener) {
        call("getBinBaseDetails", JsonBeans.toJson(request), null, hashListener,
                response -> listener.onApiResponse(apiResponse(response, JsonBeans.read(result(response), BinBaseDetailsResponse.class))));
    }

    public void fetchConvFeeDetails(FetchConvFeeRequest request, V2ApiResponseListener listener,
            HashGenerationListener hashListener) {
        call("fetchConvFeeDetails", JsonBeans.toJson(request), null, hashListener,
                response -> listener.onApiResponse(apiResponse(response, JsonBeans.read(result(response), FetchConvFeeResponse.class))));
    }

    /**
     * A JSON request to the API the hash name stands for, its headers posted beside it; the listener
     * gets the answer's result object.
     */
    public void v2ApiCall(String json, String hashName, HashMap<String, String> headers,
            V2ApiResponseListener listener, HashGenerationListener hashListener) {
        try {
            call(hashName, new JSONObject(json), hashName, headers, hashListener,
                    response -> listener.onApiResponse(apiResponse(response, result(response))));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Registers the device id; there is no answer to hand on. */
    public void updateDeviceId(DeviceIdRequest request, HashGenerationListener hashListener) {
        call("updateDeviceId", JsonBeans.toJson(request), null, hashListener, response -> {
        });
    }

    public void cancelQuickPayTask() {
        cancelled = true;
    }

    /**
     * Asks for the signature of key|api|body| first, then posts the signed request; the body is
     * kept as the config's data, which the callers log as the request.
     */
    private void call(String api, JSONObject body, String hashName, HashGenerationListener hashListener,
            Consumer<PayuResponse> onAnswer) {
        call(api, body, hashName, null, hashListener, onAnswer);
    }

    private void call(String api, JSONObject body, String hashName, HashMap<String, String> headers,
            HashGenerationListener hashListener, Consumer<PayuResponse> onAnswer) {
        String bodyText = body.toString();
        config.setData(bodyText);
        HashMap<String, String> signing = new HashMap<>();
        signing.put("signing_string", key + "|" + api + "|" + bodyText + "|");
        hashListener.generateSignature(signing, hashes -> {
            String hash = hashName != null ? hashes.get(hashName) : null;
            for (String value : hashes.values()) {
                if (hash == null && value != null && !value.isEmpty()) {
                    hash = value;
                }
            }
            StringBuilder form = new StringBuilder("key=" + encode(key) + "&api=" + encode(api) + "&body="
                    + encode(bodyText) + "&hash=" + encode(hash));
            if (headers != null) {
                headers.forEach((name, value) -> form.append('&').append(encode(name)).append('=').append(encode(value)));
            }
            GatewayCall.post(form.toString(), onAnswer);
        });
    }

    private static JSONObject result(PayuResponse response) {
        return response.getRawResponse().optJSONObject("result");
    }

    private static ApiResponse apiResponse(PayuResponse response, Object payload) {
        ApiResponse apiResponse = new ApiResponse();
        apiResponse.setStatus(response.getResponseStatus().getCode() == 0 ? 200 : 400);
        apiResponse.setPayuResponse(payload);
        return apiResponse;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
