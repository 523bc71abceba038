/*
 * Filters payment product lists by category. One call removes, in place, each entry whose category
 * matches none of the given names, ignoring case. The other checks a UPI entry's category against
 * three payment-state names.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

object PaymentCategoryUtils {

    fun filterByCategories(data: ArrayList<out PaymentProductDetails>, categories: Array<String>) {
        if (data.size > 0) {
            val iterator: MutableIterator<PaymentProductDetails> = data.iterator()

            while (iterator.hasNext()) {
                val paymentProductDetail = iterator.next()
                var found = false

                for (category in categories) {
                    if (category.equals(paymentProductDetail.category, true)) {
                        found = true
                        break
                    }
                }

                if (!found) {
                    // Removal goes through the iterator to avoid a
                    // ConcurrentModificationException. An empty categories array, or a null
                    // category, removes the entry.
                    iterator.remove()
                }
            }
        }
    }

    fun isIntentOrVpaCategory(upi: Upi): Boolean =
        upi.category in arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        )
}
