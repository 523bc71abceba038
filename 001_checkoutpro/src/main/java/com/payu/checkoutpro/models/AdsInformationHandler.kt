/*
 * Fetches an ad for the mobile footer and hands the outcome to the caller's listener. callApi
 * sends a request carrying the merchant key and the single source "mobile_footer" through
 * V2ApiTask, which reports back to onGetAdsInformationResponse on this object. A null or
 * non-"SUCCESS" response becomes an ErrorResponse built from the status result and code; otherwise
 * the image, request id and source are copied into an AdsInformation.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.OnFetchAdsInformationListener
import com.payu.base.models.AdsInformation
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.india.Interfaces.FetchAdsInformationApiListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.adsinformation.AdsApiRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray

class AdsInformationHandler(
    payuBizParams: PaymentParams,
    payUPaymentParams: PayUPaymentParams,
    listener: Any?
) : AbstractApiTask(payUPaymentParams, payuBizParams, listener),FetchAdsInformationApiListener {
    /**
     * The as? cast leaves this null for any other listener type, and then every callback below is
     * skipped.
     */
    val adsListener: OnFetchAdsInformationListener? = listener as? OnFetchAdsInformationListener

    override fun getEventName(): String {
        return ""
    }

    override fun onGetAdsInformationResponse(response: PayuResponse?) {
        if (response == null || response.responseStatus?.status !=  "SUCCESS") {
            val responseError = ErrorResponse()
            responseError.errorMessage = response?.responseStatus?.result
            responseError.errorCode =response?.responseStatus?.code
            adsListener?.onError(responseError)
        } else {
            val adsInformation = response.adsInformation?.let {
                AdsInformation(
                    it.image, it.requestId, it.adsSource
                )
            }
            // A successful response with no ads data produces no callback at all, neither success
            // nor error.
            if (adsInformation != null) {
                adsListener?.onAdsDetailsReceived(adsInformation)
            }
        }
    }

    override fun callApi() {
        V2ApiTask(paymentParams.key,this.config).getAdsDetails(AdsApiRequest.Builder().setKey(paymentParams.key).setSource(JSONArray().put("mobile_footer")).build(),this)
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {}

}
