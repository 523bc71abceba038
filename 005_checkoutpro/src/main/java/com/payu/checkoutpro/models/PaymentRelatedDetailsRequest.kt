/*
 * Fetches the payment-related details for the merchant key and user credentials, the first call in
 * the chain that builds checkout payment options. onHashGenerated supplies the hash for
 * payment_related_details_for_mobile_sdk to sendRequest. sendRequest shows progress, builds the
 * post body and runs GetPaymentRelatedDetailsTask. The callback then either stores offer details
 * and moves on to apiLayer.fetchVasApiInfo, or hides progress and reports an error. The hash
 * generation listener doubles as the OnFetchPaymentOptionsListener for these callbacks.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.PaymentRelatedDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask
import com.payu.paymentparamhelper.PaymentParams

class PaymentRelatedDetailsRequest(
    params: PaymentParams,
    config: PayuConfig,
    hashGenerationListener: Any?,
    apiLayer: PayUbizApiLayer,
) : BasePaymentRequest(params, config, hashGenerationListener), PaymentRelatedDetailsListener {
    private var paymentOptionsListener: OnFetchPaymentOptionsListener? = null
    private var apiLayer: PayUbizApiLayer? = null

    init {
        // The cast throws during construction if the listener is null or of another type.
        paymentOptionsListener = hashGenerationListener as OnFetchPaymentOptionsListener
        this.apiLayer = apiLayer
    }

    override fun sendRequest(hash: String?) {
        // Progress is shown before the request. In this class it is hidden only on the paths that
        // report an error.
        paymentOptionsListener?.showProgressDialog(true)
        val paymentRelatedRequest = MerchantWebService()

        paymentRelatedRequest.key = paymentParams.key
        paymentRelatedRequest.command = "payment_related_details_for_mobile_sdk"
        // userCredentials is sent when set, and the literal "default" is sent otherwise.
        paymentRelatedRequest.var1 = if (paymentParams.userCredentials == null) "default" else paymentParams.userCredentials
        paymentRelatedRequest.hash = hash

        val postParams: PostData =
            MerchantWebServicePostParams(paymentRelatedRequest).merchantWebServicePostParams

        if (postParams.code == 0) {
            payuConfig.data = postParams.result
            GetPaymentRelatedDetailsTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            paymentOptionsListener?.showProgressDialog(false)
            paymentOptionsListener?.onError(errorResponse)
        }
    }

    override fun getCommand(): String {
        return "payment_related_details_for_mobile_sdk"
    }

    override fun onPaymentRelatedDetailsResponse(payuResponse: PayuResponse?) {
        // The status is compared ignoring case. A null response or status yields false and takes
        // the error branch, which reports a null message and code.
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            ApiResponseParser.offerDetails = apiLayer?.payUCheckoutProConfig?.offerDetails
            // Offer details are copied from the checkout config onto ApiResponseParser before the
            // successful response is handed to fetchVasApiInfo.
            apiLayer?.fetchVasApiInfo(paymentOptionsListener!!, payuResponse!!)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = payuResponse?.responseStatus?.result
            errorResponse.errorCode = payuResponse?.responseStatus?.code
            paymentOptionsListener?.showProgressDialog(false)
            paymentOptionsListener?.onError(errorResponse)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // A missing or empty hash under the command key sends nothing, and no progress dialog is
        // shown.
        if (!TextUtils.isEmpty(hashMap["payment_related_details_for_mobile_sdk"])) {
            sendRequest(hashMap["payment_related_details_for_mobile_sdk"])
        }
    }
}
