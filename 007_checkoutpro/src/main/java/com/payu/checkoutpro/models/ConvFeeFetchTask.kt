/*
 * Requests convenience-fee charges for one payment mode and hands the result to a callback.
 * `execute` turns the constructor's payment params and `VariableDynamics` entries into a
 * `FetchConvFeeRequest` and sends it through `V2ApiTask`. The task itself is passed as the
 * request's other collaborator, so the same object later receives `onApiResponse`. There the
 * charges map goes through `PaymentOfferHelper.applyConvFeeCombinations` before the callback runs,
 * and the callback gets null when any part of the response is absent.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.VariableDynamics
import com.payu.checkoutpro.utils.PaymentOfferHelper
import com.payu.india.Interfaces.V2ApiResponseListener
import com.payu.india.Model.ApiResponse
import com.payu.india.Model.fetchConvenienceFee.CommonDynamicAttributes
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeRequest
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeResponse
import com.payu.india.Model.fetchConvenienceFee.VariableDynamicAttributes
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ConvFeeFetchTask(
    val payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    val mode: String,
    val variableDynamicList: ArrayList<VariableDynamics>,
    private val onFetchConvFeeResponse: (HashMap<String, List<ConvenienceFeeCharges>>?) -> Unit
) : BaseHashModel(payUPaymentParams, payuBizParams),
    V2ApiResponseListener<ApiResponse<FetchConvFeeResponse>> {

    override fun getHashName(): String {
        return "fetchConvFee"
    }

    override fun execute() {

        val dynamicAttributes = CommonDynamicAttributes(mode, "capture")
        val variableDynamicAttributesList = mutableListOf<VariableDynamicAttributes>()

        // Each entry becomes one attribute, in list order, so an empty `variableDynamicList` sends
        // an empty attribute list.
        variableDynamicList.forEach {
            variableDynamicAttributesList.add(
                VariableDynamicAttributes(it.combinationKey, it.ibiboCode)
            )
        }

        val fetchConvFeeRequest = FetchConvFeeRequest.Builder()
            .setPayuId(payuBizParams.txnId)
            .setMerchantKey(payuBizParams.key)
            .setAmount(payuBizParams.amount.toDoubleOrNull() ?: .0)
            .setSource("Android_SDK".uppercase())
            .setTimeStamp(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date()))
            .setRequestId(paymentParams.txnId + System.currentTimeMillis())
            .setCommonDynamicAttributes(dynamicAttributes)
            .setVariableDynamicAttributesList(variableDynamicAttributesList)
            .build()

        V2ApiTask(paymentParams.key, payuConfig).apply {
            // This task fills both positions after the request, so the object that builds the
            // request also receives the reply.
            fetchConvFeeDetails(fetchConvFeeRequest, this@ConvFeeFetchTask, this@ConvFeeFetchTask)
        }
    }


    override fun onApiResponse(response: ApiResponse<FetchConvFeeResponse>?) {

        val fetchConvFeeResponse = response?.payuResponse
        val convFeeChargesMap = fetchConvFeeResponse?.convFeeChargesMap

        // Combinations are applied only when the response, its payload and the charges map are all
        // present; otherwise the caller gets null and no error is raised.
        var feeCharges: HashMap<String, List<ConvenienceFeeCharges>>? = null
        if (response != null && fetchConvFeeResponse != null && convFeeChargesMap != null) {
            feeCharges = PaymentOfferHelper.applyConvFeeCombinations(convFeeChargesMap)
        }
        onFetchConvFeeResponse(feeCharges)
    }

}
