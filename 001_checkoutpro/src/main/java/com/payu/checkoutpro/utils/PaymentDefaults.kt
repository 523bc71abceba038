/*
 * Supplies fixed defaults: UPI app names, UPI handle suffixes and the set of payment types to
 * exclude.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentType

internal object PaymentDefaults {
    /**
     * Each call builds a new mutable list, so a caller can change the result without affecting
     * later calls.
     */
    fun getUpiAppNames(): ArrayList<String> {
        val upiAppNameList = arrayListOf<String>()
        upiAppNameList.add("PAYTM")
        upiAppNameList.add("BHIM")
        upiAppNameList.add("PhonePe")
        return upiAppNameList
    }

    /**
     * Returns 16 suffixes in the order listed, each keeping its leading '@'. Like the app names,
     * this is a new list on every call.
     */
    fun getUpiHandleSuffixes(): ArrayList<String> {
        val upiAppHandleSuffixList = arrayListOf<String>()
        upiAppHandleSuffixList.add("@okicici")
        upiAppHandleSuffixList.add("@okhdfcbank")
        upiAppHandleSuffixList.add("@oksbi")
        upiAppHandleSuffixList.add("@okaxis")
        upiAppHandleSuffixList.add("@paytm")
        upiAppHandleSuffixList.add("@ybl")
        upiAppHandleSuffixList.add("@ibl")
        upiAppHandleSuffixList.add("@axl")
        upiAppHandleSuffixList.add("@upi")
        upiAppHandleSuffixList.add("@icici")
        upiAppHandleSuffixList.add("@waicici")
        upiAppHandleSuffixList.add("@waaxis")
        upiAppHandleSuffixList.add("@wahdfcbank")
        upiAppHandleSuffixList.add("@wasbi")
        upiAppHandleSuffixList.add("@apl")
        upiAppHandleSuffixList.add("@yapl")
        return upiAppHandleSuffixList
    }

    /**
     * Returns a read-only set holding exactly two types.
     */
    fun getExcludedPaymentTypes(): Set<PaymentType> {
        return setOf(PaymentType.CARD, PaymentType.BNPL)
    }
}
