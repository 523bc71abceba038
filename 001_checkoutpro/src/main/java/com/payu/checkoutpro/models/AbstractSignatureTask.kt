/*
 * Base for signature tasks built on BaseRequest that also receive generated hashes; subclasses
 * store and return the string to be signed.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

abstract class AbstractSignatureTask(payuBizparams: PaymentParams, listener:Any?):
    BaseRequest(
        payuBizparams,
        listener
    ), HashGenerationListener {
    abstract fun setSigningString(signingString: String?)
    abstract fun getSigningString(): String
}
