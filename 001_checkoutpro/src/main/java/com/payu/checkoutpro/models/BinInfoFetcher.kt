/*
 * Looks up a card's details from its BIN and reports them to an OnCardBinInfoListener as a
 * CardBinInfo, or as null when nothing usable comes back. The flow is onHashGenerated, then
 * setSigningString, then a BinInfoTask, then onBinInfoApiResponse. The hash is read from the map
 * under "getBinInfo", the same string getSigningString returns. The response's card fields are
 * combined with the payment options already held in PaymentModeBuilder. siMode adds var5 to the
 * request and limits the bank-down check to cards that support SI.
 */
package com.payu.checkoutpro.models

import android.content.Context
import android.text.TextUtils
import com.payu.base.listeners.OnCardBinInfoListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.R
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.BinInfoApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.BinInfoTask
import com.payu.paymentparamhelper.PaymentParams

internal class BinInfoFetcher(
    private val context: Context?,
    payuBizparams: PaymentParams,
    listener: Any?,
    var siMode: Boolean,
) : AbstractSignatureTask(payuBizparams, listener), BinInfoApiListener {

    /**
     * The cast runs at construction, so a listener that is null or not an OnCardBinInfoListener
     * throws when this object is built, not later at callback time.
     */
    private var cardBinInfoListener: OnCardBinInfoListener = listener as OnCardBinInfoListener

    override fun setSigningString(hashSequence: String?) {
        val merchantWebService = MerchantWebService()

        merchantWebService.key = paymentParams.key
        merchantWebService.command = "getBinInfo"
        merchantWebService.var1 = "1"
        merchantWebService.setVar2(paymentParams.cardBin)
        // var5 is set only in SI mode; otherwise the request carries var1 and var2 (the card BIN)
        // alone.
        if (siMode) merchantWebService.setVar5("1")
        merchantWebService.hash = hashSequence

        val postParams = MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams
        // A code of 0 means the post body was built; the task is then run with config, whose data
        // has just been set to that body.
        if (postParams.code == 0) {
            config.data = postParams.result
            val cardBinInfotask = BinInfoTask(this)
            cardBinInfotask.execute(config)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            // The listener gets null here, the same result a response without card information
            // gives.
            cardBinInfoListener.onCardBinInfo(null)
        }
    }

    override fun getSigningString(): String {
        return "getBinInfo"

    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        // An empty or missing hash sends no request and makes no callback.
        if (!TextUtils.isEmpty(hashMap["getBinInfo"])) {
            setSigningString(hashMap["getBinInfo"])
        }
    }

    override fun onBinInfoApiResponse(payuResponse: PayuResponse?) {
        // A null response counts as no card information, because null == true is false.
        if (payuResponse?.isCardInformationAvailable == true){
            val cardBinInfo = CardBinInfo()
            cardBinInfo.domestic = payuResponse.cardInformation?.isDomestic
            cardBinInfo.cardScheme =  CardBinUtils.getCardScheme(payuResponse.cardInformation.cardType)
            cardBinInfo.cardType = CardBinUtils.getCardType(payuResponse.cardInformation?.cardCategory)
            cardBinInfo.issuingBank = payuResponse.cardInformation?.issuingBank
            // cardBinInfo is passed here only after its scheme, type and bank are set above. The
            // stored PaymentModeBuilder.payuResponse is used, not this BIN response.
            cardBinInfo.additionalCharge = CardBinUtils.getAdditionalCharge(
                cardBinInfo,
                PaymentModeBuilder.payuResponse
            )
            cardBinInfo.gst = CardBinUtils.getGst(cardBinInfo, PaymentModeBuilder.payuResponse)
            cardBinInfo.isSiSupported = payuResponse.cardInformation?.isSiSupported

            // In SI mode, isBankDown is computed only for cards reporting SI support. For example,
            // a card with isSiSupported false or null keeps the CardBinInfo default.
            if (siMode) {
                if (cardBinInfo.isSiSupported == true) {
                    cardBinInfo.isBankDown = CardBinUtils.isBankDown(cardBinInfo.issuingBank)
                }
            } else {
                cardBinInfo.isBankDown = CardBinUtils.isBankDown(cardBinInfo.issuingBank)
            }

            // cardCategory takes the response's raw cardType, while cardType above is derived from
            // the response's cardCategory.
            cardBinInfo.cardCategory = payuResponse.cardInformation.cardType
            val additionalParam: HashMap<String, String> = HashMap()
            additionalParam["payment_type"] = PaymentType.CARD.name
            // Both !! operators throw if CardBinUtils returned null for the type or scheme, before
            // the null check on the next condition is reached.
            additionalParam["card_type"] = cardBinInfo.cardType!!.name
            additionalParam["card_scheme"] = cardBinInfo.cardScheme!!.name

            // When the mode is not allowed, the message is the localized string, or stays null if
            // context is null.
            if (cardBinInfo.cardType != null && !CardBinUtils.isPaymentModeAllowed(additionalParam))
                cardBinInfo.message =
                    context?.getString(R.string.payu_payment_mode_is_not_allowed)

            // First credit card EMI option offered by the card's issuing bank
            cardBinInfo.emiOption = PaymentModeBuilder.emiOptions?.find { paymentModes ->
                (paymentModes as? EMIOption)?.emiType == EmiType.CC && paymentModes.optionList.find { emi -> (emi as? EMIOption)?.bankShortName?.equals(cardBinInfo.issuingBank) == true } != null
            }.let { paymentModes ->
                (paymentModes)?.optionList?.find { emi ->
                    (emi as? EMIOption)?.bankShortName?.equals(cardBinInfo.issuingBank) == true
                }
            } as? EMIOption

            // The emiOption is null when no credit card EMI group lists the issuing bank.
            cardBinInfoListener.onCardBinInfo(cardBinInfo)
        } else cardBinInfoListener.onCardBinInfo(null)
    }
}
