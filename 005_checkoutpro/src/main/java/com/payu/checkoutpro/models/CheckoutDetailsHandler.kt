/*
 * Builds and sends a "get_checkout_details" merchant web service request for one transaction once
 * a hash for that command arrives, then turns the response into payment options for a
 * fetch-options listener. Control runs from onHashGenerated to sendRequest, which runs
 * GetCheckoutDetailsTask with this object as its callback, and then back into
 * onCheckoutDetailsResponse. Parsed options live in ApiResponseParser's shared lists, which this
 * code both reads and changes. On success the flow goes on to fetch stored card offers through the
 * api layer.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.CheckoutDetailsListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCheckoutDetailsTask
import com.payu.paymentparamhelper.PaymentParams

class CheckoutDetailsHandler(
    val payuResponse: PayuResponse?,
    val apiLayer: PayUbizApiLayer,
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    val transactionId: String,
    extraData: Any?
) : BasePaymentRequest(paymentParams, payuConfig,  extraData), CheckoutDetailsListener {

    /**
     * The cast runs at construction, so a null extraData, or one that is not an
     * OnFetchPaymentOptionsListener, makes construction throw.
     */
    val optionsListener = extraData as OnFetchPaymentOptionsListener

    override fun sendRequest(hash: String?) {
        val getCheckoutDetailsPostParams = MerchantWebService()
        getCheckoutDetailsPostParams.key = paymentParams.key
        getCheckoutDetailsPostParams.command = "get_checkout_details"
        getCheckoutDetailsPostParams.var1 = transactionId
        getCheckoutDetailsPostParams.hash = hash
        val postData = MerchantWebServicePostParams(getCheckoutDetailsPostParams).merchantWebServicePostParams
        // A code of 0 means the post body was built, and it must be put into payuConfig.data
        // before the task executes with that config.
        if (postData.code == 0) {
            payuConfig.data = postData.result
            val getCheckoutDetailsTask = GetCheckoutDetailsTask(this)
            getCheckoutDetailsTask.execute(payuConfig)
        } else {
            ErrorResponse().errorMessage = postData.result
            // The listener still gets whatever lists ApiResponseParser holds right now, and quick
            // options are reported with false.
            optionsListener.showProgressDialog(false)
            optionsListener.onQuickOptionsFetched(ApiResponseParser.quickOptionsList, false)
            optionsListener.onMoreOptionsFetched(ApiResponseParser.moreOptionsList)
        }
    }

    override fun getCommand(): String {
        return "get_checkout_details"
    }

    override fun onHashGenerated(map: HashMap<String, String>) {
        // A missing or empty hash for this command means no request is sent and the listener is
        // not told.
        if (!TextUtils.isEmpty(map["get_checkout_details"])) {
            sendRequest(map["get_checkout_details"])
        }
    }

    override fun onCheckoutDetailsResponse(getCheckoutDetailsResponse: PayuResponse?) {
        // The status match ignores case, so "success" passes too; a null response or status goes
        // to the error branch.
        if (getCheckoutDetailsResponse?.responseStatus?.status.equals("SUCCESS", true)) {
            ApiResponseParser.updatePaymentOptions(getCheckoutDetailsResponse)

            //set the additional charge on each saved card's bin info
            if(ApiResponseParser.quickOptionsList != null && ApiResponseParser.quickOptionsList!!.isNotEmpty() && getCheckoutDetailsResponse !=null) {
                for (paymentModeOptions in ApiResponseParser.quickOptionsList!!) {
                    if(paymentModeOptions.optionDetail != null && paymentModeOptions.optionDetail!!.isNotEmpty()) {
                        for (paymentOptions in paymentModeOptions.optionDetail!!) {
                            if (paymentOptions.paymentType == PaymentType.CARD) {
                                (paymentOptions as? SavedCardOption)?.cardBinInfo?.let {
                                    it.additionalCharge = ApiResponseParser.calculateAdditionalCharge(it)
                                }

                            }
                        }
                    }
                }
            }
            // This passes the payuResponse given to the constructor, not the checkout details
            // response.
            apiLayer.fetchStoredCardsOffers(payuResponse, optionsListener)
        } else {
            val errorResponse = ErrorResponse()
            // The message and code are copied from the response status and are null when the
            // response or status is null.
            errorResponse.errorMessage = getCheckoutDetailsResponse?.responseStatus?.result
            errorResponse.errorCode = getCheckoutDetailsResponse?.responseStatus?.code
            optionsListener.showProgressDialog(false)
            optionsListener.onError(errorResponse)
        }
    }
}
