package com.payu.checkoutpro.parser.utils

import com.payu.base.models.SKU
import com.payu.base.models.SkuDetails
import com.payu.checkoutpro.parser.constants.PayUHybridKeys

/**
 * An utility object that parses a raw data structure (such as a [Map]) to a Data Structure
 * (eg. a [SkuDetails]) that is considered for operations inside CheckoutPro
 */
internal object SkuDetailsParser {

    /**
     * Converts a list of raw maps that include the information related
     * to a [SkuDetails] object to a pure CheckoutPro data structure
     *
     * @param [skuList] list of [Map]s that have the info of each [SKU]
     * @return a [SkuDetails] based on the info present on the maps received
     */
    fun parseSkuDetails(skuList: List<HashMap<String, Any>>): SkuDetails {
        val skuArrayList = ArrayList<SKU>()
        // Quantity must be an Int, and amount, id and name must be Strings. A missing or mistyped
        // value throws and aborts the whole list.
        skuList.toList().forEach { sku ->
            val quantity = sku[PayUHybridKeys.PaymentParam.quantity] as Int
            val skuAmount = sku[PayUHybridKeys.PaymentParam.skuAmount] as String
            val skuId = sku[PayUHybridKeys.PaymentParam.skuId] as String
            val skuName = sku[PayUHybridKeys.PaymentParam.skuName] as String
            // Offer keys are optional; if they are absent or not a list, the SKU gets null.
            val offerKeys = sku[PayUHybridKeys.PaymentParam.offerKeys] as? ArrayList<String>
            skuArrayList.add(SKU(quantity, skuAmount, skuId, skuName, offerKeys))
        }
        // An empty input list yields SkuDetails holding an empty list.
        return SkuDetails(skuArrayList)
    }
}
