/*
 * Base for payment tasks built on BaseRequest that keep the raw checkout params; subclasses start
 * the payment in execute.
 */
package com.payu.checkoutpro.models

import com.payu.paymentparamhelper.PaymentParams

abstract class AbstractPaymentTask(val payUParams:Any, payuBizparams: PaymentParams, listener:Any?):
    BaseRequest(
        payuBizparams,
        listener
    ) {

    abstract fun execute()

}
