package com.payu.checkoutpro

import android.app.Activity
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener

/**
 * Every open overload sends its work through startPayment inside a try, so any Exception thrown
 * while building the api layer or starting the UI reaches the caller as an onError callback
 * instead of being thrown.
 */
object PayUCheckoutPro {

    /**
     * This method can be used to open a new payU Checkout Pro activity
     * with a standard payU Checkout Pro flow and a payUPaymentParams object.
     *
     * @param activity the activity which opens this PayU Checkout Pro activity.
     * @param payUPaymentParams object containing payment params.
     * @param checkoutProListener the callback delegate for payU SDK result and events.
     */
    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutProListener: PayUCheckoutProListener
    ) {
        try {
            // PayUbizApiLayer is built inside the try, so a failure while reading the payment
            // params is reported through the listener as well.
            startPayment(activity, PayUbizApiLayer(activity, payUPaymentParams), checkoutProListener)
        } catch (ex: Exception) {
            // ex.message may be null; the ErrorResponse then carries a null message.
            showError(ex.message, checkoutProListener)
        }
    }

    /**
     * This method can be used to open a new payU Checkout Pro activity
     * with a standard payU Checkout Pro flow, payUPaymentParams and advance payU checkout config.
     *
     * @param activity the activity which opens this PayU Checkout Pro activity.
     * @param payUPaymentParams object containing payment params.
     * @param payUCheckoutProConfig object containing advance configuration for payment
     * @param checkoutProListener the callback delegate for payU SDK result and events.
     */
    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig,
        checkoutProListener: PayUCheckoutProListener
    ) {
        try {
            startPayment(
                activity,
                PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProConfig),
                checkoutProListener
            )
        } catch (ex: Exception) {
            showError(ex.message, checkoutProListener)
        }
    }

    /**
     * This method can be used to open a new payU Checkout Pro activity
     * for advance use cases.
     *
     * @param activity the activity which opens this PayU Checkout Pro activity.
     * @param apiLayer object containing internal network layer for payU Checkout Pro.
     * @param checkoutProListener the callback delegate for payU SDK result and events.
     */
    @JvmStatic
    fun open(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener
    ) {
        try {
            startPayment(activity, apiLayer, checkoutProListener)
        } catch (ex: Exception) {
            showError(ex.message, checkoutProListener)
        }
    }

    /**
     * Calls onError directly on the calling thread, with only errorMessage set and no error code.
     */
    fun showError(
        errorMsg: String?,
        checkoutProListener: PayUCheckoutProListener
    ) {
        val err = ErrorResponse()
        err.errorMessage = errorMsg
        checkoutProListener.onError(err)
    }

    /**
     * Public, but it has no try/catch of its own: calling it directly lets exceptions reach the
     * caller instead of the listener.
     */
    fun startPayment(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener
    ) {
        SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)
    }
}
