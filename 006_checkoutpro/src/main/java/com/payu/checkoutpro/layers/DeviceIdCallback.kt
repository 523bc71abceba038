/*
 * Continues a quick-pay request once the device id arrives. The id, with null turned into an empty
 * string, goes into the shared map and the biz params. A new QuickPayUseCase is then stored on the
 * layer and run through it.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.QuickOptionsModel
import com.payu.checkoutpro.models.QuickPayUseCase

/** Puts the device id into [deviceIdMap] and runs a [QuickPayUseCase] with it. */
internal class DeviceIdCallback(
    private val deviceIdMap: HashMap<String, String?>,
    private val layer: PayUbizApiLayer,
    private val benefitCallback: (QuickOptionsModel?) -> Unit,
) : (String?) -> Unit {
    override fun invoke(deviceId: String?) {
        deviceIdMap["deviceId"] = deviceId.orEmpty()
        layer.payuBizparams.setDeviceDetails(deviceId.orEmpty())
        layer.quickPayTaskHolder = QuickPayUseCase(
            layer.context,
            layer.payuBizparams,
            layer.payUPaymentParams,
            deviceIdMap,
            benefitCallback
        )
        layer.quickPayTaskHolder?.let { layer.runApiTask(it) }
    }
}
