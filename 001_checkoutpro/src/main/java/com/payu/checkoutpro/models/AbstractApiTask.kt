/*
 * Base for API tasks built on BaseRequest that also receive generated hashes; subclasses implement
 * callApi and name their event.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

abstract class AbstractApiTask(val payUParams:Any, payuBizparams: PaymentParams, listener:Any?):
        BaseRequest(
            payuBizparams,
            listener
        ), HashGenerationListener {

    abstract fun callApi()
    abstract fun getEventName():String
}
