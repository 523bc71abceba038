package com.payu.checkoutpro.parser.utils

import com.payu.base.models.CustomNote
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.parser.constants.PayUHybridKeys

/**
 * An utility object that parses a raw data structure (such as a [Map]) to a Data Structure
 * (eg. a [CustomNote]) that is considered for operations inside CheckoutPro
 */
internal object CustomNoteParser {

    /**
     * Converts a list of raw maps that include the information related
     * to a set of [CustomNote] to a pure CheckoutPro data structure
     *
     * @param [customNotesMap] list of [Map]s that have the info of a set of [CustomNote]
     * @return filled [List] (maybe) with a set of [CustomNote] based on the info present on the maps received
     */
    fun parseCustomNotes(customNotesMap: ArrayList<HashMap<String, Any>>): ArrayList<CustomNote> {
        val customNotes = ArrayList<CustomNote>()
        for (customNote in customNotesMap.toList()) {
            // An entry without a String note is skipped instead of stopping the parse.
            val customNoteStr = customNote[PayUHybridKeys.Others.custom_note] as? String ?: continue
            val paymentTypes = ArrayList<PaymentType>()
            // A missing or non-list category gives a note with an empty payment-type list.
            val paymentTypesStr =
                customNote[PayUHybridKeys.Others.custom_note_category] as? ArrayList<*>
            // Each category must be a String that exactly matches a PaymentType constant name.
            // Otherwise the cast or valueOf throws and the whole parse fails.
            paymentTypesStr?.forEach { pType ->
                paymentTypes.add(
                    PaymentType.valueOf(pType as String),
                )
            }
            customNotes.add(CustomNote(customNoteStr, paymentTypes))
        }
        return customNotes
    }
}
