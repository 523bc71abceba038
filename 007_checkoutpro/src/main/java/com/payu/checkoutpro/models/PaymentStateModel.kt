package com.payu.checkoutpro.models

import com.payu.base.models.PaymentState

/**
 * Represents a model for payment states.
 *
 * This abstract class represents a model for different types of payment states
 * and provides an abstract method for obtaining the corresponding [PaymentState].
 */
abstract class PaymentStateModel {

    // Reference to the parent payment state model.
    var parent: PaymentStateModel? = null

    /**
     * Returns the corresponding [PaymentState] for this model.
     *
     * @return The corresponding [PaymentState], or null if not applicable.
     */
    abstract fun getPaymentState(): PaymentState?

}
