/*
 * Base for one web service call. A subclass names the hash it needs through getHashName and sends
 * the request in callApi once that hash arrives through the HashGenerationListener callback.
 */
package com.payu.checkoutpro.models

import com.payu.base.listeners.HashGenerationListener
import com.payu.india.Model.PayuConfig
import com.payu.paymentparamhelper.PaymentParams

abstract class BaseApiObject(

    protected val payuBizparams: PaymentParams,
    protected val payuConfig: PayuConfig,
    protected val listener: Any?

) : HashGenerationListener {

    abstract fun callApi(hash: String?)

    abstract fun getHashName(): String

}
