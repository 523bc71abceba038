/*
 * Fills an OLW payment option from a card-info response. It always hands the option to the
 * callback, even when the option or the response is null.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.OlwPaymentOption
import com.payu.india.Model.PayuResponse

/** Copies the card details from the response into [option] and passes it on to [callback]. */
internal class OlwBalanceUpdater(
    private val option: OlwPaymentOption?,
    private val callback: (OlwPaymentOption?) -> Unit,
) : (PayuResponse?) -> Unit {
    override fun invoke(response: PayuResponse?) {
        val sodexoInfo = response?.sodexoCardInfo
        val olwSdkInfo = sodexoInfo?.olwSDKInfo
        option?.isMPinSet = olwSdkInfo?.isMPinSet ?: false
        option?.isCustomerRegistered = olwSdkInfo?.isCustomerRegistered ?: false
        option?.balance = sodexoInfo?.cardBalance.orEmpty()
        // Status 1 means OLW SDK details were returned. Otherwise the status is 0 and the response
        // message, which may be null, becomes the error message.
        if (sodexoInfo?.olwSDKInfo != null) {
            option?.fetchedStatus = 1
        } else {
            option?.fetchedStatus = 0
            option?.errorMessage = sodexoInfo?.msg
        }
        callback.invoke(option)
    }
}
