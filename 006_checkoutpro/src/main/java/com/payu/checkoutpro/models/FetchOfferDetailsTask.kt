/*
 * Fetches the checkout's offers from the PayU API and turns the reply into the app's offer models.
 * prepareRequest builds a FetchOfferApiRequest from the payment params, an applied coupon key or
 * the merchant's enforcement keys, and optional SKU details, stamps requestStartTime and starts
 * V2ApiTask. onFetchOfferDetailsResponse runs the returned offers through addOffer into instant,
 * SKU and cashback/reward lists, logs an analytics event and hands the result to the listener
 * parked in ResponseCallbackHolder. addOffer keeps an offer only when isOfferAvailable matches one
 * of its pay modes against params stored in CheckoutUtils2. Both phases share the InternalConfig
 * fields, and prepareRequest must run first because it sets the start time the callback measures
 * from.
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
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventStatus
import com.payu.checkoutpro.utils.EventType
import com.payu.checkoutpro.utils.ResponseCallbackHolder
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
 * One instance serves one offer request. The constructor's PaymentParams goes to BaseHashApi and
 * is read back as paymentParams, while the PayUPaymentParams stays here for SKU details, the
 * amount and the enforcement keys.
 */
class FetchOfferDetailsTask(
    paymentParams: PaymentParams,
    private val payuPaymentParams: PayUPaymentParams,
) :
    BaseHashApi(payuPaymentParams,paymentParams), FetchOfferDetailsListener {
    override fun getHashName(): String = "get_all_offer_details"

    /**
     * The last raw reply, kept as received. It stays null until the callback runs and is internal
     * so module code can read it afterwards.
     */
    internal var response: PayuResponse? = null
    override fun prepareRequest() {
        // Holds at most one key, the applied coupon. The same list is written into every SKU entry
        // and replaces the merchant enforcement keys when it is non-empty.
        val offerKey = mutableListOf<String>()

        InternalConfig.appliedCouponOfferKey?.also {
            offerKey.add(it)
        }

        val fetchOfferRequestBuilder: FetchOfferApiRequest.Builder = FetchOfferApiRequest.Builder(
            paymentParams!!.amount.toDouble(), paymentParams!!.userToken
        )

        // Stays empty unless the SKU block below adds sku_details, and an empty object later
        // becomes a null SKU field on the request.
        val jsonResult = JSONObject()
        // A null SKU list, or an empty one, skips the whole block, so no SKU details are sent.
        payuPaymentParams.skuDetails?.skus?.let { skus ->
            if (skus.isNotEmpty()) {
                var totalSkuAmount = BigDecimal.ZERO
                val skuDetailsArray = JSONArray()
                // The index is ignored. Entries keep the merchant's order, and each one is built
                // even if the total check later discards the array.
                skus.forEachIndexed { _, sku ->
                    val eachSku = JSONObject()
                    eachSku.put("sku_id", sku.skuId)
                    // Example: SKUs of 2 × 150.0 and 1 × 200.0 give 500.0, so sku_details is sent
                    // only when the payment amount is also 500.0. A null amount is compared as
                    // 0.0. Decimal sums keep 3 × 0.1 equal to 0.3.
                    totalSkuAmount += sku.skuAmount.toDouble().toBigDecimal() * sku.quantity.toBigDecimal()
                    eachSku.put("amount_per_sku", sku.skuAmount)
                    eachSku.put("quantity", sku.quantity)
                    // Every entry carries the same offerKey list, which is empty when no coupon
                    // has been applied.
                    eachSku.put("offer_key", offerKey)
                    skuDetailsArray.put(eachSku)
                }
                // sku details are only sent when the sku total matches the payment amount
                if (totalSkuAmount.compareTo(payuPaymentParams.amount?.toDouble()?.toBigDecimal() ?: BigDecimal.ZERO) == 0) {
                    jsonResult.put("sku_details", skuDetailsArray)
                }
            }
        }

        // For example, with SKUs present but totals that do not match, jsonResult has no keys and
        // setSkuDetails receives null instead of "{}".
        val fetchOfferApiRequest: FetchOfferApiRequest = fetchOfferRequestBuilder.setSkuDetails(
            if (jsonResult.length() > 0) {
                jsonResult.toString()
            } else {
                null
            }
        ).setLoggedInPhoneNumber(paymentParams!!.loggedInPhoneNumber)
            .setConsented(InternalConfig.isUserConsentAvailableForPersonalisedOffers)
            .setEnforcementOfferKeys(
                if (offerKey.isEmpty()) payuPaymentParams.enforcementOfferKeys else offerKey
            ).build()
        // The merchant key from paymentParams and the payuConfig from the base class configure the
        // task. This object is passed in both callback positions of getOffers.
        val v2ApiTask = V2ApiTask(paymentParams!!.key, payuConfig)
        // Set right before the call so the callback's elapsed time covers only the API round trip.
        requestStartTime = System.currentTimeMillis()
        v2ApiTask.getOffers(fetchOfferApiRequest, this, this)
    }

    /**
     * Rebuilds all offer lists from scratch on each reply, so results from an earlier call are not
     * carried over. A null response yields three empty lists and a null delivered to the listener.
     */
    override fun onFetchOfferDetailsResponse(response: PayuResponse?) {
        // Elapsed milliseconds since the request started.
        val elapsedTime = System.currentTimeMillis() - requestStartTime
        // Both EMI lists in InternalConfig are replaced with new empty lists before any offer is
        // processed, so nothing left from an earlier response survives into this one.
        InternalConfig.noCostEmi = arrayListOf()
        InternalConfig.offerBankListEmi = arrayListOf()
        this.response = response
        val listCheckoutProInstantDiscount = arrayListOf<OfferInfo>()
        val listCheckoutProOfferInfo = arrayListOf<OfferInfo>()
        val listCheckoutProAllOffers = arrayListOf<OfferInfo>()

        // Overwritten only when the reply carries a value. A missing flag keeps whatever
        // InternalConfig already held.
        this.response?.fetchofferDetails?.isUserPersonalizedOffersAvailable?.let {
            InternalConfig.userPersonalizedOffersAvailable = it
        }

        // Same rule as above: a missing couponsAvailable leaves the earlier value in place.
        this.response?.fetchofferDetails?.couponsAvailable?.let {
            InternalConfig.couponsAvailable = it
        }

        // Offer types are compared case-sensitively. Offers in payuOfferList whose type is not
        // INSTANT, CASHBACK or REWARD reach none of the lists.
        this.response?.fetchofferDetails?.payuOfferList?.filter {
            it.offerType == "INSTANT"
        }?.forEach {
            addOffer(
                fetchOfferDetail = it,
                list = listCheckoutProInstantDiscount
            )
        }

        // SKU offers keep their Sku so addOffer can attach it, and a null offer list for a SKU is
        // treated as empty.
        this.response?.fetchofferDetails?.skuOfferInfoList?.forEach { singleSkuInfo ->
            val list: ArrayList<FetchOfferInfo> =
                singleSkuInfo.offerInfoArrayList ?: ArrayList()
            val sku = singleSkuInfo.sku
            list.forEach {
                addOffer(
                    fetchOfferDetail = it,
                    sku = sku,
                    list = listCheckoutProOfferInfo
                )
            }
        }

        // payuOfferList is filtered a second time, so a single reply can feed both the instant
        // list and this cashback/reward list.
        this.response?.fetchofferDetails?.payuOfferList?.filter {
            it.offerType == "CASHBACK" || it.offerType == "REWARD"
        }?.forEach {
            addOffer(
                fetchOfferDetail = it,
                list = listCheckoutProAllOffers
            )
        }

        // Logged with status Success whatever the reply held, including a null response or zero
        // offers.
        val eventJson = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            null,
            "CP_API: get_all_offer_details",
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "3.1.0"
        ).apply {

            put("event_time", elapsedTime)
            // event_value records the request data from payuConfig as a JSON string, not the
            // response.
            put("event_value", JSONObject().apply {
                put("request", payuConfig.data)
            }.toString())
            put("event_type", EventType.Info)
            put("status", EventStatus.Success)
            put("event_severity", EventSeverity.Low)
        }

        //add event directly to logList
        AnalyticsUtils.addLogInLogListWithoutContext(eventJson)

        // The non-short-circuit and evaluates all three checks. Only when every list is empty does
        // the listener get null instead of an empty FetchOfferDetails.
        if (listCheckoutProInstantDiscount.isEmpty().and(
                listCheckoutProOfferInfo.isEmpty()
            ).and(
                listCheckoutProAllOffers.isEmpty()
            )
        ) {
            // Order matters: the pending UPI entry is marked done and its listener moved into
            // primaryListener, then invoked with the stored response, then cleared so it cannot
            // fire twice. If upiResponse is null, nothing is invoked.
            ResponseCallbackHolder.upiResponse?.inProgress = false
            ResponseCallbackHolder.primaryListener = ResponseCallbackHolder.upiResponse?.listener
            ResponseCallbackHolder.upiResponse?.response = null
            ResponseCallbackHolder.primaryListener?.invoke(ResponseCallbackHolder.upiResponse?.response as FetchOfferDetails?)
            ResponseCallbackHolder.primaryListener = null
        } else {
            // The three lists keep the order in which offers arrived in the reply.
            val fetchOfferDetails = FetchOfferDetails(
                instantDiscountOfferInfo = listCheckoutProInstantDiscount,
                offerinfo = listCheckoutProOfferInfo,
                allOfferInfo = listCheckoutProAllOffers
            )
            // Same hand-off as the empty branch, except the stored response is the built
            // FetchOfferDetails.
            ResponseCallbackHolder.upiResponse?.inProgress = false
            ResponseCallbackHolder.primaryListener = ResponseCallbackHolder.upiResponse?.listener
            ResponseCallbackHolder.upiResponse?.response = fetchOfferDetails
            ResponseCallbackHolder.primaryListener?.invoke(ResponseCallbackHolder.upiResponse?.response as FetchOfferDetails?)
            ResponseCallbackHolder.primaryListener = null
        }

    }

    /**
     * Converts one raw offer and appends it to list if it passes two gates: a category gate at the
     * top and the pay-mode availability check at the end. An offer that fails either gate is
     * skipped without any signal.
     */
    private fun addOffer(
        fetchOfferDetail: FetchOfferInfo,
        list: ArrayList<OfferInfo>,
        sku: Sku? = null,
    ) {
        // Passes offers with no category, MYSTERY_OFFER in any letter case, SKU offers or no-cost
        // EMI offers. Offers with any other category are ignored entirely.
        if (fetchOfferDetail.offerCategory.isNullOrEmpty() || fetchOfferDetail.offerCategory.equals(
                "MYSTERY_OFFER", true
            ) || fetchOfferDetail.isSkuOffer || fetchOfferDetail.isNoCostEmi
        ) {

            // Copied field by field into the base model. A missing discount block stays null.
            val discountDetails =
                fetchOfferDetail.discountDetails?.let { offer ->
                    DiscountDetailsofOffers(
                        discountPercentage = offer.discountPercentage,
                        maxDiscount = offer.maxDiscount,
                        discountType = offer.discountType,
                        discount = offer.discount,
                        discountedAmount = offer.discountedAmount
                    )
                }

            // convertPaymentOptions returns null for both null and empty lists, so the checks
            // below treat an empty list the same as a missing one.
            val bankOffersForCCCards =
                fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForCCCards?.let {
                    convertPaymentOptions(
                        it
                    )
                }
            val bankOffersForDCCards =
                fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForDCCards?.let {
                    convertPaymentOptions(
                        it
                    )
                }

            val networkInfoCCCards =
                fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForCCCards?.let {
                    convertPaymentOptions(
                        it
                    )
                }

            val networkInfoDCCards =
                fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForDCCards?.let {
                    convertPaymentOptions(
                        it
                    )
                }

            // For example, CC banks present and DC banks empty give a BankOfferInfoCards with a
            // null DC list. When both are empty there is no wrapper at all.
            val bankOfferInfo = if (bankOffersForCCCards.isNullOrEmpty() && bankOffersForDCCards.isNullOrEmpty()) null else {
                BankOfferInfoCards(
                    banksListForCCCards = bankOffersForCCCards, banksListForDCCards = bankOffersForDCCards
                )
            }

            val networkInfoCards = if (networkInfoCCCards.isNullOrEmpty() && networkInfoDCCards.isNullOrEmpty()) null else {
                NetworkOfferInfoCards(networkListForCCCards = networkInfoCCCards, networkListForDCCards = networkInfoDCCards)
            }

            // CardsOfferInfo exists only if a bank or network wrapper exists, so consumers never
            // get an empty card shell.
            val cardsOfferInfo = if (bankOfferInfo == null && networkInfoCards == null) null else {
                CardsOfferInfo(bankOfferInfoCards = bankOfferInfo, networkOfferInfoCards = networkInfoCards)
            }

            val emiOffersForCCList = fetchOfferDetail.emiOfferInfo?.emiCCOffersArrayList
            val emiOffersForDCList = fetchOfferDetail.emiOfferInfo?.emiDCOffersArrayList
            val emiOffersForCardLessList = fetchOfferDetail.emiOfferInfo?.emiCardLessOffersArrayList

            // extractEmiOfferInfo is called only for non-empty lists and receives the offer's
            // no-cost EMI flag with each one.
            val emiOffersForCC = if (emiOffersForCCList.isNullOrEmpty()) null else {
                CheckoutUtils2.extractEmiOfferInfo(emiOffersForCCList,fetchOfferDetail.isNoCostEmi)
            }
            val emiOffersForDC = if (emiOffersForDCList.isNullOrEmpty()) null else {
                CheckoutUtils2.extractEmiOfferInfo(emiOffersForDCList,fetchOfferDetail.isNoCostEmi)
            }
            val emiOffersForCardLess = if (emiOffersForCardLessList.isNullOrEmpty()) null else {
                CheckoutUtils2.extractEmiOfferInfo(emiOffersForCardLessList,fetchOfferDetail.isNoCostEmi)
            }

            // The check runs on the extracted results, not the raw lists, so raw entries that
            // produce nothing also yield a null EmiOfferInfo.
            val emiOfferInfo = if (emiOffersForCC.isNullOrEmpty() && emiOffersForDC.isNullOrEmpty() && emiOffersForCardLess.isNullOrEmpty()) null else {
                EmiOfferInfo(
                    emiCCOffersArrayList = emiOffersForCC,
                    emiDCOffersArrayList = emiOffersForDC,
                    emiCardLessOffersArrayList = emiOffersForCardLess
                )
            }

            // The SKU's display name comes from the merchant's SKU with the same id. This mutates
            // the response's Sku object, and if several ids match, the last one wins.
            payuPaymentParams.skuDetails?.skus?.forEach {
                if (it.skuId == sku?.skuId)
                    sku!!.name = it.skuName
            }
            // Offers from payuOfferList have no SKU, so their OfferInfo carries a null sku.
            val skuValue = if (sku != null) SKU(
                quantity = sku.quantity,
                skuAmount = sku.skuAmount,
                skuId = sku.skuId,
                name = sku.name
            ) else null

            // Copies only the first name, phone and email. A missing user block stays null.
            val userDetails = if (fetchOfferDetail.userDetails != null) {
                fetchOfferDetail.userDetails?.let { eachUserDetails ->
                    PayUUserDetail(
                        firstName = eachUserDetails.firstName,
                        phoneNo = eachUserDetails.phoneNo,
                        email = eachUserDetails.email
                    )
                }
            } else {
                null
            }

            // The model is built before the availability check, so it is discarded when no pay
            // mode matches. Each pay-mode list is converted independently, and any empty list
            // becomes null.
            val offer = OfferInfo(
                sku = skuValue,
                type = fetchOfferDetail.type,
                offerKey = fetchOfferDetail.offerKey,
                title = fetchOfferDetail.title,
                description = fetchOfferDetail.description,
                tnc = fetchOfferDetail.tnc,
                tncLink = fetchOfferDetail.tncLink,
                minTxnAmount = fetchOfferDetail.minTxnAmount,
                maxTxnAmount = fetchOfferDetail.maxTxnAmount,
                offerType = fetchOfferDetail.offerType,
                validFrom = fetchOfferDetail.validFrom,
                validTo = fetchOfferDetail.validTo,
                isNoCostEmi = fetchOfferDetail.isNoCostEmi,
                isSkuOffer = fetchOfferDetail.isSkuOffer,
                isAllPayModeOffer = fetchOfferDetail.isAllPayModeOffer,
                discountDetailsofOffers = discountDetails,
                netBankingPaymentOptions = convertPaymentOptions(fetchOfferDetail.nbOfferList),
                walletOptions = convertPaymentOptions(fetchOfferDetail.walletOfferList),
                upiOptions = convertPaymentOptions(fetchOfferDetail.upiOfferList),
                bnplOptions = convertPaymentOptions(fetchOfferDetail.bnplOfferList),
                cardsOfferInfo = cardsOfferInfo,
                emiOfferInfo = emiOfferInfo,
                clwOptions = convertPaymentOptions(fetchOfferDetail.clwOfferInfoList),
                isToDisplay = fetchOfferDetail.isToDisplay,
                isUserVerificationRequired = fetchOfferDetail.isUserVerificationRequired,
                userDetail = userDetails
            )
            // the offer is listed only if it applies to every pay mode or to at least one available pay mode
            val addToList = fetchOfferDetail.isAllPayModeOffer || (
                    fetchOfferDetail.nbOfferList.isNullOrEmpty().not() && isOfferAvailable(
                        paymentType = PaymentType.NB,
                        cardType = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.nbOfferList),
                        cardScheme = null
                    )
                    ) || (
                    fetchOfferDetail.bnplOfferList.isNullOrEmpty().not() && isOfferAvailable(
                        paymentType = PaymentType.BNPL,
                        cardType = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.bnplOfferList),
                        cardScheme = null
                    )
                    ) || (
                    fetchOfferDetail.walletOfferList.isNullOrEmpty().not() && isOfferAvailable(
                        paymentType = PaymentType.WALLET,
                        cardType = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.walletOfferList),
                        cardScheme = null
                    )
                    ) || (
                    fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForCCCards.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.CARD,
                        cardType = CardType.CC,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForCCCards),
                        cardScheme = null
                    )
                    ) || (
                    fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForCCCards.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.CARD,
                        cardType = CardType.CC,
                        cardScheme = joinPaymentCodes(fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForCCCards),
                        enforceIbiboCard = null
                    )
                    ) || (
                    fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForDCCards.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.CARD,
                        cardType = CardType.DC,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.cardsOfferInfo?.bankOfferInfoCards?.banksListForDCCards),
                        cardScheme = null
                    )
                    ) || (
                    fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForDCCards.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.CARD,
                        cardType = CardType.DC,
                        cardScheme = joinPaymentCodes(fetchOfferDetail.cardsOfferInfo?.networkOfferInfoCards?.networkListForDCCards),
                        enforceIbiboCard = null
                    )
                    ) || (
                    fetchOfferDetail.emiOfferInfo?.emiCCOffersArrayList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.EMI,
                        cardType = CardType.CC,
                        cardScheme = null,
                        enforceIbiboCard = null
                    )
                    ) || (
                    fetchOfferDetail.emiOfferInfo?.emiDCOffersArrayList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.EMI,
                        cardType = CardType.DC,
                        cardScheme = null,
                        enforceIbiboCard = null
                    )
                    ) || (
                    fetchOfferDetail.emiOfferInfo?.emiCardLessOffersArrayList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.EMI,
                        cardType = null,
                        cardScheme = null,
                        enforceIbiboCard = null
                    )
                    ) || (
                    fetchOfferDetail.clwOfferInfoList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.CLOSED_LOOP_WALLET,
                        cardType = null,
                        cardScheme = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.clwOfferInfoList)
                    )
                    ) || (
                    fetchOfferDetail.upiOfferList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.UPI_INTENT,
                        cardType = null,
                        cardScheme = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.upiOfferList)
                    )
                    ) || (
                    fetchOfferDetail.upiOfferList.isNullOrEmpty()
                        .not() && isOfferAvailable(
                        paymentType = PaymentType.UPI,
                        cardType = null,
                        cardScheme = null,
                        enforceIbiboCard = joinPaymentCodes(fetchOfferDetail.upiOfferList)
                    )
                    )
            // The checks stop at the first pay mode that matches. Card bank lists go in as
            // enforce_ibiboCode and network lists as card_scheme. EMI checks send only the pay
            // mode and card type, and UPI codes are tried under both UPI_INTENT and UPI.
            if (addToList) {
                list.add(offer)
            }
        }
    }

    /**
     * Builds a map with payment_type and adds card_type, card_scheme and enforce_ibiboCode only
     * when given. For example, CARD with DC and scheme "A|B" becomes three entries. The answer is
     * whatever CheckoutUtils2.matchesStoredParams returns for that map.
     */
    private fun isOfferAvailable(
        paymentType: PaymentType,
        cardType: CardType?,
        cardScheme: String?,
        enforceIbiboCard: String?,
    ): Boolean {
        val params: HashMap<String, String> = hashMapOf()
        params["payment_type"] = paymentType.name
        cardType?.let {
            params["card_type"] = it.name
        }
        cardScheme?.let {
            params["card_scheme"] = it
        }
        enforceIbiboCard?.let {
            params["enforce_ibiboCode"] = it
        }
        return CheckoutUtils2.matchesStoredParams(params)
    }

    /**
     * Stateless helpers that need no instance data, kept private to this task.
     */
    private companion object {

        /**
         * Maps the library's PaymentOptionOfferinfo to the base model with bankName always null. A
         * null or empty input gives null, not an empty list.
         */
        private fun convertPaymentOptions(list: ArrayList<PaymentOptionOfferinfo>?) =
            if (list.isNullOrEmpty()) null else ArrayList<com.payu.base.models.PaymentOptionOfferinfo>().apply {
                list.forEach {
                    add(
                        com.payu.base.models.PaymentOptionOfferinfo(
                            bankName = null,
                            title = it.title,
                            paymentCode = it.paymentCode,
                            paymentOptionName = it.paymentOptionName
                        )
                    )
                }
            }

        // joins the payment codes with "|"
        private fun joinPaymentCodes(list: ArrayList<PaymentOptionOfferinfo>?): String? {
            // For example, codes A, B and C become "A|B|C" and a single code stays "A". A null or
            // empty list returns null, so isOfferAvailable then leaves that key out.
            var codes: String? = null
            list.orEmpty().forEach {
                codes = codes.orEmpty() + if (codes.isNullOrEmpty().not()) "|${it.paymentCode}" else it.paymentCode
            }
            return codes
        }
    }

}
