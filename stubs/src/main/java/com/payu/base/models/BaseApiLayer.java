// Stand-in for the core library's BaseApiLayer: the api layer the screens talk to; every call defaults to doing nothing.
package com.payu.base.models;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.payu.base.listeners.BaseApiListener;
import com.payu.base.listeners.BaseTransactionListener;
import com.payu.base.listeners.EmiCalculationListener;
import com.payu.base.listeners.OnDeleteSavedOptionListener;
import com.payu.base.listeners.OnEmiDetailsListener;
import com.payu.base.listeners.OnFetchGaidListener;
import com.payu.base.listeners.OnFetchImageListener;
import com.payu.base.listeners.OnGVQuickPayListener;
import com.payu.base.listeners.OnIFSCDetailsListener;
import com.payu.base.listeners.OnLookupApiListener;
import com.payu.base.listeners.OnValidateOfferListener;
import com.payu.base.listeners.PaymentVerificationListener;
import com.payu.base.listeners.VerifyServiceListener;
import com.payu.base.models.calculateEmi.CalculateEmiRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseApiLayer {

    private final PayUPaymentParams payUPaymentParams;
    private final BaseConfig config;
    private int retryCount;

    public BaseApiLayer(PayUPaymentParams payUPaymentParams, BaseConfig config) {
        this.payUPaymentParams = payUPaymentParams;
        this.config = config;
    }

    public PayUPaymentParams getPayUPaymentParams() {
        return payUPaymentParams;
    }

    public BaseConfig getConfig() {
        return config;
    }

    public void connectListener(Activity context, BaseTransactionListener baseTransactionListener) {
    }

    public void reset() {
    }

    public void deleteSavedOption(PaymentOption paymentOption, OnDeleteSavedOptionListener listener) {
    }

    public void callLookupApi(CardOption cardOption, OnLookupApiListener listener) {
    }

    public void fetchIFSCDetails(String ifscCode, OnIFSCDetailsListener listener) {
    }

    public void emiDetails(OnEmiDetailsListener listener) {
    }

    public PaymentFlowState getPaymentState(PaymentModel paymentModel) {
        return null;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public void onBackPressed(Fragment fragment) {
    }

    public void updatePaymentState(PaymentModel paymentModel, PayuToolbar toolbar) {
    }

    public void fetchPaymentOptions(BaseApiListener baseApiListener,
                                    Function1<ArrayList<PaymentMode>, Unit> listener) {
    }

    public void getBalanceFromSodexo(Function1<QuickOptionsModel, Unit> listener) {
    }

    public void getBalanceForClosedLoopWallet(String walletIdentifier, String mobile,
                                              Function1<QuickOptionsModel, Unit> listener) {
    }

    public void fetchGaid(OnFetchGaidListener listener) {
    }

    public void callDeviceInfoApi(String payuId, String gaid) {
    }

    public void calculateEmiApi(CalculateEmiRequest calculateEmiRequest, EmiCalculationListener listener) {
    }

    public void fetchOfferDetails(Boolean resetCache, String loggedInPhoneNumber,
                                  Function1<FetchOfferDetails, Unit> listener) {
    }

    public void verifyPayment(PaymentVerificationListener listener) {
    }

    public void fetchQuickPay(GlobalVaultAPIsCommand command, HashMap<String, String> resultMap,
                              OnGVQuickPayListener listener) {
    }

    public void validateOfferDetails(String category, String cardNumber, String paymentCode, String cardToken,
                                     String loggedInPhoneNumber, OnValidateOfferListener listener) {
    }

    public void getBitmapImageFormURL(String imageURL, OnFetchImageListener listener) {
    }

    public void verifyEligibilityAPI(PaymentOption paymentOption, VerifyServiceListener listener) {
    }

    public void getImageForPaymentOption(ImageParam imageParam, OnFetchImageListener listener) {
    }

    public PaymentState getEnforcedState() {
        return null;
    }

    public void fetchConfig() {
    }

    public void cancelQuickPayTask() {
    }

    public void fetchGvQuickPay(HashMap<String, String> resultMap, boolean isNeedToApiCall,
                                Function1<QuickOptionsModel, Unit> listener) {
    }

    public void resetApiResponseRepo() {
    }

    public void fetchRetryOptions(Function1<QuickOptionsModel, Unit> quickOptionsListener,
                                  Function1<ArrayList<PaymentMode>, Unit> listener) {
    }

    public void fetchConvenienceFee(String mode, ArrayList<VariableDynamics> variableDynamicList,
                                    Function1<HashMap<String, List<ConvenienceFeeCharges>>, Unit> listener) {
    }

    public void fetchBinBaseDetails(String cardNumber, String cardToken, String category, String paymentCode,
                                    Function1<BinBaseDetails, Unit> listener) {
    }

    public void sendOlwOtp(String walletIdentifier, String bankCode, String mobile,
                           Function1<OlwAPIResponse, Unit> listener) {
    }

    public void setMPin(String otp, String mPin, String mobile, String walletIdentifier, String bankCode,
                        String action, Function1<SetMPinResponse, Unit> listener) {
    }

    public void verifyMPin(String mPin, String walletIdentifier, String bankCode, String mobile,
                           Function1<OlwAPIResponse, Unit> listener) {
    }

    public void fetchBalanceForOlw(OlwPaymentOption olwPaymentOption, String mobile, String bankCode,
                                   Function1<OlwPaymentOption, Unit> listener) {
    }
}
