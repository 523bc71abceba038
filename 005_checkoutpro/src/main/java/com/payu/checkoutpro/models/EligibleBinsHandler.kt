package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.EligibleBinsForEMITask
import com.payu.paymentparamhelper.PaymentParams

/**
 * This class fetches EMI details, prepares the request for the APIs and sends to [onHashGenerated] method for hash
 * calculation
 *
 */
internal class EligibleBinsHandler(
        paymentParams: PaymentParams,
        payuConfig: PayuConfig,
        callback: Any?,
        private val apiLayer: PayUbizApiLayer
) : BasePaymentRequest(paymentParams, payuConfig, callback), EligibleBinsForEMIApiListener {

    private var listener: OnEmiDetailsListener? = null

    init {
        // A callback of any other type leaves listener null, so every listener call below is
        // skipped.
        listener = callback as? OnEmiDetailsListener
    }

    /**
     * prepares the request builder for the api call, sets the progress dialog
     * call getMerchantWebServicePostParams to get the payload and start the [EligibleBinsForEMITask] using
     * payuConfig
     *
     * @param hash String hashvalue calculated by the SDK
     */

    override fun sendRequest(hash: String?) {
        listener?.showProgressDialog(true)
        // This marks the EMI call as in flight on the shared apiLayer. The response handler clears
        // it before anything else.
        apiLayer.setEmiDetailsApiInProgress(true)
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "eligibleBinsForEMI"
        merchantWebService.var1 = "default"
        merchantWebService.hash = hash

        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService)
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        if (postData.code == 0) {
            payuConfig.data = postData.result
            EligibleBinsForEMITask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            listener?.showProgressDialog(false)
            listener?.onError(errorResponse)
        }
    }

    override fun getCommand(): String {
        return "eligibleBinsForEMI"
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap["eligibleBinsForEMI"])) {
            sendRequest(hashMap["eligibleBinsForEMI"])
        }
    }

    /**
     * set the eligible bins in the payment option corresponding to that response on the basis of response paymentoptions will be filtered and emi options will be
     * sent in [listener.emiDetailsReceived] or else show error
     *
     * @param payuResponse payuToolResponse object for EMI amount response
     */
    override fun onEligibleBinsForEMIApiResponse(payuResponse: PayuResponse?) {
        apiLayer.setEmiDetailsApiInProgress(false)
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            // The result is null when the parser holds no EMI options or when the response reports
            // no eligible bins.
            val emiOptions = if (ApiResponseParser.emiOptions == null || payuResponse?.isEligibleEmiBinsAvailable != true) {
                null
            } else {
                val eligibleEmiArray = payuResponse.eligibleEmiBins
                for (emiOption in ApiResponseParser.emiOptions!!) {
                    // Entries that are not EMIOption are skipped and left unchanged.
                    val option = emiOption as? EMIOption ?: continue
                    val emiBins = ApiResponseParser.findEmiBins(option.bankShortName, eligibleEmiArray)

                    if (emiBins != null) {
                        option.minimumTxnAmount = emiBins.minAmount
                        option.supportedBins = emiBins.cardBins
                        // option is the same object as emiOption, so this stores it back at its
                        // own index. Its fields are already updated in place.
                        ApiResponseParser.emiOptions!![ApiResponseParser.emiOptions!!.indexOf(emiOption)] = option
                    }
                }
                // The whole list is returned, including banks that had no matching bins.
                ApiResponseParser.emiOptions
            }
            if (emiOptions == null || emiOptions.isEmpty()) {
                // Code 111 is used for both a missing list and an empty one.
                showError(111, apiLayer.context.getString(
                                R.string.payu_this_payment_option_currently_unavailable))
            } else {
                // Both the bins call and the EMI amount call must finish before anything is
                // delivered. This records that bins arrived. Results go out here only if the
                // amount response is already in. Otherwise nothing is delivered and the progress
                // dialog stays open.
                apiLayer.setEligibleBinsApiResponseReceived(true)
                if (apiLayer.isEmiAmountApiResponseReceived) {
                    listener?.emiDetailsReceived(emiOptions)
                    listener?.showProgressDialog(false)
                }
            }
        } else {
            showError(payuResponse?.responseStatus?.code, payuResponse?.responseStatus?.result)
        }
    }

    fun showError(code: Int?, message: String?) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = message
        errorResponse.errorCode = code
        listener?.showProgressDialog(false)
        listener?.onError(errorResponse)
    }
}
