/*
 * Asks the payment gateway whether a card BIN is domestic and reports the answer to an
 * OnCardBinInfoListener. A hash for the "check_isDomestic" command arrives through
 * onHashGenerated, which calls callApi. callApi builds the form body from payuBizparams and runs
 * GetCardInformationTask with this object as its callback. onGetCardInformationResponse then maps
 * the response into a CardBinInfo, or null, for the listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.Utils
import com.payu.india.Interfaces.GetCardInformationApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.GetCardInformationTask
import com.payu.paymentparamhelper.PaymentParams

class GetBinInfoApiObject(
    payuBizparams: PaymentParams,
    payuConfig: PayuConfig,
    _listener: Any?
) : BaseApiObject(payuBizparams, payuConfig, _listener), GetCardInformationApiListener {
    var onCardBinInfoListener: OnCardBinInfoListener

    init {
        // The listener must implement OnCardBinInfoListener, because any other type or null makes
        // this cast throw during construction.
        onCardBinInfoListener = _listener as OnCardBinInfoListener
    }

    override fun callApi(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = payuBizparams.key
        merchantWebService.command = getHashName();
        merchantWebService.var1 = payuBizparams.cardBin
        merchantWebService.hash = hash
        val postParam = MerchantWebServicePostParams(merchantWebService)
        val postData = postParam.merchantWebServicePostParams

        // A code of 0 means the post params were built, and result then holds the encoded body
        // that the task reads from payuConfig.data.
        if (postData.code == 0) {
            payuConfig.data = postData.result
            val getCardInformationTask = GetCardInformationTask(this)
            getCardInformationTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postData.result
            // A failure to build the post params reaches the listener the same way as a BIN with
            // no card data: as null.
            onCardBinInfoListener.onCardBinInfo(null)
        }
    }

    override fun getHashName(): String = "check_isDomestic"

    override fun onHashGenerated(map: HashMap<String, String?>){
        // A missing or empty hash sends no request, and the listener is not called.
        if(!TextUtils.isEmpty(map[getHashName()])){
            callApi(map[getHashName()])
        }
    }

    override fun onGetCardInformationResponse(payuResponse: PayuResponse?) {
        // Only a response flagged with card information is mapped: the scheme comes from cardType
        // and the type from cardCategory, both through Utils.
        if (payuResponse?.isCardInformationAvailable!!) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.isDomestic = payuResponse!!.cardInformation?.isDomestic!!
            cardBinInfo.cardScheme = Utils.getCardScheme(payuResponse!!.cardInformation.cardType!!)
            cardBinInfo.cardType =
                Utils.getCardType(payuResponse.cardInformation?.cardCategory!!)
            onCardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            onCardBinInfoListener.onCardBinInfo(null)
        }
    }
}
