// Stand-in for the core library's SKU: one cart item (id, name, unit amount, quantity) and its offer keys.
package com.payu.base.models

class SKU(
    var quantity: Int,
    var skuAmount: String,
    var skuId: String? = null,
    name: String? = null,
    var offerKeys: ArrayList<String>? = null,
    var isAutoApplyOffer: Boolean? = null,
) {
    var skuName: String? = name
}
