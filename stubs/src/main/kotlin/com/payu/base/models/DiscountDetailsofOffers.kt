// Stand-in for the core library's DiscountDetailsofOffers: the discount an offer gives.
package com.payu.base.models

class DiscountDetailsofOffers(
    var discountPercentage: Double? = null,
    var maxDiscount: Double? = null,
    var discountType: String? = null,
    var discount: Double? = null,
    var discountedAmount: Double? = null,
)
