/*
 * Fetches value-added-service data, then builds the payment modes shown on the checkout sheet. It
 * is driven by a hash for "vas_for_mobile_sdk" through submitRequest and ValueAddedServiceTask
 * into onValueAddedServiceApiResponse. Most mode-building reads the payuResponse passed in at
 * construction, which is the payment-details result. The newly fetched response supplies only the
 * net-banking down status. The method stores saved-card modes and then the full list through
 * PaymentUtils, and finally hands off to apiLayer.fetchConvenienceFee. Building always follows one
 * order: saved cards first, then the merchant or default ordering, then per-type expansion.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils

import com.payu.base.listeners.OnFetchPaymentOptionsListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SavedCardOption
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.utils.PaymentUtils
import com.payu.india.Interfaces.ValueAddedServiceApiListener
import com.payu.india.Model.MerchantWebService
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.india.PostParams.MerchantWebServicePostParams
import com.payu.india.Tasks.ValueAddedServiceTask
import com.payu.paymentparamhelper.PaymentParams

internal class ValueAddedServiceApi(
    paymentParams: PaymentParams,
    payuConfig: PayuConfig,
    paymentOptionsListener: Any?,
    private val payuResponse: PayuResponse,
    private val apiLayer: PayUbizApiLayer
) : PaymentRequest(paymentParams, payuConfig, paymentOptionsListener),
    ValueAddedServiceApiListener {

    /**
     * Cast once at construction; a null or differently typed listener throws here.
     */
    private val paymentOptionsListener: OnFetchPaymentOptionsListener = paymentOptionsListener as OnFetchPaymentOptionsListener

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        if (!TextUtils.isEmpty(hashMap[command])) {
            submitRequest(hashMap[command])
        }
    }

    override fun submitRequest(hash: String?) {
        val merchantWebService = MerchantWebService()
        merchantWebService.key = paymentParams.key
        merchantWebService.command = command
        // Fixed "default" values for all three request variables; no user or transaction data goes
        // into this request.
        merchantWebService.var1 = "default"
        merchantWebService.var2 = "default"
        merchantWebService.var3 = "default"
        merchantWebService.hash = hash
        val getMerchantWebServicePostParams =
            MerchantWebServicePostParams(merchantWebService).merchantWebServicePostParams

        if (getMerchantWebServicePostParams.code == 0) {
            payuConfig.data = getMerchantWebServicePostParams.result
            val valueAddedServiceTask = ValueAddedServiceTask(this)
            valueAddedServiceTask.execute(payuConfig)
        } else {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = getMerchantWebServicePostParams.result
            // Hides the progress dialog that PaymentRelatedDetailsApi.submitRequest showed, since
            // no further step will run.
            paymentOptionsListener.showProgressDialog(false)
            paymentOptionsListener.onError(errorResponse)
        }
    }

    override fun getCommand(): String {
        return "vas_for_mobile_sdk"
    }

    override fun onValueAddedServiceApiResponse(response: PayuResponse?) {
        val payUSIParams = apiLayer.payUPaymentParams.payUSIParams
        // A payment counts as SI whenever payUSIParams is non-null, and that flag decides every
        // filter below.
        val isSIPayment = payUSIParams != null

        var paymentModes: ArrayList<PaymentMode>?
        val paymentModesForStoredCards: ArrayList<PaymentMode> = ArrayList()

        // Saved cards; for SI payments only cards whose type supports SI are kept
        if (!isSIPayment || this.payuResponse.isCreditCardAvailableFoSI || this.payuResponse.isDebitCardAvailableFoSI) {
            // Saved cards come from the constructor's payuResponse, not from the response argument
            // of this method.
            val storedCards = this.payuResponse.storedCards
            // With no stored cards, setPaymentModes is not called at all, so any earlier
            // saved-card list stays as it was.
            if (storedCards != null && storedCards.size != 0) {
                for (storedCard in storedCards) {
                    val paymentMode = PaymentMode()
                    paymentMode.setName(storedCard.issuingBank)
                    paymentMode.setType(PaymentType.CARD)
                    val paymentOptions: ArrayList<PaymentOption> = ArrayList()
                    val savedCardOption = SavedCardOption()
                    savedCardOption.setPaymentType(PaymentType.CARD)
                    savedCardOption.setCardToken(storedCard.cardToken)
                    savedCardOption.setCardNumber(storedCard.getMaskedCardNumber())
                    savedCardOption.setBankName(storedCard.issuingBank)
                    savedCardOption.setNameOnCard(storedCard.nameOnCard)
                    savedCardOption.setExpiryMonth(storedCard.expiryMonth)
                    savedCardOption.setExpiryYear(storedCard.expiryYear)

                    // Card type comes from cardMode; for a debit card the scheme comes from
                    // cardType, and for any other type it comes from cardBrand.
                    val cardBinInfo = CardBinInfo()
                    cardBinInfo.setCardType(PaymentUtils.getCardType(storedCard.cardMode))
                    if (cardBinInfo.getCardType() == CardType.DC)
                        cardBinInfo.setCardScheme(PaymentUtils.getCardScheme(storedCard.cardType)) else cardBinInfo.setCardScheme(
                        PaymentUtils.getCardScheme(storedCard.cardBrand)
                    )
                    // parseBoolean gives true only for "true" in any case; null or any other text
                    // gives false.
                    cardBinInfo.setDomestic(java.lang.Boolean.parseBoolean(storedCard.isDomestic))

                    cardBinInfo.setBinNumber(storedCard.cardBin)
                    savedCardOption.setCardBinInfo(cardBinInfo)

                    // Example for an SI payment where debit is allowed and credit is not: a CC
                    // card reaches the final continue and gets no mode, while a DC card is kept.
                    if (!isSIPayment) {
                        paymentOptions.add(savedCardOption)
                    } else {
                        if (isSIPayment && this.payuResponse.isDebitCardAvailableFoSI && cardBinInfo.getCardType() == CardType.DC) {
                            paymentOptions.add(savedCardOption)
                        } else {
                            if (isSIPayment && this.payuResponse.isCreditCardAvailableFoSI && cardBinInfo.getCardType() == CardType.CC) {
                                paymentOptions.add(savedCardOption)
                            } else {
                                // Skips adding this card's PaymentMode entirely, so no empty mode
                                // is left behind for a filtered card.
                                continue
                            }
                        }
                    }

                    paymentMode.setOptionDetail(paymentOptions)
                    paymentModesForStoredCards.add(paymentMode)
                }
                // Called even when filtering removed every card, so the stored list can be empty.
                PaymentUtils.setPaymentModes(paymentModesForStoredCards)
            }
        }

        val context = apiLayer.getContext().applicationContext
        // The down-status bitmap is the only value taken from the freshly fetched response.
        val netBankingDownLevelBitMap = response?.netBankingDownStatus
        paymentModes = apiLayer.payUCheckoutProConfig.paymentModesOrder
        val isSI = payUSIParams != null
        val paymentModesForBottomSheet: ArrayList<PaymentMode> = ArrayList()

        if (isSI)
            // SI payments ignore the merchant's mode order and fall back to the defaults below.
            paymentModes = null

        // The default order used when no merchant order applies: CARD, NB, UPI, WALLET, EMI.
        val defaultPaymentModes: ArrayList<PaymentMode> = ArrayList()
        defaultPaymentModes.add(PaymentMode(PaymentType.CARD))
        defaultPaymentModes.add(PaymentMode(PaymentType.NB))
        defaultPaymentModes.add(PaymentMode(PaymentType.UPI))
        defaultPaymentModes.add(PaymentMode(PaymentType.WALLET))
        defaultPaymentModes.add(PaymentMode(PaymentType.EMI))

        var finalPaymentModes = defaultPaymentModes

        // Merchant order first, then the remaining defaults, unique by type and payment id
        if (paymentModes != null && paymentModes.size != 0) {
            val walletOption = ArrayList<PaymentMode>()
            for (paymentMode in paymentModes) {
                // Entries without a type are dropped.
                val type = paymentMode.getType() ?: continue
                // Entries without a paymentId are kept as they are; entries with one are handed to
                // addL1WalletOption along with the list being built.
                if ((paymentMode.paymentId == null || paymentMode.paymentId.length == 0)) {
                    walletOption.add(paymentMode)
                    continue
                }
                PaymentUtils.addL1WalletOption(context, paymentMode.paymentId, type, payuResponse, walletOption)
            }

            for (paymentMode in defaultPaymentModes) {
                // Default modes are appended after the merchant's entries unless PaymentMode's
                // equals finds one already present.
                if (!walletOption.contains(paymentMode))
                    walletOption.add(paymentMode)
            }
            // The defaults list is replaced, but its modes survive through walletOption.
            finalPaymentModes = ArrayList()

            val paymentModesForCount = HashSet<Pair<PaymentType, String>>()
            val companyModesForCountWithUnique = ArrayList<PaymentMode>()

            for (paymentMode in walletOption) {
                // The first entry for each (type, paymentId) pair wins. Example: UPI with a null
                // id listed by the merchant and again from the defaults is kept only once, in the
                // merchant's position.
                if (paymentModesForCount.add(Pair(paymentMode.getType(), paymentMode.getPaymentId())))
                    companyModesForCountWithUnique.add(paymentMode)
            }

            finalPaymentModes.addAll(companyModesForCountWithUnique)
        }

        // LazyPay is appended last as an L1 option, and only for non-SI payments when it is
        // available.
        if(!isSI && payuResponse.isLazyPayAvailable) {
            finalPaymentModes.add(PaymentUtils.buildSingleOptionMode("LazyPay", PaymentType.L1_OPTION, PaymentType.L1_OPTION, PaymentOption(), "EMI", "LAZYPAY", false))
        }

        // Each ordered mode is expanded into the concrete bottom-sheet entries, so the sheet
        // follows the order of finalPaymentModes; modes with no type are skipped.
        for (paymentMode in finalPaymentModes) {
            val paymentType = paymentMode.getType() ?: continue
            when (paymentType) {
                PaymentType.L1_OPTION -> {
                    paymentMode.setL1OptionSubText(PaymentUtils.getSubText(context, paymentMode, payuResponse, false))
                    paymentModesForBottomSheet.add(paymentMode)
                }
                // Non-SI: one combined card mode, added only if credit or debit cards are
                // available, holding every credit option followed by every debit option.
                PaymentType.CARD -> {
                    if (!isSIPayment) {
                        if (payuResponse.isCreditCardAvailable || payuResponse.isDebitCardAvailable) {
                            val cardPaymentMode = PaymentMode()
                            cardPaymentMode.setName("Cards (credit/debit)")
                            cardPaymentMode.setType(PaymentType.CARD)
                            cardPaymentMode.setL1OptionSubText(PaymentUtils.getSubText(context, cardPaymentMode, payuResponse, false))
                            val cardPaymentOption = ArrayList<PaymentOption>()
                            if (payuResponse.isCreditCardAvailable) {
                                for (i in payuResponse.creditCard) {
                                    cardPaymentOption.add(PaymentUtils.buildCardOption(i, CardType.CC, "CC"))
                                }
                            }
                            if (payuResponse.isDebitCardAvailable) {
                                for (i in payuResponse.debitCard) {
                                    cardPaymentOption.add(PaymentUtils.buildCardOption(i, CardType.DC, "CC"))
                                }
                            }
                            cardPaymentMode.setOptionDetail(cardPaymentOption)
                            cardPaymentMode.setOfferAvailable(PaymentUtils.hasOfferForType(PaymentType.CARD))
                            paymentModesForBottomSheet.add(cardPaymentMode)
                        }
                    } else {
                        // SI: needs a non-null standingInstructions list, and both loops below
                        // walk that same list. With both flags set, 3 entries yield 6 options, one
                        // CC and one DC per entry.
                        if (payuResponse.standingInstructions != null && (payuResponse.isCreditCardAvailableFoSI || payuResponse.isDebitCardAvailableFoSI)) {
                            val cardPaymentMode: PaymentMode = PaymentMode()
                            cardPaymentMode.setName("Cards (credit/debit)")
                            cardPaymentMode.setType(PaymentType.CARD)
                            cardPaymentMode.setL1OptionSubText(
                                PaymentUtils.getSiSubText(
                                    context,
                                    cardPaymentMode,
                                    payuResponse
                                )
                            )
                            val cardPaymentOption = ArrayList<PaymentOption>()
                            if (payuResponse.isCreditCardAvailableFoSI()) {
                                for (i in payuResponse.standingInstructions) {
                                    cardPaymentOption.add(PaymentUtils.buildCardOption(i, CardType.CC, "CC"))
                                }
                            }
                            if (payuResponse.isDebitCardAvailableFoSI) {
                                for (i in payuResponse.standingInstructions) {
                                    cardPaymentOption.add(PaymentUtils.buildCardOption(i, CardType.DC, "DC"))
                                }
                            }
                            cardPaymentMode.setOptionDetail(cardPaymentOption)
                            cardPaymentMode.setOfferAvailable(
                                PaymentUtils.hasOfferForType(
                                    cardPaymentMode.getType()
                                )
                            )
                            paymentModesForBottomSheet.add(cardPaymentMode)
                        }
                    }
                }
                // A UPI mode is added only for non-SI payments; the SI branch adds nothing to the
                // sheet.
                PaymentType.UPI -> {
                    if (!isSIPayment) {
                        PaymentUtils.addUpiMode(payuResponse, context, paymentModesForBottomSheet)
                    } else {
                        payuResponse.isUPIAvailableFoSI
                    }
                }
                // Non-SI net banking uses netBanks with the down-status bitmap; SI uses siBankList
                // with no down status.
                PaymentType.NB -> {
                    if (!isSIPayment) {
                        if (payuResponse.isNetBanksAvailable) {
                            val paymentMode = PaymentUtils.buildModeFromDetails("Net Banking", PaymentType.NB, "NB", payuResponse.netBanks, netBankingDownLevelBitMap)
                            paymentMode.setL1OptionSubText(PaymentUtils.getSubText(context, paymentMode, payuResponse, false))
                            paymentMode.setOfferAvailable(PaymentUtils.hasOfferForType(PaymentType.NB))
                            paymentModesForBottomSheet.add(paymentMode)
                        }
                    } else {
                        if (payuResponse.isNBAvailableFoSI) {
                            val paymentMode = PaymentUtils.buildModeFromDetails("Net Banking", PaymentType.NB, "NB", payuResponse.siBankList, null)
                            paymentMode.setL1OptionSubText(PaymentUtils.getSiSubText(context, paymentMode, payuResponse))
                            paymentMode.setOfferAvailable(PaymentUtils.hasOfferForType(PaymentType.NB))
                            paymentModesForBottomSheet.add(paymentMode)
                        }
                    }
                }
                // Wallets and EMI are offered only for non-SI payments.
                PaymentType.WALLET -> {
                    if (!isSIPayment) {
                        PaymentUtils.addWalletMode(
                            context,
                            payuResponse,
                            paymentModesForBottomSheet
                        )
                    }
                }
                PaymentType.EMI -> if (!isSIPayment) {
                    PaymentUtils.addEmiMode(context, payuResponse, paymentModesForBottomSheet)
                }
                else -> {
                }
            }
        }

        // The full list is stored before the convenience-fee step, which receives the
        // constructor's payuResponse and the same listener.
        PaymentUtils.setAllPaymentModes(paymentModesForBottomSheet)
        apiLayer.fetchConvenienceFee(payuResponse,paymentOptionsListener)
    }
}
