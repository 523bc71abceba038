/*
 * Base for checkout requests whose work is started by passing a hash, possibly null, to
 * executeWithHash.
 */
package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.PaymentParams

internal abstract class HashedCheckoutRequest(payuBizparams: PaymentParams, listener: Any?) : BaseCheckoutRequest(payuBizparams, listener) {
    abstract fun executeWithHash(hash: String?)
}
