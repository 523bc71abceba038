/*
 * Fetches a check_balance result for the value passed as var1. getSigningString names the
 * "check_balance" key, and onHashGenerated reads the hash back under that same key.
 * setSigningString then builds the post data and runs CheckBalanceTask. That task's response goes
 * straight to responseCallback, while build errors go to the fetch-options listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.india.Interfaces.CheckBalanceListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.CheckBalanceTask
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap

/**
 * This class is used to generate hash for check_balance and to make a check balance api call
 */
class CheckBalanceRequest(
    payuBizparams: PaymentParams,
    listener: Any?,
    private val responseCallback: (PayuResponse?) -> Unit,
    private val var1Value: String,
    payUbizApiLayer: PayUbizApiLayer,
) : AbstractSignatureTask(payuBizparams, listener), CheckBalanceListener {

    /**
     * The listener must implement OnFetchPaymentOptionsListener; the cast runs at construction and
     * throws otherwise, so a wrong listener fails early rather than only on error.
     */
    private val listener2 = listener as OnFetchPaymentOptionsListener

    override fun setSigningString(hash: String?) {
        val webService = MerchantWebService()
        webService.key = paymentParams.key
        webService.command = "check_balance"
        webService.var1 = var1Value
        webService.hash = hash
        val merchantWebServicePostParams: MerchantWebServicePostParams =
            MerchantWebServicePostParams(webService)
        val postServiceParams: PostData =
            merchantWebServicePostParams.merchantWebServicePostParams
        // A zero code means the post data was built; any other code carries the error text in
        // result, which is reported after the progress dialog is hidden.
        if (postServiceParams.code == 0) {
            config.data = postServiceParams.result
            config.fetchSodexoBalanceTimeout = 8000
            CheckBalanceTask(this).execute(config)
        } else {
            val error = ErrorResponse()
            error.errorMessage = postServiceParams.result
            listener2.showProgressDialog(false)
            listener2.onError(error)
        }
    }

    override fun getSigningString(): String {
        return "check_balance"
    }

    override fun onHashGenerated(map: HashMap<String, String>) {
        // An absent or empty hash stops the request here, with no call to either listener.
        if (!TextUtils.isEmpty(map["check_balance"])) setSigningString(map["check_balance"])
    }

    override fun onCheckBalanceResponse(payuResponse: PayuResponse?) {
        this.responseCallback(payuResponse)
    }

}
