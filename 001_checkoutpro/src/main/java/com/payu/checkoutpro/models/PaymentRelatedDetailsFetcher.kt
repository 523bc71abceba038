/*
 * Requests payment-related details for the merchant key and the user credentials, and passes a
 * successful response to PayUbizApiLayer. Construction shows the progress dialog. onHashGenerated
 * then supplies the hash stored under the string getSigningString returns. setSigningString builds
 * the request and runs a GetPaymentRelatedDetailsTask with this object as its callback.
 * onPaymentRelatedDetailsResponse either reports an error or hands the response to the API layer.
 * Each of the three error paths hides the progress dialog before calling onError.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Interfaces.PaymentRelatedDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetPaymentRelatedDetailsTask
import com.payu.paymentparamhelper.PaymentParams

internal class PaymentRelatedDetailsFetcher(
    payuBizparams: PaymentParams,
    listener: Any?,
    payUbizApiLayer: PayUbizApiLayer,
) : AbstractSignatureTask(payuBizparams, listener), PaymentRelatedDetailsListener {

    private var fetchOptionsListener: OnFetchPaymentOptionsListener?
    private var apiLayer: PayUbizApiLayer?

    init {
        // The cast runs in init, so a listener that is null or of the wrong type throws at
        // construction. The dialog is shown before any hash arrives.
        val optionsListener = listener as OnFetchPaymentOptionsListener
        fetchOptionsListener = optionsListener
        apiLayer = payUbizApiLayer
        optionsListener.showProgressDialog(true)
    }

    override fun setSigningString(hashSequence: String?) {
        // The dialog is shown again for each request built, so it is also on when setSigningString
        // is reached without going through construction first.
        fetchOptionsListener?.showProgressDialog(true)

        val merchantWebService = MerchantWebService()

        merchantWebService.key = paymentParams.key
        merchantWebService.command = "payment_related_details_for_mobile_sdk"
        // Null credentials are sent as "default"; any other value is sent unchanged.
        merchantWebService.setVar1(if(paymentParams.userCredentials == null) "default"
        else paymentParams.userCredentials)
        merchantWebService.hash = hashSequence

        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // A non-zero code means the post body could not be built. Its result text becomes the
        // error message, and no task runs.
        if (merchantWebServicePostParams.code == 0) {
            config.data = merchantWebServicePostParams.result
            val paymentRelatedDetailstask = GetPaymentRelatedDetailsTask(this)
            paymentRelatedDetailstask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = merchantWebServicePostParams.result
            fetchOptionsListener?.showProgressDialog(false)
            fetchOptionsListener?.onError(errorResponse)
        }
    }

    override fun getSigningString(): String {
        return "payment_related_details_for_mobile_sdk"
    }

    override fun onPaymentRelatedDetailsResponse(payuResponse: PayuResponse?) {
        // The status must equal "SUCCESS", ignoring case. A null response or status counts as
        // failure, and the error's message and code may then be null.
        if (!payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
                val errorResponse = ErrorResponse()
                errorResponse.errorMessage = payuResponse?.responseStatus?.result
                errorResponse.errorCode = payuResponse?.responseStatus?.code
                fetchOptionsListener?.showProgressDialog(false)
                fetchOptionsListener?.onError(errorResponse)
        } else {
            // The API layer receives the whole response and this fetcher's listener.
            apiLayer?.fetchCheckoutDetails(payuResponse, fetchOptionsListener)

            // EMI details are requested only when the response says EMI is available, always with
            // a null argument.
            if(payuResponse?.isEmiAvailable == true) apiLayer?.emiDetails(null)
        }
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // A missing or empty hash is reported to the listener's onError, and no request is made.
        if (!TextUtils.isEmpty(hashMap["payment_related_details_for_mobile_sdk"])) {
            setSigningString(hashMap["payment_related_details_for_mobile_sdk"])
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = "Hash for payment_related_details_for_mobile_sdk is missing or empty"
            fetchOptionsListener?.showProgressDialog(false)
            fetchOptionsListener?.onError(errorResponse)
        }
    }
}
