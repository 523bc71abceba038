/*
 * Deletes a tokenised saved card on the server and reports the outcome through
 * OnDeleteSavedOptionListener. onHashGenerated takes the hash stored under
 * "delete_payment_instrument" and passes it to setSigningString, which sends the merchant key,
 * user credentials and card token through DeleteTokenisedCardTask; the result comes back in
 * onDeleteTokenisedCardResponse. The progress dialog is shown when the request is built and hidden
 * on each outcome: post-param failure, success or error response.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnDeleteSavedOptionListener
import com.payu.base.models.ErrorResponse
import com.payu.india.Interfaces.DeleteTokenisedCardApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.DeleteTokenisedCardTask
import com.payu.paymentparamhelper.PaymentParams

private const val HASH_STRING = "delete_payment_instrument"

class DeleteTokenisedCardHandler(payuBizparams: PaymentParams, listener: Any?) :
    AbstractSignatureTask(
        payuBizparams,
        listener
    ), DeleteTokenisedCardApiListener {
    override fun getSigningString(): String {
        return HASH_STRING
    }

    /**
     * Stays null when the listener is not an OnDeleteSavedOptionListener, which silences both the
     * progress calls and the result calls.
     */
    var listener3: OnDeleteSavedOptionListener? = listener as? OnDeleteSavedOptionListener
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[getSigningString()])) {
            val postData = hashMap[getSigningString()]
            setSigningString(postData)
        }
    }

    override fun setSigningString(signingString: String?) {
        listener3?.showProgressDialog(true)
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams!!.key
        merchantWebService.command = HASH_STRING
        merchantWebService.var1 = paymentParams!!.userCredentials
        merchantWebService.var2 = paymentParams!!.cardToken
        merchantWebService.hash = signingString
        val merchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // A nonzero code means the post params could not be built; the task is not run and the
        // error goes straight to the listener.
        if (merchantWebServicePostParams.code == 0) {
            config!!.data = merchantWebServicePostParams.result
            DeleteTokenisedCardTask(this).execute(config!!)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = merchantWebServicePostParams.result
            listener3?.showProgressDialog(false)
            listener3?.onError(errorResponse)
        }
    }

    override fun onDeleteTokenisedCardResponse(payuResponse: PayuResponse?) {
        // The comparison ignores case; a null response or status gives false and is reported as an
        // error with a null code and message.
        if (payuResponse?.responseStatus?.status.equals(
                "SUCCESS",
                ignoreCase = true
            )
        ) {
            listener3?.onDeletedSuccessfully()
            listener3?.showProgressDialog(false)
        } else {
            val errorCode = payuResponse?.responseStatus?.code
            val errorMessage = payuResponse?.responseStatus?.result
            val responseError = ErrorResponse()
            responseError.errorMessage = errorMessage
            responseError.errorCode = errorCode
            listener3?.showProgressDialog(false)
            listener3?.onError(responseError)
        }
    }
}
