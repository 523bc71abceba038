/*
 * Fetches the merchant's payment options. When the "payment_related_details_for_mobile_sdk" hash
 * arrives in onHashGenerated, callApi builds the web service post params and runs
 * GetPaymentRelatedDetailsTask. A successful response goes with the listener to
 * PayUbizApiLayer.fetchVasApiInfo, which continues the chain. A post-param or response failure
 * hides the progress dialog and reports an ErrorResponse.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Interfaces.PaymentRelatedDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask
import com.payu.paymentparamhelper.PaymentParams

class FetchPaymentOptionsApiObject(
    payuBizparams: PaymentParams,
    payuConfig: PayuConfig,
    listener: Any?,
    payUbizApiLayer: PayUbizApiLayer
) : BaseApiObject(payuBizparams, payuConfig, listener)
    , PaymentRelatedDetailsListener{

    /**
     * The cast throws at construction if listener is null or is not an
     * OnFetchPaymentOptionsListener.
     */
    var onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener? =
        listener as OnFetchPaymentOptionsListener

    var payUbizApiLayer: PayUbizApiLayer? = payUbizApiLayer

    override fun callApi(hash: String?) {

        // Progress is shown before the request, and each error path below hides it again.
        onFetchPaymentOptionsListener?.showProgressDialog(true)

        val merchantWebService = MerchantWebService()
        merchantWebService.key = payuBizparams.key
        merchantWebService.command = "payment_related_details_for_mobile_sdk"
        // Only a null credential falls back to "default"; an empty string is sent as it is.
        merchantWebService.setVar1(payuBizparams.userCredentials ?: "default")
        merchantWebService.hash = hash

        val postParam = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // Code 0 means the post params were built, so the encoded body is placed in
        // payuConfig.data for the task to send.
        if (postParam.code == 0) {
            payuConfig.data = postParam.result
            val paymentRelatedDetailsForMobileSdkTask = GetPaymentRelatedDetailsTask(this)
            paymentRelatedDetailsForMobileSdkTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParam.result
            onFetchPaymentOptionsListener?.showProgressDialog(false)
            onFetchPaymentOptionsListener?.onError(errorResponse)
        }
    }

    override fun getHashName(): String {
        return "payment_related_details_for_mobile_sdk"
    }

    /*
    Called with the response of the payment related details request
     */
    override fun onPaymentRelatedDetailsResponse(payuResponse: PayuResponse?) {
        // The status match ignores case. A null response or status fails the check and takes the
        // error branch, which then reports a null message and code.
        if(payuResponse?.responseStatus?.status.equals("SUCCESS", true)) {
            payUbizApiLayer?.fetchVasApiInfo(onFetchPaymentOptionsListener!!, payuResponse!!)
        }else{
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse?.responseStatus?.result
            errorResponse.errorCode = payuResponse?.responseStatus?.code
            onFetchPaymentOptionsListener?.showProgressDialog(false)
            onFetchPaymentOptionsListener?.onError(errorResponse)
        }
    }

    //Hash generate callback
    override fun onHashGenerated(map: HashMap<String, String>) {
        // An empty or missing hash is ignored, so neither a request nor an error callback happens.
        if(!TextUtils.isEmpty(map[getHashName()])) {
            callApi(map[getHashName()])
        }
    }

}
