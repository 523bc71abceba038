/*
 * Requests convenience-fee charges for one transaction and passes them to the
 * onFetchConvFeeResponse callback. prepareRequest turns each VariableDynamics into a
 * combination-key and ibibo-code pair. It stamps the request with the current time and an id built
 * from the transaction id, then sends it through V2ApiTask, passing itself for both callback
 * arguments. The answer comes back through onApiResponse, which calls the callback once with the
 * mapped charges or with null.
 */
package com.payu.checkoutpro.models;

import com.payu.base.models.ConvenienceFeeCharges;
import com.payu.base.models.PayUPaymentParams;
import com.payu.base.models.VariableDynamics;
import com.payu.checkoutpro.utils.OfferInfoMapper;
import com.payu.india.Interfaces.V2ApiResponseListener;
import com.payu.india.Model.ApiResponse;
import com.payu.india.Model.fetchConvenienceFee.CommonDynamicAttributes;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeRequest;
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse;
import com.payu.india.Model.fetchConvenienceFee.VariableDynamicAttributes;
import com.payu.india.Tasks.V2ApiTask;
import com.payu.paymentparamhelper.PaymentParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/**
 * Builds a convenience-fee request with one attribute per VariableDynamics and hands the returned
 * fee map to OfferInfoMapper. The caller gets the charges by key, or null when the answer has none.
 */
public final class FetchConvFeeHandler extends BaseHashApi implements V2ApiResponseListener {
    public final PaymentParams paymentParams;
    public final String txnType;
    /**
     * One request attribute is built per entry, in list order; an empty list sends an empty
     * attribute list.
     */
    public final ArrayList<VariableDynamics> dynamicsList;
    public final Function1<? super HashMap<String, List<ConvenienceFeeCharges>>, Unit> onFetchConvFeeResponse;

    public FetchConvFeeHandler(PaymentParams paymentParams, PayUPaymentParams payUPaymentParams, String txnType,
            ArrayList<VariableDynamics> dynamicsList,
            Function1<? super HashMap<String, List<ConvenienceFeeCharges>>, Unit> onFetchConvFeeResponse) {
        super(payUPaymentParams, paymentParams);
        this.paymentParams = paymentParams;
        this.txnType = txnType;
        this.dynamicsList = dynamicsList;
        this.onFetchConvFeeResponse = onFetchConvFeeResponse;
    }

    @Override
    public final void prepareRequest() {

        // Every request carries the given txnType together with the fixed value "capture" as its
        // common attributes.
        CommonDynamicAttributes transactionContext = new CommonDynamicAttributes(txnType, "capture");

        // collectionSizeOrDefault uses the list's own size, since an ArrayList is a Collection, so
        // the capacity matches the number of attributes added below.
        ArrayList<VariableDynamicAttributes> variableDynamicAttributesList =
                new ArrayList<>(CollectionsKt.collectionSizeOrDefault(dynamicsList, 10));
        for (VariableDynamics dynamics : dynamicsList) {
            variableDynamicAttributesList.add(new VariableDynamicAttributes(
                    dynamics.getCombinationKey(),
                    dynamics.getIbiboCode()));
        }

        // Locale.US keeps the digits ASCII whatever the device locale is; the time zone is the
        // device default.
        String updatedDateTime =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());

        // An amount that does not parse, such as "abc", is sent as 0.0 instead of failing;
        // "499.50" becomes 499.5.
        Double parsedAmount = StringsKt.toDoubleOrNull(paymentParams.getAmount());
        double amount = parsedAmount != null ? parsedAmount : 0.0;

        FetchConvFeeRequest fetchConvenienceFeeRequest = new FetchConvFeeRequest.Builder()
                .setPayuId(paymentParams.getTxnId())
                .setMerchantKey(paymentParams.getKey())
                .setAmount(amount)
                .setSource("Android_SDK".toUpperCase(Locale.ROOT))
                .setTimeStamp(updatedDateTime)
                .setRequestId(super.paymentParams.getTxnId() + System.currentTimeMillis())
                .setCommonDynamicAttributes(transactionContext)
                .setVariableDynamicAttributesList(variableDynamicAttributesList)
                .build();

        // The reply is delivered to onApiResponse below.
        new V2ApiTask(
                super.paymentParams.getKey(),
                payuConfig
        ).fetchConvFeeDetails(
                fetchConvenienceFeeRequest,
                this,
                this
        );
    }

    @Override
    public final String getHashName() {
        return "fetchConvFee";
    }

    public final void onApiResponse(Object apiResponse) {
        // The argument must be an ApiResponse or null; any other type throws ClassCastException
        // here.
        ApiResponse response = (ApiResponse) apiResponse;
        FetchConvFeeResponse payuResponse;
        HashMap convFeeChargesMap;
        HashMap<String, List<ConvenienceFeeCharges>> feeCharges = null;
        // The fee map is handed on only when the response, its payload and the map are all
        // present. Otherwise the caller gets null.
        if (response != null
                && (payuResponse = (FetchConvFeeResponse) response.getPayuResponse()) != null
                && (convFeeChargesMap = payuResponse.getConvFeeChargesMap()) != null) {
            feeCharges = OfferInfoMapper.attachFeeCombinations(convFeeChargesMap);
        }
        onFetchConvFeeResponse.invoke(feeCharges);
    }
}
