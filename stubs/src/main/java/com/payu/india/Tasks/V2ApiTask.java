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
import com.payu.india.Model.CalculateEmiRequest;
import com.payu.india.Model.DeleteSavedOptionsRequest;
import com.payu.india.Model.DeviceIdRequest;
import com.payu.india.Model.FetchOffer.FetchOfferApiRequest;
import com.payu.india.Model.PayuConfig;
import com.payu.india.Model.QuickPay.GlobalVaultOTPRequest;
import com.payu.india.Model.QuickPay.GlobalVaultVerifyOTPRequest;
import com.payu.india.Model.QuickPay.QuickPayRequest;
import com.payu.india.Model.binBaseDetails.BinBaseDetailsRequest;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeRequest;
import com.payu.india.Model.validateOffer.ValidateOfferRequest;

import java.util.HashMap;

public class V2ApiTask {
    private final String key;
    private final PayuConfig config;

    public V2ApiTask(String key, PayuConfig config) {
        this.key = key;
        this.config = config;
    }

    public void getOffers(FetchOfferApiRequest request, FetchOfferDetailsListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void validateOffers(ValidateOfferRequest request, ValidateOfferApiListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void getQuickPayOptions(QuickPayRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void globalVaultSendOTP(GlobalVaultOTPRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void globalVaultResendOTP(GlobalVaultOTPRequest request, HashMap<String, String> params,
            GlobalVaultListener listener, HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void globalVaultVerifyOTP(GlobalVaultVerifyOTPRequest request, GlobalVaultListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void deleteSavedOptions(DeleteSavedOptionsRequest request, DeleteSavedOptionsListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void getEmiCalculator(CalculateEmiRequest request, OnEmiCalculaterListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void fetchIfscDetails(String ifscCode, FetchIFSCDetailsListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void getBinBaseDetails(BinBaseDetailsRequest request, V2ApiResponseListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void fetchConvFeeDetails(FetchConvFeeRequest request, V2ApiResponseListener listener,
            HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void v2ApiCall(String json, String hashName, HashMap<String, String> headers,
            V2ApiResponseListener listener, HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void updateDeviceId(DeviceIdRequest request, HashGenerationListener hashListener) {
        throw new UnsupportedOperationException("not wired yet");
    }

    public void cancelQuickPayTask() {
        throw new UnsupportedOperationException("not wired yet");
    }
}
