/*
 * Stores each received device id, null included, in InternalConfig.
 */
package com.payu.checkoutpro.layers

import com.payu.base.models.InternalConfig

internal object DeviceIdSetter: (String?) -> Unit {
    override fun invoke(p1: String?) {
        InternalConfig.deviceId = p1
    }
}
