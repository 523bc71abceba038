/*
 * Asks the server which card BINs are eligible for EMI and attaches them to the EMI options
 * already built by PaymentModeBuilder. onHashGenerated passes the stored hash to setSigningString,
 * which sends the "eligibleBinsForEMI" command through EligibleBinsForEMITask;
 * onEligibleBinsForEMIApiResponse then fills each EMIOption's supportedBins and hands the options
 * to OnEmiDetailsListener. The shared PayUbizApiLayer holds two flags: emiDetailsApiInProgress,
 * true while a request is out, and eligibleBinsApiResponseReceived, set once options have been
 * delivered.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnEmiDetailsListener
import com.payu.base.models.EMIOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.EligibleBinsForEMIApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.EligibleBinsForEMITask
import com.payu.paymentparamhelper.PaymentParams

private const val HASH_STRING = "eligibleBinsForEMI"

class EmiBinsHandler(
    payuBizparams: PaymentParams,
    listener: Any?,
    val apiLayer: PayUbizApiLayer
) : AbstractSignatureTask(payuBizparams, listener),
    EligibleBinsForEMIApiListener {
    var emiListener: OnEmiDetailsListener? = listener as? OnEmiDetailsListener

    override fun getSigningString(): String {
        return HASH_STRING
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[getSigningString()])) {
            val postData = hashMap[getSigningString()]
            setSigningString(postData)
        }
    }

    override fun setSigningString(signingString: String?) {
        emiListener?.showProgressDialog(true)
        // This flag is cleared in onEligibleBinsForEMIApiResponse, or when the post params fail.
        apiLayer.emiDetailsApiInProgress = true
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = HASH_STRING
        merchantWebService.var1 = "default"
        merchantWebService.hash = signingString
        val merchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        if (merchantWebServicePostParams.code == 0) {
            config!!.data = merchantWebServicePostParams.result
            EligibleBinsForEMITask(this).execute(config!!)
        } else {
            val responseError = ErrorResponse()
            responseError.errorMessage = merchantWebServicePostParams.result
            apiLayer.emiDetailsApiInProgress = false
            emiListener?.showProgressDialog(false)
            emiListener?.onError(responseError)
        }
    }

    override fun onEligibleBinsForEMIApiResponse(response: PayuResponse?) {
        // Cleared before any branch, so success and error replies alike end the in-progress state.
        apiLayer.emiDetailsApiInProgress = false
        if (response?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            val eligibleOptions = filterEligibleOptions(response)
            // Null comes back when no EMI options were built, the response lacks eligible bins, or
            // an option has an empty option list; all of these show code 111 with the unavailable
            // text.
            if (eligibleOptions == null || eligibleOptions.isEmpty()) {
                showError(
                    111,
                    apiLayer.context
                        .getString(R.string.payu_this_payment_option_currently_unavailable)
                )
            } else {
                // Set only on this path, so an empty or failed result leaves it unchanged.
                apiLayer.eligibleBinsApiResponseReceived = true
                emiListener?.emiDetailsReceived(eligibleOptions)
                emiListener?.showProgressDialog(false)
            }
        } else {
            val errorCode = response?.responseStatus?.code
            val errorMessage = response?.responseStatus?.result
            showError(errorCode, errorMessage)
        }
    }

    /**
     * Updates PaymentModeBuilder.emiOptions in place and returns that same list. For example, an
     * EMIOption whose bankShortName has an entry in eligibleEmiBins gets that entry's cardBins,
     * while one with no match keeps its previous supportedBins.
     */
    private fun filterEligibleOptions(response: PayuResponse?): ArrayList<PaymentOption>? {
        val emiOptions = PaymentModeBuilder.emiOptions ?: return null
        if (response == null || !response.isEligibleEmiBinsAvailable) {
            return null
        }
        val eligibleEmiBins = response.eligibleEmiBins

        for (paymentOption in emiOptions) {
            val optionList = paymentOption.optionList
            // An empty top-level option list makes the whole method return null, even though
            // options handled earlier were already updated.
            if (optionList == null || (optionList as List<PaymentOption>).isEmpty()) return null

            for (subList in optionList) {
                val option = subList.optionList
                // An empty inner list only ends the loop over this option's remaining sub-lists,
                // unlike the return above.
                if (option == null || (option as ArrayList<PaymentOption>).isEmpty()) break

                // Entries that are not EMIOption are left untouched.
                for (`object` in option) {

                    if (`object` is EMIOption) {
                        val emiOption = `object`
                        val eligibleBins =
                            CardBinUtils.findEligibleBins(emiOption.bankShortName, eligibleEmiBins)
                                ?: continue
                        emiOption.supportedBins = eligibleBins.cardBins
                    }
                }
            }
        }

        return emiOptions
    }

    /**
     * Common error exit: the progress dialog is hidden before the error is reported, so it is not
     * left showing.
     */
    fun showError(errorCode: Int?, errorMessage: String?) {
        val responseError = ErrorResponse()
        responseError.errorMessage = errorMessage
        responseError.errorCode = errorCode
        emiListener?.showProgressDialog(false)
        emiListener?.onError(responseError)
    }
}
