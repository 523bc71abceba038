/*
 * Looks up a card's BIN details and reports them to an OnCardBinInfoListener. The flow starts in
 * onHashGenerated: when a hash for "getBinInfo" arrives, submitRequest builds the web-service call
 * from the key and paymentParams.cardBin. It then runs BinInfoTask, which answers in
 * onBinInfoApiResponse, where the response's card information is mapped into a CardBinInfo. Either
 * way, the listener gets exactly one callback per submitted request: a filled CardBinInfo, or null
 * when the request could not be built or no card information came back.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils

import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.BinInfoApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.BinInfoTask
import com.payu.paymentparamhelper.PaymentParams

internal class CardBinInfoApi(
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    onCardBinInfoListener: Any?,
    private val includeSi : Boolean
) :
    PaymentRequest(paymentParams, payuConfig, onCardBinInfoListener), BinInfoApiListener {

    private var cardBinInfoListener: OnCardBinInfoListener

    init {
        // An `as` cast to a non-null type, so a null or wrongly typed listener fails here at
        // construction rather than later in a callback.
        cardBinInfoListener = onCardBinInfoListener as OnCardBinInfoListener
    }

    override fun submitRequest(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = command
        merchantWebService.var1 = "1"
        merchantWebService.var2 = paymentParams.cardBin
        // var5 is set only when includeSi is true; otherwise it is left at whatever
        // MerchantWebService holds by default.
        if (includeSi) merchantWebService.var5 = "1"
        merchantWebService.hash = hash
        val getMerchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // A code of 0 means the post body was built and result holds it; any other code means
        // result holds the error text.
        if (getMerchantWebServicePostParams.code == 0) {
            payuConfig.data = getMerchantWebServicePostParams.result
            val merchantWebServiceTask = BinInfoTask(this)
            merchantWebServiceTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = getMerchantWebServicePostParams.result
            // The failure reaches the caller only as a null CardBinInfo; no error message is
            // passed on.
            cardBinInfoListener.onCardBinInfo(null)
        }

    }

    override fun getCommand(): String {
        return "getBinInfo"
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // A missing or empty hash for this command means no request is sent and the listener is
        // never called.
        if (!TextUtils.isEmpty(hashMap[command])) {
            submitRequest(hashMap[command])
        }
    }

    override fun onBinInfoApiResponse(payuResponse: PayuResponse?) {
        if (payuResponse?.isCardInformationAvailable() == true) {
            val cardBinInfo = CardBinInfo()
            cardBinInfo.setDomestic(payuResponse.cardInformation?.isDomestic)
            cardBinInfo.setCardScheme(PaymentUtils.getCardScheme(payuResponse.cardInformation.cardType))
            cardBinInfo.setCardType(PaymentUtils.getCardType(payuResponse.cardInformation?.cardCategory))
            cardBinInfo.setIssuingBank(payuResponse.cardInformation?.issuingBank)
            // This must come after the scheme and type are set, because the charge is derived from
            // the partly filled cardBinInfo.
            cardBinInfo.setAdditionalCharge(PaymentUtils.getCardCharge(cardBinInfo))
            cardBinInfo.setSiSupported(payuResponse.cardInformation?.isSiSupported)
            cardBinInfo.setCardCategory(payuResponse.cardInformation.cardType)
            cardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else {
            cardBinInfoListener?.onCardBinInfo(null)
        }
    }
}
