/*
 * Entry point that wraps the caller's payment parameters, and optionally a CheckoutProConfig, in a
 * PayUbizApiLayer, then hands that layer with the activity and listener to
 * SdkUiInitializer.startPayment. The two startPayment overloads differ only in whether the config
 * reaches the layer, and both go through callUi, so the UI side only ever receives the
 * BaseApiLayer type.
 */
package com.payu.checkoutpro

import android.app.Activity
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.PaymentParams
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.CheckoutProConfig
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUTransactionListener

/* Object used to start the CheckoutPro flow
Call startPayment with
Activity, PaymentParams and PayUTransactionListener
 */
object CheckoutProInitializer {

    fun startPayment(
        activity: Activity,
        paymentParams: PaymentParams,
        transactionListener: PayUTransactionListener
    ) {
        callUi(
            activity,
            PayUbizApiLayer(
                activity,
                paymentParams
            ),
            transactionListener
        )
    }

    /**
     * Same as the overload above, except that the given config is passed into the api layer
     * constructor.
     */
    fun startPayment(
        activity: Activity,
        paymentParams: PaymentParams,
        checkoutProConfig: CheckoutProConfig,
        transactionListener: PayUTransactionListener
    ) {
        callUi(
            activity,
            PayUbizApiLayer(
                activity,
                paymentParams,
                checkoutProConfig
            ),
            transactionListener
        )
    }

    //ui initializing method
    private fun callUi(
        activity: Activity,
        apiLayer: BaseApiLayer,
        transactionListener: PayUTransactionListener
    ) {
        // The activity and listener pass through unchanged, so transaction results arrive on the
        // listener the caller supplied.
        SdkUiInitializer.startPayment(
            activity,
            apiLayer,
            transactionListener
        )
    }
}
