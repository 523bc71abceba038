/*
 * Copies an OLW card lookup from a PayuResponse into the payment option, then passes the option to
 * callback.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.OlwPaymentOption
import com.payu.india.Model.PayuResponse

internal class OlwOptionUpdater(
    private val option: OlwPaymentOption?,
    private val callback: (OlwPaymentOption?) -> Unit
): (PayuResponse?) -> Unit {

    override fun invoke(response: PayuResponse?) {
        val cardInfo = response?.sodexoCardInfo
        // Missing card or SDK info yields false flags and an empty balance.
        option?.mPinSet = cardInfo?.olwSDKInfo?.isMPinSet ?: false
        option?.customerRegistered = cardInfo?.olwSDKInfo?.isCustomerRegistered ?: false
        option?.balance = cardInfo?.cardBalance ?: ""
        // fetchedStatus is 1 when SDK info came back, else 0, and then the card message becomes
        // errorMessage.
        if (cardInfo?.olwSDKInfo != null) {
            option?.fetchedStatus = 1
        } else {
            option?.fetchedStatus = 0
            option?.errorMessage = cardInfo?.msg
        }
        callback(option)
    }
}
