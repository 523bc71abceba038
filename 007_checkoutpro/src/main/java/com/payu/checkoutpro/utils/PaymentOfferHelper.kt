/*
 * Maps fee and offer responses onto the checkout's own models, mostly by writing into objects it
 * is given or that PaymentOptionsManager holds. Fee combinations keyed by payment type and mode
 * are copied into ConvenienceFeeCharges and attached to matching options in
 * PaymentOptionsManager.optionsByType. Card BIN data is built into a CardBinInfo, with tax, EMI,
 * payment-filter and fee data, and stored on the given BinBaseDetails. Validated plain and SKU
 * offers are flattened into one keyed map inside a SelectedOfferInfo, and the payment params'
 * offerKey is rewritten to list them. Option lookups find nothing unless PaymentOptionsManager has
 * been filled first.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import com.payu.base.models.BinBaseDetails
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardType
import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.FeeCombinations
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUUserDetail
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.base.models.SelectedOfferInfo
import com.payu.checkoutpro.R
import com.payu.india.Model.CardInformation
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations
import com.payu.india.Model.validateOffer.ValidateOfferDetails
import com.payu.paymentparamhelper.PaymentParams
import java.util.HashMap
import java.util.Locale

object PaymentOfferHelper {

    /**
     * Keys must look like "<PaymentType name>_<mode>". A key that does not split into exactly two
     * parts is skipped. Returns the charges of each entry whose key names a payment type, by that
     * key.
     */
    fun applyConvFeeCombinations(map: HashMap<String, FetchConvFeeCombinations>): HashMap<String, List<ConvenienceFeeCharges>> {
        val feeCharges = HashMap<String, List<ConvenienceFeeCharges>>()
        map.forEach { (key, value) ->
            val keyPair = key.split("_")
            if (keyPair.size == 2) {
                val paymentType = keyPair[0]
                val paymentMode = keyPair[1]
                // A name outside PaymentType skips the entry.
                val filter = PaymentType.values().firstOrNull { it.name == paymentType } ?: return@forEach
                // The mode is upper-cased with Locale.ROOT before lookup, so "cc" and "CC" reach
                // the same option; a missing entry, or one that is not a PaymentOption, leaves
                // option null.
                val filterOptions = PaymentOptionsManager.optionsByType[filter].orEmpty()
                val option = filterOptions[paymentMode.uppercase(Locale.ROOT)] as? PaymentOption

                val chargeList = mutableListOf<ConvenienceFeeCharges>()
                // A null charge list still yields an empty list under the key.
                value.convFeeCharges?.forEach { charge ->
                    chargeList.add(
                        ConvenienceFeeCharges(charge.chargeUuid, charge.chargeName, charge.baseFee, charge.taxAmount, charge.ruleId)
                    )
                }
                // The charges are returned for the key even when no option was found to attach
                // them to.
                feeCharges[key] = chargeList
                val feeCombinations = FeeCombinations(
                    combinationId = value.combinationUUID,
                    requestUuid = value.requestUuid,
                    convenienceFeeCharges = chargeList
                )
                option?.feeCombinations = feeCombinations
                // UPI_INTENT options also hand the same FeeCombinations instance to every app in
                // their optionList.
                if(option?.paymentType == PaymentType.UPI_INTENT){
                    option.optionList?.forEach { app -> app.feeCombinations = feeCombinations }
                }
            }
        }
        return feeCharges
    }

    /**
     * Builds a CardBinInfo from the BIN lookup and stores it on info, then sets
     * info.feeCombinations from the fee map; nothing is returned.
     */
    fun populateCardBinDetails(context: Context?, payUPaymentParams: PayUPaymentParams,cardInformation :CardInformation,map: HashMap<String, FetchConvFeeCombinations>?,info :BinBaseDetails){
        val cardBinDetails = CardBinInfo()
        cardBinDetails.isDomestic = cardInformation.isDomestic?:false
        cardBinDetails.cardScheme = CommonUtils.instance.toCardScheme(cardInformation.cardType?:"")
        cardBinDetails.cardType = CommonUtils.instance.toCardType(cardInformation.cardCategory?:"")
        cardBinDetails.issuingBank = cardInformation.issuingBank
        // Bin-level cards add the convenience fee and GST, with unparseable strings counting as
        // 0.0, so "10" and "1.8" give 11.8. Otherwise CommonUtils derives the charge from the card
        // details set so far and the shared payuResponse, so scheme and type must be set before
        // this line.
        cardBinDetails.additionalCharge = if (cardInformation.isBinLevel){
            (cardInformation.convenienceFee?.toDoubleOrNull()?:0.0) + (cardInformation.gst?.toDoubleOrNull()?:0.0)
        } else{
            CommonUtils.instance.getCardAdditionalCharge(cardBinDetails, PaymentOptionsManager.payuResponse)
        }
        if (cardInformation.isBinLevel){
            cardBinDetails.gstFlatValue = cardInformation.gst?.toDoubleOrNull()?:0.0
        }
        // Credit cards take ccTaxValue and any other known type takes dcTaxValue; an unknown card
        // type or no payuResponse gives 0.0, while a missing tax specification gives null.
        cardBinDetails.gstPercentageValue = if(cardBinDetails.cardType!=null&&PaymentOptionsManager.payuResponse!=null){
            if (cardBinDetails.cardType == CardType.CC) {
                PaymentOptionsManager.payuResponse?.taxSpecification?.ccTaxValue?.toDouble()
            } else {
                PaymentOptionsManager.payuResponse?.taxSpecification?.dcTaxValue?.toDouble()
            }
        }else{
            0.0
        }
        cardBinDetails.isSiSupported = cardInformation.isSiSupported?:false
        // With SI params present, bankDown is set only for SI-capable cards; without SI params it
        // is set for every card.
        if (payUPaymentParams.payUSIParams != null) {
            if (cardBinDetails.isSiSupported) {
                cardBinDetails.bankDown = CommonUtils.instance.isInAllowedList(cardBinDetails.issuingBank?:"")
            }
        }
        else {
            cardBinDetails.bankDown = CommonUtils.instance.isInAllowedList(cardBinDetails.issuingBank?:"")
        }
        // cardCategory receives the raw cardType string, the same text that was mapped into
        // cardScheme above.
        cardBinDetails.cardCategory = cardInformation.cardType
        val filterDetails = hashMapOf<String,String?>()
        filterDetails["payment_type"] = PaymentType.CARD.name
        filterDetails["card_type"] = cardBinDetails.cardType?.name
        filterDetails["card_scheme"] = cardBinDetails.cardScheme?.name
        // Only a card of known type is checked against the payment filters; a failed match sets
        // the not-allowed message, which stays null when context is null.
        if(cardBinDetails.cardType!=null &&!CommonUtils.instance.matchesPaymentFilters(filterDetails)){
            cardBinDetails.message = context?.getString(R.string.payu_payment_mode_is_not_allowed)
        }
        // EMI applies only to credit cards: keep CC-type EMI groups, flatten their optionList, and
        // take the first option whose bankShortName equals the issuing bank. The result is null
        // when there are no EMI options, the card is not CC, or no bank matches.
        cardBinDetails.emiOption = PaymentOptionsManager.emiOptions?.takeIf { it.isNotEmpty() && cardBinDetails.cardType == CardType.CC }
            ?.filter { (it as? EMIOption)?.emiType == EmiType.CC }
            ?.flatMap { (it as? PaymentOption)?.optionList.orEmpty() }
            ?.firstOrNull { (it as? EMIOption)?.bankShortName != null && (it as EMIOption).bankShortName == cardBinDetails.issuingBank } as? EMIOption
        cardBinDetails.bankCode = cardInformation.bankCode
        info.cardBinInfo = cardBinDetails
        val chargeList = mutableListOf<ConvenienceFeeCharges>()
        // The first value of the map is used for the whole card, and HashMap order leaves it
        // unspecified which value that is when the map has several.
        val allFeeCombinations = if (!map.isNullOrEmpty()) {
            val fetchCb = map.values.firstOrNull()
            fetchCb?.convFeeCharges?.forEach { charge ->
                chargeList.add(
                    ConvenienceFeeCharges(charge.chargeUuid, charge.chargeName, charge.baseFee, charge.taxAmount, charge.ruleId)
                )
            }
            FeeCombinations(
                combinationId = fetchCb?.combinationUUID.toString(),
                requestUuid = fetchCb?.requestUuid.toString(),
                convenienceFeeCharges = chargeList
            )
        } else {
            null
        }
        info.feeCombinations = allFeeCombinations


        // An entry keyed by the card's bank code, when present, replaces the combinations taken
        // from the first map value; with no bank code or no such entry, info keeps those.
        val bankCode = cardBinDetails.bankCode
        val chargeListBankCodes = mutableListOf<ConvenienceFeeCharges>()

        // Check if the map is valid and fetch the FetchConvFeeCombinations for the bankCode
        val binCombinations: FetchConvFeeCombinations? = bankCode?.let { map?.get(it) }

        // If valid, create the FeeCombinations object
        val binLevelFeeCombinations = if (map != null && binCombinations != null) {
            // Populate the chargeListBankCodes
            binCombinations.convFeeCharges?.forEach { charge ->
                chargeListBankCodes.add(
                    ConvenienceFeeCharges(
                        chargeUuid = charge.chargeUuid,
                        chargeName = charge.chargeName,
                        baseFee = charge.baseFee,
                        taxAmount = charge.taxAmount,
                        ruleId = charge.ruleId
                    )
                )
            }

            // Create the FeeCombinations object for the bank code
            FeeCombinations(
                combinationId = binCombinations.combinationUUID,
                requestUuid = binCombinations.requestUuid,
                convenienceFeeCharges = chargeListBankCodes
            )
        } else {
            null
        }
        if (binLevelFeeCombinations != null) {
            info.feeCombinations = binLevelFeeCombinations
        }
    }

    /**
     * Turns the offer validation response into a SelectedOfferInfo and, when at least one offer is
     * valid, rewrites paymentParams.offerKey as a side effect.
     */
    fun getSelectedOfferInfo(validateOfferDetails: ValidateOfferDetails?, payUPaymentParams: PayUPaymentParams, paymentParams: PaymentParams): SelectedOfferInfo {
        var offerList:HashMap <String,OfferInfo>
        var isNoCostEmi = false
        var isSkuAutoApply = false
        // A null response skips to the fallback at the end: the amount is parsed from
        // payUPaymentParams.amount (null when unparseable) and the offer is marked invalid.
        return validateOfferDetails?.run {
            offerList = hashMapOf()
            // Only offers flagged valid are kept; null entries drop out because a null isValid
            // never equals true.
            val validOffers = this.validateOfferInfo?.filter { it?.isValid == true }?: emptyList()
            if (!validOffers.isNullOrEmpty()) {
                for (validOffer in validOffers) {
                    val discountDetails = DiscountDetailsofOffers(
                        offerPercentage = validOffer.offerPercentage,
                        type = null, discountType = validOffer.discountDetails?.discountType,
                        discount = validOffer.discountDetails?.discount, discountedAmount = validOffer.discountDetails?.discountedAmount
                    )
                    // User details are copied only when the offer carries them, otherwise null.
                    val userDetails = with(validOffer.userDetails) {
                        if (this != null) PayUUserDetail(firstName, phoneNo, email) else null
                    }
                    val validOfferInfo = OfferInfo(skuDetail = null, type = validOffer.type, offerKey = validOffer.offerKey, title = validOffer.title, description = validOffer.description,
                        tnc = validOffer.tnc, tncLink = validOffer.tncLink, minTxnAmount = validOffer.minTxnAmount, maxTxnAmount = validOffer.maxTxnAmount,
                        offerType = validOffer.offerType, validFrom = validOffer.validFrom, validTo = validOffer.validTo, isNoCostEmi = validOffer.isNoCostEmi,
                        isSkuOffer = validOffer.isSkuOffer, isAllPaymentMethodsAvailable = validOffer.isAllPaymentMethodsAvailable, discountDetails = discountDetails, null, null, null,
                        null, null, null, null, isToDisplay = validOffer.isToDisplay,
                        isUserVerificationRequired = validOffer.isUserVerificationRequired, userDetails = userDetails
                    )
                    // isNoCostEmi latches to true once any offer has it; a later offer without it
                    // never resets it.
                    if (validOffer.isNoCostEmi) {
                        isNoCostEmi = validOffer.isNoCostEmi
                    }
                    // Plain offers are keyed by offerKey alone, so a repeated key keeps the last
                    // offer.
                    offerList[validOffer.offerKey] = validOfferInfo
                }
            }
            val validSkuOffers = this.skuOfferDetailsList
            if (!validSkuOffers.isNullOrEmpty()) {
                for (validSkuOffer in validSkuOffers) {
                    if (validSkuOffer?.isValid == true) {
                        val sku = validSkuOffer.sku
                        // When ids match, the SKU name in the response object is overwritten with
                        // the name from the merchant's own SKU list.
                        payUPaymentParams.skuDetails?.skus?.forEach { skuDetail ->
                            if (sku.skuId == skuDetail.skuId) sku.name = skuDetail.skuName
                        }
                        // Each valid SKU overwrites isSkuAutoApply, so the last one decides unless
                        // the response-level flag forces true further on.
                        isSkuAutoApply = sku.isAutoApplyOffer
                        val skuDetails = SKU(sku.quantity, sku.skuAmount, sku.skuId, sku.name, isAutoApplyOffer = sku.isAutoApplyOffer)
                        for (skuOffer in validSkuOffer.validateOfferInfoList) {
                            val discountDetails = DiscountDetailsofOffers(
                                offerPercentage = skuOffer.offerPercentage,
                                type = null, discountType = skuOffer.discountDetails?.discountType, discount = skuOffer.discountDetails?.discount,
                                discountedAmount = skuOffer.discountDetails?.discountedAmount,
                            )
                            val userDetails = with(skuOffer.userDetails) {
                                if (this != null) PayUUserDetail(this.firstName, this.phoneNo, this.email) else null
                            }
                            val skuOfferInfo = OfferInfo(skuDetails, skuOffer.type, skuOffer.offerKey, skuOffer.title, skuOffer.description, skuOffer.tnc, skuOffer.tncLink, skuOffer.minTxnAmount,
                                skuOffer.maxTxnAmount, skuOffer.offerType, skuOffer.validFrom, skuOffer.validTo, skuOffer.isNoCostEmi, skuOffer.isSkuOffer,
                                skuOffer.isAllPaymentMethodsAvailable, discountDetails, null, null, null, null, null, null, null,
                                isToDisplay = skuOffer.isToDisplay, isUserVerificationRequired= skuOffer.isUserVerificationRequired, userDetails = userDetails)
                            if (skuOffer.isNoCostEmi) {
                                isNoCostEmi = skuOffer.isNoCostEmi
                            }
                            // SKU offers are keyed by offerKey plus skuId, so offer "OFF1" on SKUs
                            // "S1" and "S2" is stored twice, as "OFF1S1" and "OFF1S2".
                            offerList[skuOffer.offerKey + skuDetails.skuId] = skuOfferInfo
                        }
                    }
                }
            }
            if(offerList.isNotEmpty()){
                // Rebuilt as a comma-joined list of the distinct offer keys, without the SKU
                // suffixes, in HashMap order. For example, offers A and B give "A,B" or "B,A".
                paymentParams.offerKey = null
                offerList.values.map { it.offerKey }.distinct().forEach {key->
                    if(paymentParams.offerKey.isNullOrEmpty()){
                        paymentParams.offerKey = key
                    }else paymentParams.offerKey += ",$key"
                }
                // The response-level auto-apply flag counts only when some offer was collected.
                if (this.isAutoApply) isSkuAutoApply = true
                // isSKUOffer is true whenever the SKU list is present, even an empty one; both
                // offer flags are set to true in this branch.
                SelectedOfferInfo(
                    amount = this.amount, totalCashbackdiscount = this.totalCashbackDiscount, totalInstantdiscount = this.totalInstantDiscount,
                    totalDiscountedAmount = this.totalDiscountedAmount, isSKUOffer = this.skuOfferDetailsList != null, isSkuAutoApply = isSkuAutoApply,
                    isNoCostEmi = isNoCostEmi, _isNoOfferApplied = true, _isOfferValid = true,
                    offerList = offerList, _failureReason = this.failureReason
                )
            }else{
                // With no valid offer collected, validity comes from the response itself and
                // offerList is null, and paymentParams.offerKey is left as it was.
                SelectedOfferInfo(
                    amount = this.amount, totalCashbackdiscount = this.totalCashbackDiscount, totalInstantdiscount = this.totalInstantDiscount,
                    totalDiscountedAmount = this.totalDiscountedAmount, _isNoOfferApplied = true, _isOfferValid = this.isValid,
                    offerList = null, _failureReason = this.failureReason
                )
            }
        }?:SelectedOfferInfo(
            amount = payUPaymentParams.amount?.toDoubleOrNull(), totalCashbackdiscount = null, totalInstantdiscount = null,
            totalDiscountedAmount = null, _isNoOfferApplied = true, _isOfferValid = false,
            offerList = null
        )
    }
}
