/*
 * Base for checkout models that build a fragment from query parameters, or return null.
 */
package com.payu.checkoutpro.models

import androidx.fragment.app.Fragment

import com.payu.paymentparamhelper.PaymentParams

abstract class PaymentFragmentFactory(payuBizparams: PaymentParams) :
    CheckoutModelBase(payuBizparams) {

    abstract fun createFragment(queryParams: HashMap<String, String>): Fragment?

}
