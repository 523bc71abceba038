/*
 * Stateless helpers that filter PayU product lists by category in place and test a UPI option's
 * category for eligibility.
 */
package com.payu.checkoutpro.handlers

import com.payu.base.models.PaymentState
import com.payu.india.Model.PaymentProductDetails
import com.payu.india.Model.Upi

object PaymentCategoryFilter {

    fun filterByCategory(list: ArrayList<*>, ss: Array<String>) {
        if (list.size > 0) {
            val iterator = list.iterator()
            while (iterator.hasNext()) {
                // Every element must be a PaymentProductDetails or this cast throws; for example,
                // ss ["A"] with categories A and B leaves only A.
                val paymentProductDetails = iterator.next() as PaymentProductDetails
                if (!ss.contains(paymentProductDetails.category))
                    iterator.remove()
            }
        }
    }

    fun isEligibleUpi(upi: Upi) : Boolean{
        return arrayOf(
            PaymentState.Default.name,
            PaymentState.INTENT.name,
            PaymentState.VPAEligibility.name
        ).contains(upi.category)
    }


}
