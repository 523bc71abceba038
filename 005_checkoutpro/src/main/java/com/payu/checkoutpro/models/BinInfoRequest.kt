/*
 * Looks up card details for the card BIN in the payment params and reports them to an
 * OnCardBinInfoListener. Control enters through onHashGenerated, which takes the hash stored under
 * the getBinInfo command and calls sendRequest. sendRequest builds the post body, stores it in
 * payuConfig and starts BinInfoTask with this object as the callback. The result arrives in
 * onBinInfoApiResponse, which maps the card information into a CardBinInfo. Both a failure to
 * build the post body and a response without card information reach the listener as null.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.BinInfoApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.BinInfoTask
import com.payu.paymentparamhelper.PaymentParams

class BinInfoRequest(
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    hashGenerationListener: Any?,
    private val siSupportRequired: Boolean
) : BasePaymentRequest(paymentParams, payuConfig, hashGenerationListener), BinInfoApiListener {
    /**
     * The object passed as hash generation listener also receives the result, so it must implement
     * OnCardBinInfoListener; a null or other object makes the constructor throw on this cast.
     */
    private var cardBinInfoListener: OnCardBinInfoListener = hashGenerationListener as OnCardBinInfoListener

    override fun sendRequest(hash: String?) {
        val binInfoRequest = MerchantWebService()

        binInfoRequest.key = paymentParams.key
        binInfoRequest.command = "getBinInfo"
        binInfoRequest.var1 = "1"
        binInfoRequest.var2 = paymentParams.cardBin
        // var5 is set only when SI support is requested; otherwise it keeps whatever
        // MerchantWebService holds by default.
        if(siSupportRequired) binInfoRequest.var5 = "1"
        binInfoRequest.hash = hash

        // get the post params
        val postParams: PostData =
            MerchantWebServicePostParams(binInfoRequest).merchantWebServicePostParams

        // A code of 0 marks a usable post body. BinInfoTask reads that body from payuConfig.data,
        // so it is stored before execute.
        if (postParams.code == 0) {
            payuConfig.data = postParams.result
            BinInfoTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            // The listener gets null here, the same value it gets when the response carries no
            // card information.
            cardBinInfoListener.onCardBinInfo(null)
        }
    }

    override fun getCommand(): String {
        return "getBinInfo"
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // A missing or empty hash under the command key sends nothing and calls no listener.
        if (!TextUtils.isEmpty(hashMap["getBinInfo"])) {
            sendRequest(hashMap["getBinInfo"])
        }
    }

    override fun onBinInfoApiResponse(payuResponse: PayuResponse?) {
        // A null response throws at this assertion, and so do the later !! reads when a card
        // information field is missing.
        if (payuResponse!!.isCardInformationAvailable) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.isDomestic = payuResponse.cardInformation?.isDomestic!!
            cardBinInfo.cardScheme = ApiResponseParser.getCardScheme(payuResponse.cardInformation?.cardType!!)
            cardBinInfo.cardType = ApiResponseParser.getCardType(payuResponse.cardInformation?.cardCategory!!)
            cardBinInfo.issuingBank = payuResponse.cardInformation?.issuingBank
            // This runs after scheme and type are set, because the parser receives the whole
            // cardBinInfo object.
            cardBinInfo.additionalCharge = ApiResponseParser.getAdditionalCharge(cardBinInfo)
            cardBinInfo.siSupported = payuResponse.cardInformation?.isSiSupported!!
            // cardCategory keeps the raw cardType value that cardScheme above was derived from.
            cardBinInfo.cardCategory = payuResponse.cardInformation?.cardType!!
            cardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            cardBinInfoListener.onCardBinInfo(null)
        }
    }
}
