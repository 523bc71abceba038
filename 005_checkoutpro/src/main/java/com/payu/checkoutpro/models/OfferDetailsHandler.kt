/*
 * Fetches offer details for the given card tokens, offer type and user credential, and turns the
 * reply into one PaymentMode that carries offer keys and offer details. A hash arrives in
 * onHashGenerated under the same key that getCommand returns; sendRequest builds the post data and
 * runs CheckOfferDetailsTask, which reports back through onCheckOfferDetailsApiResponse. The reply
 * is handled by offerType read as an integer: 1 for card offers, 2 for saved cards, 3 for net
 * banking. The saved card and net banking branches read and change shared state in
 * ApiResponseParser, and the result or an error goes to the listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnCheckOfferDetailsListener
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.CheckOfferDetailsApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.CheckOfferDetailsTask
import com.payu.paymentparamhelper.PaymentParams

/**
 * This class fetches offer details, prepares the request for the APIs and sends to [onHashGenerated] method for hash
 * calculation.
 *
 */
internal class OfferDetailsHandler(
        paymentParams: PaymentParams,
        payuConfig: PayuConfig,
        callback: Any?,
        private val cardTokens: ArrayList<String>,
        private val offerType: String,
        private val userCredential: String
) : BasePaymentRequest(paymentParams, payuConfig, callback), CheckOfferDetailsApiListener {

    /**
     * Null when the callback is not an OnCheckOfferDetailsListener; every listener call is then
     * skipped, so neither results nor errors reach anyone.
     */
    private var listener: OnCheckOfferDetailsListener? = null

    init {
        listener = callback as? OnCheckOfferDetailsListener
    }

    /**
     * prepares the request builder for the api call, sets the progress dialog
     * call getMerchantWebServicePostParams to get the payload and start the [CheckOfferDetailsTask] using
     * payuConfig
     *
     * @param hash String hashvalue calculated by the SDK
    */

    override fun sendRequest(hash: String?) {
        // The dialog opened here is closed on each path that reaches the listener: the post-params
        // failure below, and the error or success outcome of the response.
        listener?.showProgressDialog(true)

        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "check_offer_details"
        // Tokens are joined with commas, so ["t1", "t2"] is sent as "t1,t2".
        merchantWebService.var1 = TextUtils.join(",", cardTokens)
        merchantWebService.var2 = offerType
        merchantWebService.var3 = userCredential
        merchantWebService.var5 = paymentParams.amount
        merchantWebService.hash = hash

        val merchantWebServicePostParams = MerchantWebServicePostParams(merchantWebService)
        val postData = merchantWebServicePostParams.merchantWebServicePostParams
        // Code 0 means the payload was built, and it is stored in payuConfig.data before the task
        // runs. Any other code leaves the error text in result.
        if (postData.code == 0) {
            payuConfig.data = postData.result
            CheckOfferDetailsTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            listener?.showProgressDialog(false)
            listener?.onError(errorResponse)
        }
    }

    /**
     * Must stay equal to the key read in onHashGenerated, or no request is ever sent.
     */
    override fun getCommand(): String {
        return "check_offer_details"
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // With a missing or empty hash, sendRequest is never reached, so no dialog is shown and no
        // callback fires.
        if (!TextUtils.isEmpty(hashMap["check_offer_details"])) {
            sendRequest(hashMap["check_offer_details"])
        }
    }

    /**
     * set the offer in the payment option corresponding to that response on the basis of response payment options will be filtered and a payment mode will be
     * sent in [listener.onOfferDetailsReceived] or else show error
     *
     * @param payuResponse payuToolResponse object for offer details response
     */
    override fun onCheckOfferDetailsApiResponse(payuResponse: PayuResponse?) {
        // Stays null unless a branch fills it. Null at the end turns a SUCCESS reply into an error
        // that carries the reply's own code and result.
        var paymentModeList: PaymentMode? = null
        if (payuResponse?.responseStatus?.status.equals("SUCCESS", ignoreCase = true)) {
            if(offerType.isNotEmpty() && payuResponse?.payuOfferDetails != null){
                // toInt throws NumberFormatException for a non-numeric offerType. Any number other
                // than 1, 2 or 3 leaves paymentModeList null, which leads to the error path.
                when(offerType.toInt()) {
                    // card offers
                    1 -> {
                        // A card mode is built even when findCardOffer finds nothing; offerKey is
                        // then null and buildOfferDetail receives a null offer.
                        paymentModeList = PaymentMode()
                        val cardOffer = ApiResponseParser.findCardOffer(payuResponse.payuOfferDetails.getPayuOfferList())
                        val cardOption = CardOption()
                        cardOption.offerKey = cardOffer?.offerKey
                        cardOption.offerDetail = ApiResponseParser.buildOfferDetail(offerType, cardOffer)

                        paymentModeList.offerAvailable = true
                        paymentModeList.type = PaymentType.CARD

                        val cardOptions = arrayListOf<PaymentOption>()
                        cardOptions.add(cardOption)
                        paymentModeList.optionDetail = cardOptions
                    }
                    // saved card offers
                    2 -> {
                        val savedCards = ApiResponseParser.savedCardModes
                        if (savedCards != null) {
                            for (savedCardMode in savedCards) {
                                // Only the first option of each mode is checked, and a mode whose
                                // first option is not a SavedCardOption ends the whole scan. If
                                // several cards match, the last one wins, because paymentModeList
                                // is overwritten on each match.
                                val option = savedCardMode.optionDetail?.get(0) as? SavedCardOption ?: break
                                val card = ApiResponseParser.findUserOfferForToken(option.cardToken, payuResponse.payuOfferDetails.userOffersList)
                                val offer = if (card != null) {
                                    ApiResponseParser.findCardOffer(card.availableCardOffers)
                                } else null
                                if (card != null && offer != null) {
                                    option.offerKey = offer.offerKey
                                    option.offerDetail = ApiResponseParser.buildOfferDetail(offerType,offer)
                                    savedCardMode.offerAvailable = true
                                    paymentModeList = savedCardMode
                                }
                            }
                        }
                    }
                    // net banking offers
                    3 -> {
                        // The last NB mode is used, and its options are changed in place, so the
                        // list held by ApiResponseParser keeps the offers afterwards.
                        paymentModeList = ApiResponseParser.paymentModes?.lastOrNull { it.type == PaymentType.NB }
                        if (paymentModeList != null && paymentModeList.optionDetail != null && paymentModeList.optionDetail?.isNotEmpty() == true) {
                            for (option in paymentModeList.optionDetail!!) {
                                // The bank code comes from the option's otherParams map; if that
                                // map or key is missing, null is passed on to the offer lookup.
                                val bank = (option.otherParams as? HashMap<*, *>)?.get("bankCode") as String?
                                if (ApiResponseParser.hasOfferForBin(bank, payuResponse.payuOfferDetails.getPayuOfferList())) {
                                    val binOffer = ApiResponseParser.findOfferByCode(payuResponse.payuOfferDetails.getPayuOfferList(), bank)
                                    option.offerDetail = ApiResponseParser.buildOfferDetail(offerType, binOffer)
                                    option.offerKey = binOffer?.offerKey
                                }
                            }
                            // Set whenever the NB mode has options, even if no bank matched an
                            // offer; the mode is then still delivered as a success.
                            ApiResponseParser.offerApplied = true
                        } else paymentModeList = null
                    }
                }
            }
            if (paymentModeList == null) {
                showError(payuResponse?.responseStatus?.code, payuResponse?.responseStatus?.result)
            } else {
                listener?.showProgressDialog(false)
                listener?.onOfferDetailsReceived(paymentModeList)
            }
        } else {
            showError(payuResponse?.responseStatus?.code, payuResponse?.responseStatus?.result)
        }
    }

    /**
     * Closes the dialog before reporting, so callers see the error without a lingering progress
     * indicator.
     */
    fun showError(code: Int?, message: String?) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = message
        errorResponse.errorCode = code
        listener?.showProgressDialog(false)
        listener?.onError(errorResponse)
    }
}
