package com.payu.checkoutpro.models

import com.payu.checkoutpro.utils.CommonUtils
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams

/**
 * Base class holding the payment params and the PayU config used for API calls.
 */
abstract class CheckoutModelBase(val paymentParams: PaymentParams) {
    /**
     * Built once per instance at construction and reused by every API call this model makes.
     */
    val payuConfig: PayuConfig = CommonUtils.createPayuConfig()
}
