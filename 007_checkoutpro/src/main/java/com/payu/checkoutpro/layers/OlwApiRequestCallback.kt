/*
 * Once a device id arrives, stores it in InternalConfig and runs a WalletMPinVerifier request on
 * the layer with the four captured values in constructor order and the layer's params, callback
 * receiving the OlwAPIResponse.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.InternalConfig
import com.payu.base.models.OlwAPIResponse
import com.payu.checkoutpro.models.WalletMPinVerifier

internal class OlwApiRequestCallback(
    private val firstValue: String,
    private val secondValue: String,
    private val thirdValue: String,
    private val fourthValue: String,
    private val layer: PayUbizApiLayer,
    private val callback: (OlwAPIResponse) -> Unit
): (String?) -> Unit {

    override fun invoke(p1: String?) {
        InternalConfig.deviceId = p1
        // InternalConfig keeps the raw value, null included, while the request gets an empty
        // string for null.
        val deviceId = p1 ?: ""
        layer.runRequest(
            WalletMPinVerifier(
                deviceId,
                firstValue,
                secondValue,
                thirdValue,
                fourthValue,
                layer.payuBizparams,
                layer.payUPaymentParams,
                callback
            )
        )
    }
}
