// Stand-in for the core library's SelectedOfferInfo: the result of validating the chosen offers for a payment.
package com.payu.base.models

class SelectedOfferInfo(
    var amount: Double? = null,
    var totalCashbackDiscount: Double? = null,
    var totalInstantDiscount: Double? = null,
    var totalDiscountedAmount: Double? = null,
    isSku: Boolean = false,
    var isAutoApplied: Boolean? = null,
    var isNoCostEmi: Boolean? = null,
    var isValidationEligible: Boolean? = null,
    var isValid: Boolean? = null,
    offersList: HashMap<String, OfferInfo>? = null,
    var failureReason: String? = null,
) {
    var isSkuOffer: Boolean = isSku

    var offerMap: HashMap<String, OfferInfo>? = offersList
}
