/*
 * Second step of loading payment options. It holds the payment details response from the first
 * request and, once its hash arrives, requests value added service data with the
 * "vas_for_mobile_sdk" command. Only the net banking down status is taken from the VAS response.
 * Quick and more options are built by Utils from the stored payment details and delivered to the
 * listener given to the constructor.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.Utils
import com.payu.india.Interfaces.ValueAddedServiceApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.ValueAddedServiceTask
import com.payu.paymentparamhelper.PaymentParams

class FetchVasInfoApiObject(payuBizparams: PaymentParams,
                            payuConfig: PayuConfig,
                            listener: Any?,
                            val payuResponsePaymentDetails: PayuResponse,
                            val payUbizApiLayer: PayUbizApiLayer
)
    : BaseApiObject(payuBizparams, payuConfig, listener),
    ValueAddedServiceApiListener{

    /**
     * The cast is non-null and done at construction, so a null or wrong-typed listener throws here
     * rather than at callback time.
     */
    private val onFetchPaymentOptionsListener: OnFetchPaymentOptionsListener = listener as OnFetchPaymentOptionsListener

    override fun callApi(hash: String?) {

        val merchantWebService = MerchantWebService()
        merchantWebService.key = payuBizparams.key
        merchantWebService.command = "vas_for_mobile_sdk"
        // All three vars are fixed to "default", which matches the var1 that HashGenerationHelper
        // uses for this command's hash string.
        merchantWebService.setVar1("default")
        merchantWebService.setVar2("default")
        merchantWebService.setVar3("default")
        merchantWebService.hash = hash

        val postParam = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // Code 0 means the post params were built, and the body goes into payuConfig.data for
        // ValueAddedServiceTask to send.
        if (postParam.code == 0) {
            payuConfig.data = postParam.result
            val valueAddedServiceTask = ValueAddedServiceTask(this)
            valueAddedServiceTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParam.result
            // This hides the dialog that FetchPaymentOptionsApiObject showed, since the request
            // chain stops here.
            onFetchPaymentOptionsListener.showProgressDialog(false)
            onFetchPaymentOptionsListener.onError(errorResponse)
        }
    }

    override fun getHashName(): String {
        return "vas_for_mobile_sdk"
    }

    /*
    Called with the response of the value added service request
     */
    override fun onValueAddedServiceApiResponse(payuResponse: PayuResponse?) {

        //Quick options taken from the payment details response
        val quickOptionList = Utils.getQuickOptions(payuResponsePaymentDetails)

        //More options built from the payment details, net banking down status and configured options
        val moreOptionList = Utils.getMoreOptions(payUbizApiLayer.context.applicationContext,
                                                        payuResponsePaymentDetails,
                                                        payuResponse?.netBankingDownStatus ?: HashMap(),
                                                        payUbizApiLayer.checkoutProConfig.checkoutOptionsList)

        // This also runs for a null VAS response, because an empty down-status map was passed
        // above, so options still load. The dialog is hidden first, then quick options (with
        // false) and more options are delivered, in that order.
        onFetchPaymentOptionsListener.let { it ->
            it.showProgressDialog(false)
            it.onQuickOptionsFetched(quickOptionList, false)
            it.onMoreOptionsFetched(moreOptionList)
        }

    }

    override fun onHashGenerated(map: java.util.HashMap<String, String>) {
        // An empty or missing hash is ignored, so the request is never sent and the listener gets
        // no callback.
        if(!TextUtils.isEmpty(map[getHashName()])) {
            callApi(map[getHashName()])
        }
    }
}
