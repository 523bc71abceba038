/*
 * Forwards each generated-hash callback straight to the subclass's handleHash, so subclasses
 * supply only the hash handling and an event name.
 */
package com.payu.checkoutpro.models

import com.payu.checkoutpro.listeners.HashGeneratedListener
import com.payu.paymentparamhelper.PaymentParams

abstract class HashCallbackBase(
    payuBizparams: PaymentParams
) : CheckoutModelBase(payuBizparams),
    HashGeneratedListener {

    abstract fun handleHash(hashMap: HashMap<String, String>)

    abstract fun getEventName(): String

    override fun onHashGenerated(hashMap: HashMap<String, String>) {

        handleHash(hashMap)
    }
}
