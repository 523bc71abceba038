/*
 * Fetches the payment options available for this merchant and user, as the first step of loading
 * the checkout. A hash for "payment_related_details_for_mobile_sdk" arriving in onHashGenerated
 * triggers submitRequest. That call shows the progress dialog and runs
 * GetPaymentRelatedDetailsTask, which answers in onPaymentRelatedDetailsResponse. On success it
 * stores the configured offer details and passes the response to apiLayer.fetchVasApiInfo for the
 * next step, leaving the dialog open. Every failure hides the dialog and reports an ErrorResponse
 * through onError.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils

import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.PaymentRelatedDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask
import com.payu.paymentparamhelper.PaymentParams

internal class PaymentRelatedDetailsApi(
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    onFetchPaymentOptionsListener: Any?,
    apiLayer: PayUbizApiLayer
) :
    PaymentRequest(paymentParams, payuConfig, onFetchPaymentOptionsListener),
    PaymentRelatedDetailsListener {

    private var paymentOptionsListener: OnFetchPaymentOptionsListener? = null
    var apiLayer: PayUbizApiLayer? = null

    init {
        // The cast fails at construction when the listener is null or not an
        // OnFetchPaymentOptionsListener, so the later `?.` calls never actually see null.
        paymentOptionsListener = onFetchPaymentOptionsListener as OnFetchPaymentOptionsListener
        this.apiLayer = apiLayer
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[command])) {
            submitRequest(hashMap[command])
        }
    }

    override fun submitRequest(hash: String?) {
        // Shown before any work, so each failure branch below must hide it again.
        paymentOptionsListener?.showProgressDialog(true)
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = command
        // When no user credentials are set, the literal "default" is sent as var1 in their place.
        if(paymentParams.userCredentials != null) merchantWebService.var1 = paymentParams.userCredentials else merchantWebService.var1 = "default"
        merchantWebService.hash = hash
        val getMerchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // Code 0 means result is the post body; otherwise result is the error message shown to the
        // listener.
        if (getMerchantWebServicePostParams.code == 0) {
            payuConfig.data = getMerchantWebServicePostParams.result
            val getPaymentRelatedDetailsTask = GetPaymentRelatedDetailsTask(this)
            getPaymentRelatedDetailsTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = getMerchantWebServicePostParams.result
            paymentOptionsListener?.showProgressDialog(false)
            paymentOptionsListener?.onError(errorResponse)
        }
    }

    override fun getCommand(): String {
        return "payment_related_details_for_mobile_sdk"
    }

    override fun onPaymentRelatedDetailsResponse(payuResponse: PayuResponse?) {
        // The safe-call chain yields null for a null response or status, and
        // null.equals("SUCCESS") is false, so such responses take the error path with a null
        // message and code.
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            PaymentUtils.setOfferDetails(apiLayer?.payUCheckoutProConfig?.offerDetails)
            // Control moves on to the value-added-services call, which receives this response and
            // later builds the payment modes from it.
            apiLayer?.fetchVasApiInfo(paymentOptionsListener, payuResponse)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse?.responseStatus?.result
            errorResponse.errorCode = payuResponse?.responseStatus?.code
            paymentOptionsListener?.showProgressDialog(false)
            paymentOptionsListener?.onError(errorResponse)
        }
    }
}
