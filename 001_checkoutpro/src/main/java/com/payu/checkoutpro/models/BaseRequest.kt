/*
 * Gives each network request its payment params, its listener and a fresh PayuConfig whose
 * environment is 0 when PaymentModeBuilder.isEnabled is true and 2 otherwise.
 */
package com.payu.checkoutpro.models

import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams

/**
 * Base class for Network requests
 */
abstract class BaseRequest(val paymentParams: PaymentParams, val listener: Any?) {

    val config: PayuConfig

    init {
        config = PayuConfig()
        if (PaymentModeBuilder.isEnabled)
            config.environment = 0
        else
            config.environment = 2
    }
}
