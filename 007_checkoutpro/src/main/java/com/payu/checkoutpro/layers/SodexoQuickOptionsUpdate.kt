/*
 * Refreshes the Sodexo entry of the shared quick options list from a PayuResponse and publishes
 * the updated list through ApiResponseHolder.dispatchQuickOptions.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Model.PayuResponse

internal class SodexoQuickOptionsUpdate(
    private val callback: (QuickOptionsModel) -> Unit
): (PayuResponse?) -> Unit {

    override fun invoke(response: PayuResponse?) {
        val manager = PaymentOptionsManager
        // A null list, or one with no SODEXO entry, dispatches nothing and callback never runs.
        PaymentOptionsManager.quickOptionsList?.let { list ->
            // Only the first Sodexo entry is replaced.
            for ((index, paymentMode) in list.withIndex()) {
                if (paymentMode.type == PaymentType.SODEXO) {
                    // The slot gets a fresh mode from createSodexoMode(response), dropping the old
                    // entry; set keeps the list size and the loop breaks next, so iteration is
                    // undisturbed.
                    PaymentOptionsManager.quickOptionsList?.set(
                        index, manager.createSodexoMode(response)
                    )
                    val responseModel = QuickOptionsModel().apply {
                        quickOptionsList = PaymentOptionsManager.quickOptionsList
                    }
                    val payuApiResponse = PayUApiResponse(callback, false, responseModel)
                    ApiResponseHolder.dispatchQuickOptions(payuApiResponse)
                    break
                }
            }
        }
    }
}
