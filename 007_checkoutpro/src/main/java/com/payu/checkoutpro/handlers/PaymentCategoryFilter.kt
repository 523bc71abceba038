/*
 * Filters payment data by category: filterByCategory prunes a list in place to the entries
 * matching any allowed category, and isSupportedUpi accepts a UPI entry whose category equals the
 * name of PaymentState Default, INTENT or VPAEligibility.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

object PaymentCategoryFilter {

    // Removes, in place, every entry whose category matches none of the given categories (case-insensitive).
    fun filterByCategory(list: ArrayList<*>, categories: Array<String>) {
        if (list.size > 0) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // Every element must be a PaymentProductDetails, or this cast throws.
                val details = iterator.next() as PaymentProductDetails
                var matched = false
                for (category in categories) {
                    if (category.equals(details.category, ignoreCase = true)) {
                        matched = true
                        break
                    }
                }
                // An empty categories array matches nothing, so every entry is removed.
                if (!matched) {
                    iterator.remove()
                }
            }
        }
    }

    fun isSupportedUpi(upi: Upi): Boolean =
        upi.category in arrayOf(PaymentState.Default.name, PaymentState.INTENT.name, PaymentState.VPAEligibility.name)
}
