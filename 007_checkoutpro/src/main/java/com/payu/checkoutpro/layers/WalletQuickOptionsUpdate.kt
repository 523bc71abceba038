/*
 * Refreshes the closed-loop wallet entry of the shared quick options list from a PayuResponse and
 * delivers the updated list to callback through ApiResponseHolder.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.utils.ApiResponseHolder
import com.payu.checkoutpro.utils.PaymentOptionsManager
import com.payu.india.Model.PayuResponse

internal class WalletQuickOptionsUpdate(
    private val callback: (QuickOptionsModel) -> Unit
): (PayuResponse?) -> Unit {

    override fun invoke(response: PayuResponse?) {
        val manager = PaymentOptionsManager
        // A null list, or one without a CLOSED_LOOP_WALLET entry, changes nothing and callback
        // never runs.
        PaymentOptionsManager.quickOptionsList?.let { list ->
            // Only the first closed-loop wallet entry is refreshed.
            for ((index, paymentMode) in list.withIndex()) {
                if (paymentMode.type == PaymentType.CLOSED_LOOP_WALLET) {
                    // updateSodexoMode receives the existing entry with the response; set keeps
                    // the list size, so iteration is undisturbed before the break.
                    list[index] = manager.updateSodexoMode(paymentMode, response)
                    val responseModel = QuickOptionsModel().also {
                        it.quickOptionsList = PaymentOptionsManager.quickOptionsList
                    }
                    val payuApiResponse = PayUApiResponse(callback, false, responseModel)
                    // The response is stored and the listener invoked with the model, then
                    // cleared, so the holder runs this callback only once.
                    ApiResponseHolder.quickOptionsResponse = payuApiResponse
                    ApiResponseHolder.quickOptionsListener = payuApiResponse.listener
                    ApiResponseHolder.quickOptionsListener?.invoke(payuApiResponse.response)
                    ApiResponseHolder.quickOptionsListener = null
                    break
                }
            }
        }
    }
}
