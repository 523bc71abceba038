/*
 * Requests the offers available for the current payment, turns the server's answer into offer
 * models, and hands them to a listener held in ApiResponseHolder. execute() builds the request
 * from the applied coupon key, any SKU details, the phone number and the consent flag, then starts
 * V2ApiTask with this object as the callback. onFetchOfferDetailsResponse resets the EMI lists in
 * InternalConfig and sorts the server offers into instant, SKU and cashback or reward lists
 * through buildOfferInfo. buildOfferInfo keeps an offer only if it covers all payment modes or one
 * of its payment options passes isOfferApplicable. execute must run first, because it sets the
 * start time used for the analytics timing.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BankOfferInfoCards
import com.payu.base.models.CardType
import com.payu.base.models.CardsOfferInfo
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.EmiOfferInfo
import com.payu.base.models.FetchOfferDetails
import com.payu.base.models.InternalConfig
import com.payu.base.models.NetworkOfferInfoCards
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUUserDetail
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.india.Interfaces.FetchOfferDetailsListener
import com.payu.india.Model.FetchOffer.FetchOfferApiRequest
import com.payu.india.Model.FetchOfferInfo
import com.payu.india.Model.PaymentOptionOfferinfo
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.Sku
import com.payu.ui.model.utils.AnalyticsUtils
import org.json.JSONArray
import org.json.JSONObject
import java.math.BigDecimal

/**
 * Serves both as the hash model for the get_all_offer_details request and as the listener for its
 * response. The result is not returned to the caller; it is delivered through ApiResponseHolder.
 */
class OfferDetailsModel(payuBizParams: PaymentParams, val payUPaymentParams: PayUPaymentParams,
    offerListener: (FetchOfferDetails?) -> Unit) : BaseHashModel(payUPaymentParams, payuBizParams),
    FetchOfferDetailsListener {
    /**
     * Raw response from the last callback. It is null until onFetchOfferDetailsResponse runs, or
     * when the server sent nothing.
     */
    var payuResponse: PayuResponse? = null
    override fun getHashName(): String {
        // This name also labels the analytics event, which reads "CP_API: get_all_offer_details".
        return "get_all_offer_details"
    }

    override fun execute() {
        // Holds at most one key, the applied coupon. It goes into every SKU entry, and when it is
        // present it replaces the merchant's enforcement keys.
        val offerKeys = ArrayList<String?>()
        if (InternalConfig.appliedCouponOfferKey != null) {
            offerKeys.add(InternalConfig.appliedCouponOfferKey)
        }
        var skuDetails: JSONObject? = null
        // The builder takes the amount as a double plus the user token. The !! calls expect the
        // base class to have set paymentParams already.
        val fetchOfferApiRequest: FetchOfferApiRequest.Builder = FetchOfferApiRequest.Builder(
            paymentParams!!.getAmount().toDouble(),
            paymentParams!!.getUserToken())
        val skus: List<SKU>? = payUPaymentParams.skuDetails?.skus
        // SKU data is added only when the merchant supplied a non-empty SKU list; otherwise
        // skuDetails stays null.
        if (skus != null && !skus.isEmpty()) {
            var totalAmount = BigDecimal.ZERO
            val skuDetailsArray = JSONArray()
            for (sku in skus) {
                val obj = JSONObject()
                obj.put("sku_id", sku.skuId)
                // Sums price times quantity. For example, SKUs at "100" x 2 and "50.5" x 1 give
                // 200 + 50.5 = 250.5.
                totalAmount += sku.skuAmount.toDouble().toBigDecimal() * sku.quantity.toBigDecimal()
                obj.put("amount_per_sku", sku.skuAmount)
                obj.put("quantity", sku.quantity)
                obj.put("offer_key", offerKeys)
                skuDetailsArray.put(obj)
            }
            val amount = payUPaymentParams.amount?.toDouble()?.toBigDecimal() ?: BigDecimal.ZERO
            // compareTo ignores scale, so 250.5 and 250.50 count as equal. If the SKU sum differs
            // from the payment amount, skuDetails stays null and the request carries no SKU data.
            // A null amount is compared as zero.
            if (totalAmount.compareTo(amount) == 0) {
                skuDetails = JSONObject()
                skuDetails.put("sku_details", skuDetailsArray)
            }
        }

        // skuDetails?.toString() passes null when there were no SKUs or the totals did not match.
        fetchOfferApiRequest
            .setSkuDetails(skuDetails?.toString())
            .setLoggedInPhoneNumber(paymentParams!!.getLoggedInPhoneNumber())
            .setConsented(InternalConfig.isUserConsentAvailableForPersonalisedOffers)

        // An applied coupon takes priority. With a coupon, only its key is enforced; otherwise the
        // merchant's enforcementOfferKeys, which may be null, are sent.
        val enforcementOfferKeys = if (offerKeys.isNotEmpty()) offerKeys else payUPaymentParams.enforcementOfferKeys
        fetchOfferApiRequest.setEnforcementOfferKeys(enforcementOfferKeys)
        val fetchOfferRequest = fetchOfferApiRequest.build()

        val v2ApiTask = V2ApiTask(paymentParams!!.getKey(), payuConfig)
        // The start time is read in onFetchOfferDetailsResponse to compute event_time, so it must
        // be set before the task starts.
        lastHashTime = System.currentTimeMillis()
        // The response arrives in onFetchOfferDetailsResponse, which this class implements from
        // FetchOfferDetailsListener.
        v2ApiTask.getOffers(fetchOfferRequest, this, this)
    }


    override fun onFetchOfferDetailsResponse(payuResponse: PayuResponse?) {
        // Elapsed milliseconds since execute() started the request.
        val executionTime = System.currentTimeMillis()-lastHashTime
        // Reset the no cost EMI and EMI offer bank lists
        InternalConfig.noCostEmi = ArrayList()
        InternalConfig.offerBankListEmi = ArrayList()

        // Kept so other code can read the raw response later; it is stored even when null.
        this.payuResponse = payuResponse

        // Offers attached to SKUs
        val discountedOffers = ArrayList<OfferInfo>()

        // Below is the list where we add offers which falls under CASHBACK and REWARD category
        val summaryOffers = ArrayList<OfferInfo>()

        /*
        * Offers are added only when they apply to all payment modes or one of their payment options passes the payment filters
        * */

        payuResponse?.getFetchofferDetails()?.isUserPersonalizedOffersAvailable()?.let {
            // The flag is copied only when the server sent it, so an absent value leaves the
            // earlier InternalConfig value in place.
            InternalConfig.isUserPersonalizedOffersAvailable = it
        }
        // Same rule as above: coupon availability changes only when the response includes it.
        payuResponse?.getFetchofferDetails()?.getCouponsAvailable()?.let {
            InternalConfig.isCouponsAvailable = it
        }

        // Instant offers
        val cashbackOffers = ArrayList<OfferInfo>()

        // First pass over the PayU offer list, keeping only INSTANT offers. Offer types other than
        // INSTANT, CASHBACK and REWARD are never added to any list.
        payuResponse?.getFetchofferDetails()?.getPayuOfferList()?.let {
            for (info in it) {
                if (info.getOfferType() == "INSTANT") {
                    buildOfferInfo(info, null, cashbackOffers)
                }
            }
        }

        // sku based offers - offers which has no sku object are payU based offers
        payuResponse?.getFetchofferDetails()?.getSkuOfferInfoList()?.let {
            for (skuOfferInfo in it) {
                // A SKU entry with no offer list is treated as empty instead of being skipped with
                // an error.
                val offersList = skuOfferInfo.getOfferInfoArrayList() ?: ArrayList<FetchOfferInfo>()
                val offerSku = skuOfferInfo.getSku()
                for (offerInfo in offersList) {
                    // Passing the SKU lets buildOfferInfo attach the SKU, with the merchant's name
                    // for it, to each offer.
                    buildOfferInfo(offerInfo, offerSku, discountedOffers)
                }
            }
        }

        // Cashback and reward offers
        payuResponse?.getFetchofferDetails()?.getPayuOfferList()?.let {
            // Second pass over the same PayU list. CASHBACK and REWARD offers go into
            // summaryOffers, separate from the instant ones.
            for (info in it) {
                if (info.getOfferType() == "CASHBACK" ||
                    info.getOfferType() == "REWARD") {
                    buildOfferInfo(info, null, summaryOffers)
                }
            }
        }

        // The request payload stored on payuConfig is logged as event_value.request.
        val data = payuConfig.data
        val analyticsJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(null,
            "CP_API: ${getHashName()}", "com.payu.checkoutpro", "PayUCheckoutProWrapper", "2.10.0")
        analyticsJson.put("event_time", executionTime)
        val eventValue = JSONObject()
        eventValue.put("request", data)
        analyticsJson.put("event_value", eventValue.toString())
        analyticsJson.put("event_type", EventType.Info)
        analyticsJson.put("status", EventStatus.Success)
        analyticsJson.put("event_severity", EventSeverity.Low)
        // The event is logged before the listener is called, and it is recorded as Success whether
        // or not any offers were found.
        AnalyticsUtils.addLogInLogListWithoutContext(analyticsJson)

        // When all three lists are empty, the listener receives null instead of an empty
        // FetchOfferDetails. Both branches follow the same order: clear inProgress, move the
        // pending listener out of the holder, store the response, invoke it, then clear the
        // listener so it fires only once. If offerDetailsResponse is null, no listener is called.
        if (discountedOffers.isEmpty() && cashbackOffers.isEmpty() && summaryOffers.isEmpty()) {
            ApiResponseHolder.offerDetailsResponse?.inProgress = false
            ApiResponseHolder.offerDetailsListener = ApiResponseHolder.offerDetailsResponse?.listener
            ApiResponseHolder.offerDetailsResponse?.response = null
            ApiResponseHolder.offerDetailsListener?.invoke(
                ApiResponseHolder.offerDetailsResponse?.response as FetchOfferDetails?
            )
            ApiResponseHolder.offerDetailsListener = null
        } else {
            // Argument order is instant offers, then SKU offers, then cashback and reward offers.
            val fetchOfferDetails =
                FetchOfferDetails(cashbackOffers, discountedOffers, summaryOffers)
            ApiResponseHolder.offerDetailsResponse?.inProgress = false
            ApiResponseHolder.offerDetailsListener = ApiResponseHolder.offerDetailsResponse?.listener
            ApiResponseHolder.offerDetailsResponse?.response = fetchOfferDetails
            ApiResponseHolder.offerDetailsListener?.invoke(
                ApiResponseHolder.offerDetailsResponse?.response as FetchOfferDetails?
            )
            ApiResponseHolder.offerDetailsListener = null
        }
    }

    /**
     * Joins payment codes with "|". For example, codes "A" and "B" give "A|B". A null or empty
     * list returns null, and an empty running value makes the next code start the string again.
     */
    fun joinPaymentCodes(offers: ArrayList<PaymentOptionOfferinfo>?): String? {
        var paymentCodes: String? = null
        val optionOfferinfos: List<PaymentOptionOfferinfo> = offers ?: emptyList()
        for (info in optionOfferinfos) {
            paymentCodes = if (paymentCodes.isNullOrEmpty()) {
                info.getPaymentCode()
            } else {
                paymentCodes + "|" + info.getPaymentCode()
            }
        }
        return paymentCodes
    }

    /**
     * Adds the converted offer to the given list and returns that same list. The callers here
     * ignore the return value and use the list they passed in.
     */
    fun buildOfferInfo(
        offerInfo: FetchOfferInfo, sku: Sku?,
        offers: ArrayList<OfferInfo>
    ): ArrayList<OfferInfo> {
        // Only offers with no category, a MYSTERY_OFFER category (any case), a SKU offer flag or a
        // no-cost EMI flag are processed. Any other offer leaves the list unchanged.
        if (offerInfo.getOfferCategory().isNullOrEmpty() ||
            offerInfo.getOfferCategory().equals("MYSTERY_OFFER", ignoreCase = true) ||
            offerInfo.isSkuOffer ||
            offerInfo.isNoCostEmi) {
            // Copies the discount fields into the base model; the result is null when the server
            // sent no discount details.
            val discountDetailsofOffers: DiscountDetailsofOffers? =
                offerInfo.getDiscountDetails()?.let {
                    DiscountDetailsofOffers(it.getDiscountPercentage(),
                        it.getMaxDiscount(), it.getDiscountType(),
                        it.getDiscount(), it.getDiscountedAmount())
                }

            // The card lists for credit and debit cards, both bank-based and network-based, are
            // each converted separately. convertPaymentOptions returns null for empty input, so
            // the isNullOrEmpty checks below treat empty and missing lists the same way.
            val ijcPaymentOptionOfferInfos =
                offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForCCCards()
            val ccBankOfferInfoCards = ijcPaymentOptionOfferInfos?.let {
                this.convertPaymentOptions(it)
            }
            val ccBankOfferInfoCards1 =
                offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForDCCards()
            val dcBankOfferInfoCards = ccBankOfferInfoCards1?.let {
                this.convertPaymentOptions(it)
            }
            // Null unless at least one of the credit or debit bank lists has entries.
            val ijcBankOfferInfoCards =
                if (ccBankOfferInfoCards.isNullOrEmpty() && dcBankOfferInfoCards.isNullOrEmpty())
                    null else
                    BankOfferInfoCards(ccBankOfferInfoCards, dcBankOfferInfoCards)

            val ccNetworkOfferInfoCards =
                offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForCCCards()
            val ijcPaymentOptionOfferInfos1 = ccNetworkOfferInfoCards?.let {
                this.convertPaymentOptions(it)
            }
            val dcNetworkOfferInfoCards =
                offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForDCCards()
            val ijcPaymentOptionOfferInfos2 =
                dcNetworkOfferInfoCards?.let { this.convertPaymentOptions(it) }
            // Built the same way as the bank group, but from the card network lists.
            val ijcNetworkOfferInfoCards =
                if (ijcPaymentOptionOfferInfos1.isNullOrEmpty() && ijcPaymentOptionOfferInfos2.isNullOrEmpty())
                    null else
                    NetworkOfferInfoCards(ijcPaymentOptionOfferInfos1, ijcPaymentOptionOfferInfos2)

            // Null only when both the bank group and the network group are null, so the OfferInfo
            // carries no empty card wrapper.
            val ijcCardsOfferInfo =
                if (ijcBankOfferInfoCards == null && ijcNetworkOfferInfoCards == null)
                    null else
                    CardsOfferInfo(ijcBankOfferInfoCards, ijcNetworkOfferInfoCards)

            val ccBankOfferInfoCards2 = offerInfo.getEmiOfferInfo()?.getEmiCCOffersArrayList()
            val dcBankOfferInfoCards1 = offerInfo.getEmiOfferInfo()?.getEmiDCOffersArrayList()
            val cardlessBankOfferInfoCards =
                offerInfo.getEmiOfferInfo()?.getEmiCardLessOffersArrayList()

            // Each EMI list (credit card, debit card, cardless) is converted by
            // CommonUtils.getOfferInfoList with this offer's no-cost EMI flag, and is null when
            // the source list is empty.
            val ccOffers =
                if (ccBankOfferInfoCards2.isNullOrEmpty())
                    null else
                    CommonUtils.getOfferInfoList(ccBankOfferInfoCards2, offerInfo.isNoCostEmi)
            val dcOffers =
                if (dcBankOfferInfoCards1.isNullOrEmpty())
                    null else
                    CommonUtils.getOfferInfoList(dcBankOfferInfoCards1, offerInfo.isNoCostEmi)
            val cardLessOffers =
                if (cardlessBankOfferInfoCards.isNullOrEmpty())
                    null else
                    CommonUtils.getOfferInfoList(cardlessBankOfferInfoCards, offerInfo.isNoCostEmi)
            // Null when none of the three EMI groups produced entries.
            val ijcEmiOfferInfo =
                if (ccOffers.isNullOrEmpty() && dcOffers.isNullOrEmpty() && cardLessOffers.isNullOrEmpty())
                    null else
                    EmiOfferInfo(ccOffers, dcOffers, cardLessOffers)

            val skus: List<SKU>? = payUPaymentParams.skuDetails?.skus
            // Copies the display name from the merchant's SKU with the same id onto the server SKU
            // object. This changes the passed sku in place.
            skus?.forEach {
                if (it.skuId.equals(sku?.getSkuId()))
                    sku!!.setName(it.skuName)
            }

            // Null for PayU offers that come without a SKU.
            val offerSku = sku?.let {
                SKU(it.getQuantity(), it.getSkuAmount(),
                    it.getSkuId(), it.getName())
            }
            // User details are copied only when the server sent them.
            val userDetails = offerInfo.getUserDetails()?.let {
                PayUUserDetail(
                    it.firstName,
                    it.phoneNo, it.email
                )
            }
            // The full model is built before the filter check, and it is discarded if the offer is
            // not showcased.
            val singleOfferInfo =
                OfferInfo(offerSku, offerInfo.getType(),
                    offerInfo.getOfferKey(), offerInfo.getTitle(), offerInfo.getDescription(),
                    offerInfo.getTnc(), offerInfo.getTncLink(), offerInfo.getMinTxnAmount(),
                    offerInfo.getMaxTxnAmount(), offerInfo.getOfferType(),
                    offerInfo.getValidFrom(), offerInfo.getValidTo(), offerInfo.isNoCostEmi,
                    offerInfo.isSkuOffer,
                    offerInfo.isAllPayModeOffer,
                    discountDetailsofOffers, convertPaymentOptions(offerInfo.getNbOfferList()),
                    convertPaymentOptions(offerInfo.getWalletOfferList()),
                    convertPaymentOptions(offerInfo.getUpiOfferList()),
                    convertPaymentOptions(offerInfo.getBnplOfferList()),
                    ijcCardsOfferInfo, ijcEmiOfferInfo,
                    convertPaymentOptions(offerInfo.getClwOfferInfoList()),
                    offerInfo.isToDisplay,
                    offerInfo.isUserVerificationRequired,
                    userDetails)

            // Keep the offer if it applies to all payment modes or one of its payment options passes the filters
            val showcase_offer = offerInfo.isAllPayModeOffer ||
                (!offerInfo.getNbOfferList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.NB, null, null, joinPaymentCodes(offerInfo.getNbOfferList()))) ||
                (!offerInfo.getBnplOfferList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.BNPL, null, null, joinPaymentCodes(offerInfo.getBnplOfferList()))) ||
                (!offerInfo.getWalletOfferList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.WALLET, null, null, joinPaymentCodes(offerInfo.getWalletOfferList()))) ||
                (!offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForCCCards().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.CARD, CardType.CC, null,
                        joinPaymentCodes(offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForCCCards()))) ||
                (!offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForCCCards().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.CARD, CardType.CC,
                        joinPaymentCodes(offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForCCCards()), null)) ||
                (!offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForDCCards().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.CARD, CardType.DC, null,
                        joinPaymentCodes(offerInfo.getCardsOfferInfo()?.getBankOfferInfoCards()?.getBanksListForDCCards()))) ||
                (!offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForDCCards().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.CARD, CardType.DC,
                        joinPaymentCodes(offerInfo.getCardsOfferInfo()?.getNetworkOfferInfoCards()?.getNetworkListForDCCards()), null)) ||
                (!offerInfo.getEmiOfferInfo()?.getEmiCCOffersArrayList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.EMI, CardType.CC, null, null)) ||
                (!offerInfo.getEmiOfferInfo()?.getEmiDCOffersArrayList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.EMI, CardType.DC, null, null)) ||
                (!offerInfo.getClwOfferInfoList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.CLOSED_LOOP_WALLET, null, null, joinPaymentCodes(offerInfo.getClwOfferInfoList()))) ||
                (!offerInfo.getUpiOfferList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.UPI_INTENT, null, null, joinPaymentCodes(offerInfo.getUpiOfferList()))) ||
                (!offerInfo.getUpiOfferList().isNullOrEmpty() &&
                    isOfferApplicable(this, PaymentType.UPI, null, null, joinPaymentCodes(offerInfo.getUpiOfferList())))

             // The checks short-circuit at the first one that passes, in this order: net banking,
             // BNPL, wallet, credit card bank, credit card network, debit card bank, debit card
             // network, EMI credit, EMI debit, closed-loop wallet, UPI intent, UPI. Bank codes are
             // sent as ibiboCode, network codes as cardScheme, and the EMI checks send only the
             // types. For example, net banking codes "A" and "B" are tested as payment_type NB
             // with enforce_ibiboCode "A|B".
             if (showcase_offer) {
                 offers.add(singleOfferInfo)
            }

        }
        // The same list that was passed in, possibly with one more offer.
        return offers
    }

    /**
     * Maps server payment options to base models, keeping title, payment code and option name and
     * setting the first field to null. It never returns an empty list: a null or empty input
     * returns null.
     */
    fun convertPaymentOptions(list: ArrayList<PaymentOptionOfferinfo>?): ArrayList<com.payu.base.models.PaymentOptionOfferinfo>? {
        if (list == null || list.isEmpty()) {
            return null
        }

        val convertedPaymentOptions = ArrayList<com.payu.base.models.PaymentOptionOfferinfo>()
        for (optionOfferinfo in list) {
            convertedPaymentOptions.add(
                com.payu.base.models.PaymentOptionOfferinfo(
                    null, optionOfferinfo.title,
                    optionOfferinfo.paymentCode, optionOfferinfo.paymentOptionName
                )
            )
        }
        return convertedPaymentOptions
    }

    companion object {
        /**
         * Builds a filter map with only the non-null values and lets
         * CommonUtils.matchesPaymentFilters decide. For example, CARD, CC, null, "X|Y" gives
         * {payment_type=CARD, card_type=CC, enforce_ibiboCode=X|Y}. The enum names are used as the
         * map values.
         */
        fun isOfferApplicable(offerDetailsModel: OfferDetailsModel,
            paymentType: PaymentType, cardType: CardType?,
            cardScheme: String?, ibiboCode: String?): Boolean {
            val paymentConfig: java.util.HashMap<String?, String?> = java.util.HashMap<String?, String?>()
            paymentConfig.put("payment_type", paymentType.name)
            if (cardType != null) {
                paymentConfig.put("card_type", cardType.name)
            }

            if (cardScheme != null) {
                paymentConfig.put("card_scheme", cardScheme)
            }

            if (ibiboCode != null) {
                paymentConfig.put("enforce_ibiboCode", ibiboCode)
            }

            val isOfferValid = CommonUtils.matchesPaymentFilters(paymentConfig)
            return isOfferValid
        }
    }
}
