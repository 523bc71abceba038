/*
 * Rebuilds the Sodexo entry of the shared payment mode list from a card response. The first SODEXO
 * mode is replaced in place by PaymentModeBuilder.buildSodexoMode, and the whole list is sent to
 * the listener through ResponseCallbackHolder. A null or empty list, or one with no Sodexo mode,
 * gives no update and no notification.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.checkoutpro.utils.ResponseCallbackHolder
import com.payu.india.Model.PayuResponse

/** Replaces the Sodexo mode with one built from the response and notifies the listener. */
internal class SodexoModeCallback(
    private val listener: (QuickOptionsModel?) -> Unit?,
) : (PayuResponse?) -> Unit {
    override fun invoke(data: PayuResponse?) {
        val quickPayOptionList = PaymentModeBuilder.paymentModes
        if (quickPayOptionList == null || quickPayOptionList.isEmpty()) return

        var index = 0
        for (quickPayOption in quickPayOptionList) {
            if (quickPayOption.type == PaymentType.SODEXO) {
                // Setting by index while iterating is allowed because it does not change the
                // list's size.
                quickPayOptionList[index] = PaymentModeBuilder.buildSodexoMode(data)
                val quickOptionsModel =
                    QuickOptionsModel().apply {
                        quickOptionsList = PaymentModeBuilder.paymentModes
                    }
                val response = PayUApiResponse(listener, false, quickOptionsModel)
                ResponseCallbackHolder.notifyResponseListener(response)
                break
            }
            index++
        }
    }
}
