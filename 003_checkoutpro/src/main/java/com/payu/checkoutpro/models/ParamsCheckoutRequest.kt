/*
 * Base for checkout requests that carry an extra paymentParams object next to PaymentParams and
 * run validateOffers2.
 */
package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.PaymentParams

internal abstract class ParamsCheckoutRequest(
    val paymentParams: Any,
    payuBizparams: PaymentParams,
    listener: Any?
) : BaseCheckoutRequest(payuBizparams, listener) {
    abstract fun validateOffers2()
}
