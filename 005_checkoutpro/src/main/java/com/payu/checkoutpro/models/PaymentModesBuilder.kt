/*
 * Builds the ordered list of payment modes offered at checkout once the value-added-service call
 * returns, and stores that list on ApiResponseParser. onHashGenerated picks the hash for the
 * vas_for_mobile_sdk command and calls sendRequest, which posts through ValueAddedServiceTask. Its
 * callback, onValueAddedServiceApiResponse, turns saved cards and the available methods into
 * PaymentMode entries. Most availability data comes from the payuResponse given to the
 * constructor; the callback response only supplies the net banking down status. SI params on the
 * api layer switch both saved cards and modes to their standing-instruction variants, and the step
 * ends by calling apiLayer.fetchConvenienceFee with the same listener.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.BaseConfig
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.base.models.UPIOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.ApiResponseParser
import com.payu.india.Interfaces.ValueAddedServiceApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PostData
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.ValueAddedServiceTask
import com.payu.paymentparamhelper.PaymentParams

class PaymentModesBuilder(
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    hashGenerationListener: Any?,
    private val payuResponse: PayuResponse,
    private val apiLayer: PayUbizApiLayer,
) : BasePaymentRequest(paymentParams, payuConfig, hashGenerationListener), ValueAddedServiceApiListener {

    /**
     * The caller must pass an OnFetchPaymentOptionsListener, or construction throws on this cast.
     * The listener receives progress and error callbacks here and is handed on to
     * fetchConvenienceFee.
     */
    private val paymentOptionsListener: OnFetchPaymentOptionsListener =
        hashGenerationListener as OnFetchPaymentOptionsListener

    override fun sendRequest(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = "vas_for_mobile_sdk"
        merchantWebService.var1 = "default"
        merchantWebService.var2 = "default"
        merchantWebService.var3 = "default"
        merchantWebService.hash = hash

        // get the post params
        val postParams: PostData =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        // When the post body cannot be built, the progress dialog is dismissed and the error is
        // reported, and no task runs.
        if (postParams.code == 0) {
            payuConfig.data = postParams.result
            ValueAddedServiceTask(this).execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = postParams.result
            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onError(errorResponse)
        }
    }

    override fun getCommand(): String {
        return "vas_for_mobile_sdk"
    }

    override fun onValueAddedServiceApiResponse(response: PayuResponse?) {
        // Non-null SI params mark a standing-instruction payment. The cast requires apiLayer to be
        // a BaseApiLayer.
        val payUSIParams = (apiLayer as BaseApiLayer).payUPaymentParams.payUSIParams
        val storedCardsList = ArrayList<PaymentMode>()
        // Saved cards are skipped only for an SI payment where neither credit nor debit cards
        // support SI. Without SI params they are mapped whenever storedCards has entries.
        if (!(payUSIParams != null && !payuResponse.isCreditCardAvailableFoSI && !payuResponse.isDebitCardAvailableFoSI)) {
            val storedCard = payuResponse.storedCards
            storedCard?.let {
                if (storedCard.size != 0) {
                    for (i in storedCard.indices) {
                        val paymentMode = PaymentMode()
                        paymentMode.name = storedCard[i].issuingBank
                        paymentMode.type = PaymentType.CARD
                        val subMode = ArrayList<Any?>()
                        val savedCardOption = SavedCardOption()
                        savedCardOption.paymentType = PaymentType.CARD
                        savedCardOption.cardToken = storedCard[i].cardToken
                        savedCardOption.cardNumber = storedCard[i].maskedCardNumber
                        savedCardOption.bankName = storedCard[i].issuingBank
                        savedCardOption.nameOnCard = storedCard[i].nameOnCard
                        savedCardOption.expiryMonth = storedCard[i].expiryMonth
                        savedCardOption.expiryYear = storedCard[i].expiryYear
                        val cardBinInfo = CardBinInfo()
                        cardBinInfo.cardType = ApiResponseParser.getCardType(storedCard[i].cardMode)
                        // Debit cards take their scheme from cardType, and all other cards take it
                        // from cardBrand.
                        if (cardBinInfo.cardType === CardType.DC) {
                            cardBinInfo.cardScheme = ApiResponseParser.getCardScheme(storedCard[i].cardType)
                        } else {
                            cardBinInfo.cardScheme = ApiResponseParser.getCardScheme(storedCard[i].cardBrand)
                        }
                        // isDomestic is a string parsed with toBoolean, so only "true" in any
                        // letter case gives true. A null value throws.
                        cardBinInfo.isDomestic = storedCard[i].isDomestic!!.toBoolean()
                        cardBinInfo.binNumber = storedCard[i].cardBin
                        savedCardOption.cardBinInfo = cardBinInfo
                        // Without SI, every saved card is kept. With SI, a debit card is kept only
                        // if debit SI is available and a credit card only if credit SI is
                        // available. For example, when only debit SI is available, saved credit
                        // cards are dropped.
                        if (payUSIParams == null) {
                            subMode.add(savedCardOption)
                            paymentMode.optionDetail = subMode
                            storedCardsList.add(paymentMode)
                        } else if (payUSIParams != null && payuResponse.isDebitCardAvailableFoSI && cardBinInfo.cardType == CardType.DC) {
                            subMode.add(savedCardOption)
                            paymentMode.optionDetail = subMode
                            storedCardsList.add(paymentMode)
                        } else if (payUSIParams != null && payuResponse.isCreditCardAvailableFoSI && cardBinInfo.cardType == CardType.CC) {
                            subMode.add(savedCardOption)
                            paymentMode.optionDetail = subMode
                            storedCardsList.add(paymentMode)
                        }
                    }

                    // The list is replaced only when stored cards exist; with none, any list
                    // stored earlier on ApiResponseParser stays as it was.
                    ApiResponseParser.storedCardModes = storedCardsList
                }
            }
        }

        val applicationContext = apiLayer.context.applicationContext
        val netBanksDown = response?.netBankingDownStatus
        // This is the merchant-configured order. When it is null or empty, the default order below
        // is used.
        var paymentModes = (apiLayer.payUCheckoutProConfig as BaseConfig).paymentModesOrder
        val isSiOffer = payUSIParams != null
        val payUPaymentMode = ArrayList<PaymentMode>()
        // standing instruction payments ignore the configured order
        if (isSiOffer) paymentModes = null
        // The default order is CARD, NB, UPI, WALLET, EMI. It is used as is when no configured
        // order applies, and otherwise fills in after the configured entries.
        var combinedPaymentModeList = arrayListOf(
            PaymentMode(PaymentType.CARD),
            PaymentMode(PaymentType.NB),
            PaymentMode(PaymentType.UPI),
            PaymentMode(PaymentType.WALLET),
            PaymentMode(PaymentType.EMI)
        )
        var finalCombinedPaymentMode: ArrayList<PaymentMode> = combinedPaymentModeList
        if (!paymentModes.isNullOrEmpty()) {
            val updatedPaymentModes = ArrayList<PaymentMode>()

            // loop 1 : extract order and add custom modes
            for (paymentMode in paymentModes) {
                // Entries without a type are skipped. Entries with a payment id are expanded by
                // ApiResponseParser.addCustomPaymentMode into updatedPaymentModes, and the rest
                // are copied as given.
                if (paymentMode.type == null) continue
                if (!paymentMode.paymentId.isNullOrEmpty()) {
                    ApiResponseParser.addCustomPaymentMode(
                        applicationContext,
                        paymentMode.paymentId!!,
                        paymentMode.type!!,
                        payuResponse,
                        updatedPaymentModes
                    )
                } else updatedPaymentModes.add(paymentMode)
            }

            // loop 2 : add the remaining default modes in order
            for (paymentMode in combinedPaymentModeList) {
                // This relies on PaymentMode equality to avoid appending defaults the merchant
                // already listed; the pair filter below removes any duplicates left over.
                if (updatedPaymentModes.contains(paymentMode).not())
                    updatedPaymentModes.add(paymentMode)
            }

            // drop duplicates by type and payment id
            finalCombinedPaymentMode = ArrayList<PaymentMode>()
            val uniqueCheckSet = HashSet<Pair<PaymentType?, String?>>()
            // HashSet.add returns false for a pair already seen, so the first occurrence of each
            // (type, paymentId) wins. For a configured order of UPI then CARD without payment ids,
            // the result is UPI, CARD, NB, WALLET, EMI, whether or not loop 2 had already skipped
            // the repeated defaults.
            val compiled = updatedPaymentModes.filter { uniqueCheckSet.add(Pair(it.type, it.paymentId)) }
            finalCombinedPaymentMode.addAll(compiled)
        }

        for (paymentMode in finalCombinedPaymentMode) {
            // An entry with a null type is skipped through continue. The order of this list
            // decides the order of payUPaymentMode.
            when (paymentMode.type ?: continue) {
                PaymentType.UPI -> {
                    // Outside SI, UPI options are built by addUpiModes. For SI, one generic UPI
                    // option is added, and only when SI UPI is available and
                    // ApiResponseParser.upiEnabled is set.
                    if (!isSiOffer) ApiResponseParser.addUpiModes(
                        payuResponse,
                        applicationContext,
                        payUPaymentMode
                    )
                    else if (payuResponse.isUPIAvailableFoSI && ApiResponseParser.upiEnabled) {
                        val savedVpaMode = PaymentMode()
                        savedVpaMode.name = "UPI"
                        savedVpaMode.type = PaymentType.UPI
                        val list = ArrayList<Any?>()
                        val upiOption = ApiResponseParser.createPaymentOption(
                            UPIOption(),
                            PaymentType.UPI,
                            "upi",
                            "upi",
                            "upi",
                            false
                        ) as UPIOption
                        list.add(upiOption)
                        savedVpaMode.optionDetail = list
                        savedVpaMode.l1OptionSubText = ApiResponseParser.getSiL1OptionSubText(applicationContext, savedVpaMode, payuResponse)
                        payUPaymentMode.add(savedVpaMode)
                    }
                }

                PaymentType.CARD -> {
                    if (!isSiOffer) {
                        // The combined card mode is added only if credit or debit cards are
                        // available, and credit options are listed before debit ones.
                        if (payuResponse.isCreditCardAvailable || payuResponse.isDebitCardAvailable) {
                            val cards = PaymentMode()
                            cards.name = "Cards (credit/debit)"
                            cards.type = PaymentType.CARD
                            cards.l1OptionSubText = ApiResponseParser.getL1OptionSubText(applicationContext, cards, payuResponse, false)
                            val creditCard = ArrayList<Any?>()
                            if (payuResponse.isCreditCardAvailable) for (creditDetails in payuResponse.creditCard) {
                                creditCard.add(
                                    ApiResponseParser.createCardOption(
                                        creditDetails,
                                        CardType.CC,
                                        "CC"
                                    )
                                )
                            }
                            if (payuResponse.isDebitCardAvailable) for (debitDetails in payuResponse.debitCard) {
                                creditCard.add(
                                    ApiResponseParser.createCardOption(
                                        debitDetails,
                                        CardType.DC,
                                        "CC"
                                    )
                                )
                            }

                            cards.optionDetail = creditCard
                            cards.offerAvailable = ApiResponseParser.isOfferAvailable(PaymentType.CARD)
                            payUPaymentMode.add(cards)
                        }
                    } else if (payuResponse.standingInstructions != null) {
                        if (payuResponse.isCreditCardAvailableFoSI || payuResponse.isDebitCardAvailableFoSI) {
                            val savedCardMode = PaymentMode()
                            savedCardMode.name = "Cards (credit/debit)"
                            savedCardMode.type = PaymentType.CARD
                            savedCardMode.l1OptionSubText = ApiResponseParser.getSiL1OptionSubText(applicationContext, savedCardMode, payuResponse)
                            val list = ArrayList<Any?>()
                            // This loop and the next both walk the same standingInstructions list:
                            // one adds each entry as CC and the other as DC, depending on the two
                            // SI flags.
                            if (payuResponse.isCreditCardAvailableFoSI) for (creditDetails in payuResponse.standingInstructions) {
                                list.add(
                                    ApiResponseParser.createCardOption(
                                        creditDetails,
                                        CardType.CC,
                                        "CC"
                                    )
                                )
                            }

                            if (payuResponse.isDebitCardAvailableFoSI) for (debitDetails in payuResponse.standingInstructions) {
                                list.add(
                                    ApiResponseParser.createCardOption(
                                        debitDetails,
                                        CardType.DC,
                                        "DC"
                                    )
                                )
                            }

                            savedCardMode.optionDetail = list
                            savedCardMode.offerAvailable = ApiResponseParser.isOfferAvailable(savedCardMode.type)
                            payUPaymentMode.add(savedCardMode)
                        }
                    }
                }

                PaymentType.NB -> {
                    // Regular net banking uses netBanks with the down-status list from the
                    // callback response. SI net banking uses siBankList, passes no down status and
                    // takes the SI sub-text.
                    if (!isSiOffer) {
                        if (payuResponse.isNetBanksAvailable) {
                            val netbanks = ApiResponseParser.createPaymentMode(
                                "Net Banking",
                                PaymentType.NB,
                                "NB",
                                payuResponse.netBanks,
                                netBanksDown
                            )
                            netbanks.l1OptionSubText =
                                ApiResponseParser.getL1OptionSubText(applicationContext, netbanks, payuResponse, false)
                            netbanks.offerAvailable = ApiResponseParser.isOfferAvailable(PaymentType.NB)
                            payUPaymentMode.add(netbanks)
                        }
                    } else {
                        if (payuResponse.isNBAvailableFoSI) {
                            val savedNB = ApiResponseParser.createPaymentMode(
                                "Net Banking",
                                PaymentType.NB,
                                "NB",
                                payuResponse.siBankList,
                                null
                            )
                            savedNB.l1OptionSubText = ApiResponseParser.getSiL1OptionSubText(applicationContext, savedNB, payuResponse)
                            savedNB.offerAvailable = ApiResponseParser.isOfferAvailable(PaymentType.NB)
                            payUPaymentMode.add(savedNB)
                        }
                    }
                }

                // Wallet modes are offered only outside SI payments, and EMI modes below follow
                // the same rule.
                PaymentType.WALLET -> {
                    if (!isSiOffer) ApiResponseParser.addWalletModes(
                        applicationContext,
                        payuResponse,
                        payUPaymentMode
                    )
                }

                PaymentType.EMI -> {
                    if (!isSiOffer) ApiResponseParser.addEmiModes(
                        applicationContext,
                        payuResponse,
                        payUPaymentMode
                    )
                }

                // An L1_OPTION entry is added itself, after its sub-text is filled in, rather than
                // being rebuilt from the response.
                PaymentType.L1_OPTION -> {
                    paymentMode.l1OptionSubText =
                        ApiResponseParser.getL1OptionSubText(applicationContext, paymentMode, payuResponse, false)
                    payUPaymentMode.add(paymentMode)
                }

                else -> {}
            }
        }
        // This replaces the previous list on ApiResponseParser before the convenience fee step
        // runs.
        ApiResponseParser.paymentModes = payUPaymentMode
        apiLayer.fetchConvenienceFee(payuResponse, paymentOptionsListener)
    }

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Only a non-empty hash for vas_for_mobile_sdk triggers the request.
        if (!TextUtils.isEmpty(hashMap["vas_for_mobile_sdk"])) {
            sendRequest(hashMap["vas_for_mobile_sdk"])
        }
    }
}
