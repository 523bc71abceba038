/*
 * Base for hash requests that also act as hash generation listeners and whose subclasses build a
 * fragment from the received hash.
 */
package com.payu.checkoutpro.models

import androidx.fragment.app.Fragment
import com.payu.base.listeners.HashGenerationListener
import com.payu.paymentparamhelper.PaymentParams

internal abstract class FragmentHashHandler(paymentParams: PaymentParams, listener: Any?): BaseRequest(paymentParams,listener), HashGenerationListener {
    /**
     * The hash passed in may be null, and the subclass may return no fragment.
     */
    abstract fun createFragment(hash: String?): Fragment?
    abstract fun getHashName(): String


}
