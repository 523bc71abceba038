/*
 * Runs once a device id arrives: records it in deviceParams and the layer's payuBizparams, then
 * sets a new QuickPayApi as the layer's apiTask and runs it, with responseListener receiving the
 * quick options.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.models.QuickPayApi

internal class DeviceDetailsCallback(
    private val deviceParams: HashMap<String, String>,
    private val apiLayer: PayUbizApiLayer,
    private val responseListener: (QuickOptionsModel) -> Unit
): (String?) -> Unit {

    override fun invoke(p1: String?) {
        // A null id is stored as an empty string.
        val deviceId = p1 ?: ""
        deviceParams["deviceId"] = deviceId
        apiLayer.payuBizparams.deviceDetails = deviceId
        apiLayer.apiTask = QuickPayApi(
            apiLayer.context,
            apiLayer.payuBizparams,
            apiLayer.payUPaymentParams,
            deviceParams,
            responseListener
        )
        apiLayer.apiTask?.also { apiLayer.runRequest(it) }
    }
}
