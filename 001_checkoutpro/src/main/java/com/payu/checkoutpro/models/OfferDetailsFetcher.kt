/*
 * Fetches every offer for the payment's amount and user token, converts each into the checkout
 * OfferInfo model, and publishes the list in InternalConfig.payuOfferArrayList before notifying an
 * OnFetchOffersDetailsListener. callApi builds the request and passes this object twice to
 * V2ApiTask.getOffers, since it implements both FetchOfferDetailsListener and
 * HashGenerationListener. Signing happens in two steps. First, generateSignature stores the
 * HashCompletionListener and gives the signing string to a PaymentHashFactory via CardBinUtils.
 * Later, onHashGenerated forwards a map with a non-empty "get_all_offer_details" entry to that
 * stored listener. If onHashGenerated runs before generateSignature, the listener is null and the
 * map is ignored.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import com.payu.base.listeners.OnFetchOffersDetailsListener
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.EMiOptionInOffers
import com.payu.base.models.InternalConfig
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.factory.PaymentHashFactory
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.india.Interfaces.FetchOfferDetailsListener
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Model.EMIOptionInOffers
import com.payu.india.Model.FetchOfferApiRequest
import com.payu.india.Model.FetchOfferInfo
import com.payu.india.Model.FetchofferDetails
import com.payu.india.Model.PaymentOptionOfferinfo
import com.payu.india.Model.PayuResponse
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams

internal class OfferDetailsFetcher(
    payuBizparams: PaymentParams,
    private val payUPaymentParams: PayUPaymentParams,
    listener: Any,
) : AbstractApiTask(payUPaymentParams, payuBizparams, listener), FetchOfferDetailsListener, HashGenerationListener {

    /**
     * The cast is checked at construction, so a listener of the wrong type fails when this object
     * is built.
     */
    private val offersListener: OnFetchOffersDetailsListener = listener as OnFetchOffersDetailsListener
    /**
     * Set only by generateSignature; onHashGenerated reads it and does nothing while it is null.
     */
    private var hashListener : HashCompletionListener? = null

    /**
     * Returns the same key that onHashGenerated checks in the hash map.
     */
    override fun getEventName(): String {
        return "get_all_offer_details"
    }

    override fun onHashGenerated(hashMap: HashMap<String, String?>) {
        val listener = this.hashListener
        // The listener is copied into a local first, so the null check and the call use the same
        // reference.
        if (!TextUtils.isEmpty(hashMap["get_all_offer_details"]) && listener != null) {
            listener.onSignatureGenerated(hashMap)
        }
    }

    /**
     * The request carries only the amount, as a Double, and the user token; the key and config go
     * to V2ApiTask.
     */
    override fun callApi() {
        val fetchOfferApiRequest: FetchOfferApiRequest =
            FetchOfferApiRequest.Builder().setAmount(paymentParams.amount.toDouble())
                .setUserToken(paymentParams.userToken).build()
        val v2ApiTask = V2ApiTask(
            paymentParams.key,
            config
        )
        v2ApiTask.getOffers(fetchOfferApiRequest, this, this)
    }

    /**
     * The offer listener is called on every path. A null response, null details or null offer list
     * leaves offerInfoList empty, and that empty list still replaces
     * InternalConfig.payuOfferArrayList.
     */
    override fun onFetchOfferDetailsResponse(payuResponse: PayuResponse?) {
        val offerInfoList: ArrayList<OfferInfo> = ArrayList()
        val fetchofferDetails: FetchofferDetails? = payuResponse?.fetchofferDetails
        val fetchOfferInfoList: ArrayList<FetchOfferInfo>? = fetchofferDetails?.payuOfferList
        if ((payuResponse != null) && (fetchofferDetails != null) && (fetchOfferInfoList != null)) {
            // Converts each SDK offer into the checkout offer model
            for (offerInfo: FetchOfferInfo in fetchOfferInfoList) {
                // These locals are declared inside the loop, so every offer starts with fresh
                // lists and none carry over from the previous offer.
                val bankListForCards: ArrayList<com.payu.base.models.PaymentOptionOfferinfo>?
                val discountDetails: DiscountDetailsofOffers?
                val paymentOptionOfferinfolist: ArrayList<com.payu.base.models.PaymentOptionOfferinfo>?
                var offerInfoArrayList: ArrayList<com.payu.base.models.PaymentOptionOfferinfo>? = null
                // cardsOfferInfo is never assigned, so it is only the null fallback for
                // bankListForCards.
                var cardsOfferInfo: ArrayList<com.payu.base.models.PaymentOptionOfferinfo>? = null
                var walletsOfferInfo: ArrayList<com.payu.base.models.PaymentOptionOfferinfo>? = null
                var emiOffersInfo: ArrayList<EMiOptionInOffers>? = null
                // The discount is copied field by field into DiscountDetailsofOffers. An offer
                // without discount details gets null.
                if (offerInfo.discountDetails != null) {

                    discountDetails = DiscountDetailsofOffers(discountPercentage = offerInfo.discountDetails.discountPercentage,
                        maxDiscount = offerInfo.discountDetails.maxDiscount,
                        discountType = offerInfo.discountDetails.discountType,
                        discount = offerInfo.discountDetails.discount,
                        discountedAmount = offerInfo.discountDetails.discountedAmount)
                } else discountDetails = null

                // A null or empty option list leaves offerInfoArrayList null, not empty. Options
                // [card, emi, null] yield a one-item list holding only the card entry, because
                // null and "emi" entries are skipped and the check is case-sensitive.
                if ((offerInfo.paymentOptionOfferinfolist != null) && offerInfo.paymentOptionOfferinfolist.isNotEmpty()) {
                    offerInfoArrayList = ArrayList()
                    for (paymentOptionOfferinfo: PaymentOptionOfferinfo? in offerInfo.paymentOptionOfferinfolist) {
                        // EMI offers are collected separately below
                        if (paymentOptionOfferinfo != null && !paymentOptionOfferinfo.getPaymentOptionName().equals("emi")) {
                            offerInfoArrayList.add(
                                com.payu.base.models.PaymentOptionOfferinfo(
                                    title = paymentOptionOfferinfo.getTitle(),
                                    paymentCode = paymentOptionOfferinfo.getPaymentCode(),
                                    paymentOptionName = paymentOptionOfferinfo.getPaymentOptionName()
                                )
                            )
                        }
                    }
                }

                // A null or empty bank list makes bankListForCards null through cardsOfferInfo.
                // Otherwise, each bank entry is copied with its title, code and option name.
                if ((offerInfo.banksListForCards != null) && offerInfo.banksListForCards.isNotEmpty()) {
                    bankListForCards = ArrayList()
                    val bankList = offerInfo.banksListForCards
                    if (bankList != null && bankList.isNotEmpty()) {
                        for (cardOptionOfferinfo: PaymentOptionOfferinfo in bankList) {
                            bankListForCards.add(
                                    com.payu.base.models.PaymentOptionOfferinfo(
                                        title = cardOptionOfferinfo.getTitle(),
                                        paymentCode = cardOptionOfferinfo.getPaymentCode(),
                                        paymentOptionName = cardOptionOfferinfo.getPaymentOptionName()
                                    )
                            )
                        }
                    }
                } else bankListForCards = cardsOfferInfo

                // The card network list is copied into walletsOfferInfo, which becomes the
                // OfferInfo's walletsOfferInfo. A null or empty list leaves it null.
                if ((offerInfo.networkListForCards != null) && offerInfo.networkListForCards.isNotEmpty()) {
                    val emiOptionInOffersArrayList = ArrayList<com.payu.base.models.PaymentOptionOfferinfo>()
                    walletsOfferInfo = emiOptionInOffersArrayList
                    val networkList = offerInfo.networkListForCards
                    if (networkList != null && networkList.isNotEmpty()) {
                        for (emiOptionInfo: PaymentOptionOfferinfo in networkList) {
                            emiOptionInOffersArrayList.add(com.payu.base.models.PaymentOptionOfferinfo(
                                    title = emiOptionInfo.getTitle(),
                                    paymentCode = emiOptionInfo.getPaymentCode(),
                                    paymentOptionName = emiOptionInfo.getPaymentOptionName()
                                )
                            )
                        }
                    }
                }

                // Each EMI group becomes one EMiOptionInOffers holding its bank code, EMI type and
                // its own copied options. A null or empty EMI list leaves emiOffersInfo null.
                if ((offerInfo.geteMiOptionInOffersArrayList() != null) && offerInfo.geteMiOptionInOffersArrayList().isNotEmpty()) {
                    val eMIOptionInOffersArrayList =
                        ArrayList<EMiOptionInOffers>()
                    // One list is reused for all groups of this offer: filled per group, copied,
                    // then cleared.
                    paymentOptionOfferinfolist = ArrayList()
                    offerInfo.geteMiOptionInOffersArrayList()?.let {
                        for (eMiOptionInOffers: EMIOptionInOffers in it) {
                            for (emiInfo: PaymentOptionOfferinfo in eMiOptionInOffers.paymentOptionOfferinfoArrayList) {
                                paymentOptionOfferinfolist.add(com.payu.base.models.PaymentOptionOfferinfo(
                                        title = emiInfo.getTitle(),
                                        paymentCode = emiInfo.getPaymentCode(),
                                        paymentOptionName = emiInfo.getPaymentOptionName()
                                    )
                                )
                            }
                            // ArrayList(...) takes a copy before the clear below. Without it,
                            // every group would share one list that ends empty. For example,
                            // groups with 2 and 3 options would both show 0.
                            eMIOptionInOffersArrayList.add(EMiOptionInOffers(
                                    offerInfo = ArrayList(paymentOptionOfferinfolist),
                                    bankCode = eMiOptionInOffers.bankCode,
                                    emiType = eMiOptionInOffers.emiType
                                )
                            )
                            // Clearing resets the shared list, so the next group's options do not
                            // include this group's options.
                            paymentOptionOfferinfolist.clear()
                        }
                    }
                    emiOffersInfo = eMIOptionInOffersArrayList
                }
                // One OfferInfo is added per SDK offer, in response order. Fields missing from the
                // source pass through as null, as set above.
                offerInfoList.add(
                    OfferInfo(
                        type = offerInfo.type,
                        offerKey = offerInfo.offerKey,
                        offerTitle = offerInfo.title,
                        offerDescription = offerInfo.description,
                        offerTnc = offerInfo.tnc,
                        offerTncLink = offerInfo.tncLink,
                        minTransactionAmount= offerInfo.minTxnAmount,
                        maxTransactionAmount = offerInfo.maxTxnAmount,
                        offerType = offerInfo.offerType,
                        validFrom = offerInfo.validFrom,
                        validTo = offerInfo.validTo,
                        isNoCostEmi = offerInfo.isNoCostEmi,
                        discountDetailsofOffers = discountDetails,
                        offerInfoArrayList = offerInfoArrayList ,
                        cardsOfferInfo = bankListForCards,
                        walletsOfferInfo = walletsOfferInfo,
                        emiOffersInfo = emiOffersInfo
                    )
                )
            }
        }
        // The list is stored before the callback, so the listener can read the new offers from
        // InternalConfig when notified.
        InternalConfig.payuOfferArrayList = offerInfoList
        offersListener.onFetchOffersDetailsResponse()
    }

    /**
     * The listener is stored even when the map has no "signing_string" entry. In that case no hash
     * factory is set.
     */
    override fun generateSignature(hashMap: HashMap<String, String>, listener: HashCompletionListener?){
        this.hashListener = listener

        hashMap["signing_string"]?.let {
            CardBinUtils.setPaymentHashFactory(PaymentHashFactory(paymentParams =
            payUPaymentParams).apply { setHashValue(it) })
        }
    }
}
