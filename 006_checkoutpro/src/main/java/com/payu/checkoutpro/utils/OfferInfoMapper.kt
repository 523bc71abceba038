/*
 * Turns offer and fee responses from the payment SDK into checkout model objects.
 * attachFeeCombinations reads the shared PaymentModeBuilder.paymentTypeOptions map and mutates the
 * PaymentOption objects held there, so that map must already be filled. buildSelectedOfferInfo
 * gathers valid plain and SKU offers into one SelectedOfferInfo. As a side effect it rewrites
 * paymentParams.offerKey to the comma-joined offer keys.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.ConvenienceFeeCharges
import com.payu.base.models.DiscountDetailsofOffers
import com.payu.base.models.FeeCombinations
import com.payu.base.models.OfferInfo
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUUserDetail
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.SKU
import com.payu.base.models.SelectedOfferInfo
import com.payu.india.Model.fetchConvenienceFee.FetchConvFeeCombinations
import com.payu.india.Model.validateOffer.ValidateOfferDetails
import com.payu.paymentparamhelper.PaymentParams
import java.util.Locale

/**
 * Helpers that translate SDK offer validation / fee-combination responses into
 * checkout model objects.
 */
internal object OfferInfoMapper {

    /**
     * Attaches the fee combinations of a fetchConvenienceFee response to the matching payment
     * options, and returns the charges of each entry whose key names a payment type, by that key.
     */
    @JvmStatic
    fun attachFeeCombinations(combinations: HashMap<String, FetchConvFeeCombinations>): HashMap<String, List<ConvenienceFeeCharges>> {
        // Charges are stored under the original response key, even when no payment option matches.
        val feeCharges = HashMap<String, List<ConvenienceFeeCharges>>()
        for ((key, feeCombination) in combinations) {
            // Only keys with exactly one underscore pass. A key built from a type name that itself
            // contains an underscore splits into three or more parts and is skipped.
            val parts = key.split("_")
            if (parts.size != 2) continue

            val paymentType = parts[0]
            val issuerCode = parts[1]

            // A type name that is not a PaymentType skips the entry.
            val filter = PaymentType.values().firstOrNull { it.name == paymentType } ?: continue
            // An unknown type yields an empty map, so paymentOption is null and only the charges
            // map is filled.
            val offersMap = PaymentModeBuilder.paymentTypeOptions[filter] ?: emptyMap()
            // The issuer is upper-cased with Locale.ROOT, so "hdfc" looks up "HDFC". A value that
            // is not a PaymentOption gives null.
            val paymentOption = offersMap[issuerCode.uppercase(Locale.ROOT)] as? PaymentOption

            val updatedCharges = ArrayList<ConvenienceFeeCharges>()
            // A null charge list still records an empty list for the key.
            feeCombination.convFeeCharges?.forEach { charge ->
                updatedCharges.add(
                    ConvenienceFeeCharges(
                        charge.chargeUuid,
                        charge.chargeName,
                        charge.baseFee,
                        charge.taxAmount,
                        charge.ruleId
                    )
                )
            }

            feeCharges[key] = updatedCharges

            val merchantFeeCombinations = FeeCombinations(
                feeCombination.combinationUUID,
                feeCombination.requestUuid,
                updatedCharges
            )

            // This mutates the shared option in place. A later key that maps to the same option
            // overwrites its combinations.
            paymentOption?.feeCombinations = merchantFeeCombinations

            // UPI intent options hold per-app children, and every child gets the same
            // FeeCombinations instance as its parent.
            if (paymentOption?.paymentType == PaymentType.UPI_INTENT) {
                val internalPaymentOption = paymentOption?.optionList
                internalPaymentOption?.forEach {
                    it.feeCombinations = merchantFeeCombinations
                }
            }
        }
        return feeCharges
    }

    /** Translates SDK ValidateOfferDetails into a SelectedOfferInfo. */
    @JvmStatic
    fun buildSelectedOfferInfo(
        validateOfferDetails: ValidateOfferDetails?,
        payuPaymentParams: PayUPaymentParams,
        paymentParams: PaymentParams
    ): SelectedOfferInfo {
        // Null details yield an invalid result built from the params amount. Details with no valid
        // offers keep the response's validity. Otherwise the result is marked valid.
        val merchantSelectedOfferInfo: SelectedOfferInfo

        if (validateOfferDetails != null) {
            var merchantOfferInfo: OfferInfo

            // Set to true once any kept offer is no-cost EMI, and never reset.
            var isNoCostEmi = false

            var isAutoApply = false
            val selectedOfferInfo = HashMap<String, OfferInfo>()
            val offerKeys = HashSet<String>()

            // A null offer list is treated as empty, so only the SKU path can contribute.
            val offerInfoList = validateOfferDetails.validateOfferInfo ?: emptyList()
            for (info in offerInfoList) {
                // Null or invalid entries are dropped and do not add to offerKeys.
                if (info == null || !info.isValid) continue

                val discountDetailsofOffers = DiscountDetailsofOffers(
                    info.offerPercentage, null,
                    info.discountDetails?.discountType,
                    info.discountDetails?.discount,
                    info.discountDetails?.discountedAmount
                )

                // The arguments are positional. The null slots leave the unused OfferInfo fields
                // empty, and the first one means the offer has no SKU.
                merchantOfferInfo = OfferInfo(
                    null, info.type, info.offerKey, info.title, info.description,
                    info.tnc, info.tncLink, info.minTxnAmount, info.maxTxnAmount,
                    info.offerType, info.validFrom, info.validTo,
                    info.isNoCostEmi, info.isSkuOffer, info.isAllPaymentMethodsAvailable, discountDetailsofOffers, null,
                    null,
                    null,
                    null, null, null, null, info.isToDisplay,
                    info.isUserVerificationRequired,
                    info.userDetails?.let { PayUUserDetail(it.firstName, it.phoneNo, it.email) },
                )

                if (info.isNoCostEmi) {
                    isNoCostEmi = info.isNoCostEmi
                }
                // A repeated offerKey replaces the earlier entry but appears only once in
                // offerKeys.
                selectedOfferInfo[info.offerKey] = merchantOfferInfo
                offerKeys.add(info.offerKey)
            }

            // Unlike the outer SKU entries, the offer infos inside each valid SKU entry are not
            // filtered for validity.
            val skuOfferDetailsList = validateOfferDetails.skuOfferDetailsList
            if (skuOfferDetailsList != null && skuOfferDetailsList.isNotEmpty()) {
                val skuOfferDetailList = skuOfferDetailsList
                for (details in skuOfferDetailList) {
                    if (details == null || !details.isValid) continue

                    // The response's SKU object is renamed in place. Its name comes from the
                    // merchant's SKU with the same skuId, and the last match wins.
                    val sku = details.sku
                    val payuPaymentParamsSkuList = payuPaymentParams.skuDetails
                    val skuArrayList = payuPaymentParamsSkuList?.skus
                    if (payuPaymentParamsSkuList != null && skuArrayList != null) {
                        for (skuItem in skuArrayList) {
                            if (sku.skuId == skuItem.skuId) {
                                sku.setName(skuItem.skuName)
                            }
                        }
                    }

                    isAutoApply = sku.isAutoApplyOffer

                    val skuDetails = SKU(
                        sku.quantity, sku.skuAmount, sku.skuId, sku.name,
                        null, sku.isAutoApplyOffer
                    )

                    for (info in details.validateOfferInfoList) {
                        val discountDetailsofOffers = DiscountDetailsofOffers(
                            info.offerPercentage, null,
                            info.discountDetails?.discountType,
                            info.discountDetails?.discount,
                            info.discountDetails?.discountedAmount
                        )

                        merchantOfferInfo = OfferInfo(
                            skuDetails, info.type, info.offerKey, info.title, info.description,
                            info.tnc, info.tncLink, info.minTxnAmount,
                            info.maxTxnAmount, info.offerType, info.validFrom, info.validTo,
                            info.isNoCostEmi,
                            info.isSkuOffer, info.isAllPaymentMethodsAvailable, discountDetailsofOffers, null,
                            null,
                            null,
                            null, null, null, null, info.isToDisplay,
                            info.isUserVerificationRequired,
                            info.userDetails?.let {
                                PayUUserDetail(
                                    it.firstName, it.phoneNo, it.email
                                )
                            }
                        )

                        if (info.isNoCostEmi) {
                            isNoCostEmi = info.isNoCostEmi
                        }

                        // The key joins the offer and SKU ids, e.g. "OFF1" + "SKU9" gives
                        // "OFF1SKU9". The same offer on two SKUs therefore keeps two map entries
                        // but adds one key.
                        selectedOfferInfo[info.offerKey + skuDetails.skuId] = merchantOfferInfo
                        offerKeys.add(info.offerKey)
                    }
                }
            }

            // The map is non-empty only when at least one valid offer was collected. Only then is
            // paymentParams.offerKey rewritten.
            if (selectedOfferInfo.isNotEmpty()) {
                // Rebuilt as a comma-separated list of the distinct offer keys, e.g. "A,B". The order follows
                // HashSet iteration, not response order.
                paymentParams.offerKey = null
                for (offerKey in offerKeys) {
                    // The first key starts the list and each later one is appended, e.g. keys A
                    // then B give "A,B".
                    if (paymentParams.offerKey == null || paymentParams.offerKey.isEmpty())
                        paymentParams.offerKey = offerKey
                    else
                        paymentParams.offerKey = "${paymentParams.offerKey},$offerKey"
                }

                if (validateOfferDetails.isAutoApply){
                    isAutoApply = true
                }

                // isSku is true whenever the response has a SKU list, even one whose entries were
                // all skipped.
                merchantSelectedOfferInfo = SelectedOfferInfo(
                    validateOfferDetails.amount,
                    validateOfferDetails.totalCashbackDiscount,
                    validateOfferDetails.totalInstantDiscount,
                    validateOfferDetails.totalDiscountedAmount,
                    isSku = validateOfferDetails.skuOfferDetailsList != null,
                    isAutoApplied = isAutoApply,
                    isNoCostEmi = isNoCostEmi,
                    isValidationEligible = true,
                    isValid = true,
                    offersList = selectedOfferInfo,
                    failureReason = validateOfferDetails.failureReason
                )
            } else {
                // With no valid offers, paymentParams.offerKey keeps its previous value.
                merchantSelectedOfferInfo = SelectedOfferInfo(
                    validateOfferDetails.amount,
                    validateOfferDetails.totalCashbackDiscount,
                    validateOfferDetails.totalInstantDiscount,
                    validateOfferDetails.totalDiscountedAmount,
                    isValidationEligible = true, isValid = validateOfferDetails.isValid,
                    offersList = null,
                    failureReason = validateOfferDetails.failureReason
                )
            }
        } else {
            merchantSelectedOfferInfo = SelectedOfferInfo(payuPaymentParams.amount?.toDoubleOrNull(), null, null, null, isValidationEligible = true, isValid = false, offersList = null)
        }
        return merchantSelectedOfferInfo
    }
}
