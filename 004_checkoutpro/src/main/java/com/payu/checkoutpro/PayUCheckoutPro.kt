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
 * Holds no state, so each open call builds or takes its own api layer and nothing carries over
 * between payments.
 */
object PayUCheckoutPro {

    /**
     * Opens the PayU checkout screen with the provided payment parameters and listener.
     *
     * This method launches the PayU checkout UI, allowing the user to complete a payment using the configured payment parameters. If starting the payment fails, the error is reported to the provided callback.
     *
     * @param activity The Activity from which the payment flow is initiated.
     * @param payUPaymentParams The parameters required for processing the payment.
     * @param checkoutProListener The callback interface for handling payment events and errors.
     *
     * Usage:
     * ```kotlin
     * PayUCheckoutPro.open(
     *     activity = this,
     *     payUPaymentParams = paymentParams,
     *     checkoutProListener = checkoutProListener
     * )
     * ```
     */
    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        // The try also covers building the api layer, so a constructor failure reaches the
        // listener instead of the caller. Only Exception is caught, so an Error still propagates.
        try {
            val apiLayer = PayUbizApiLayer(activity, payUPaymentParams)
            SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)
        } catch (e: Exception) {
            // e.message can be null, and it is passed on unchanged, so listeners must allow a null
            // errorMessage.
            notifyError(e.message, checkoutProListener)
        }
    }

    /**
     * Opens the PayU checkout screen with the provided payment parameters, configuration, and listener.
     *
     * This method launches the PayU checkout UI, allowing the user to complete a payment using the configured payment parameters and additional configuration. If starting the payment fails, the error is reported to the provided callback.
     *
     * @param activity The Activity from which the payment flow is initiated.
     * @param payUPaymentParams The parameters required for processing the payment.
     * @param payUCheckoutProConfig The configuration object for customizing the checkout experience.
     * @param checkoutProListener The callback interface for handling payment events and errors.
     *
     * Usage:
     * ```kotlin
     * PayUCheckoutPro.open(
     *     activity = this,
     *     payUPaymentParams = paymentParams,
     *     payUCheckoutProConfig = checkoutConfig,
     *     checkoutProListener = checkoutProListener
     * )
     * ```
     */
    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        try {
            val apiLayer = PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProConfig)
            SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)
        } catch (e: Exception) {
            notifyError(e.message, checkoutProListener)
        }
    }

    /**
     * Opens the PayU checkout screen with a custom API layer and listener.
     *
     * This method launches the PayU checkout UI using a custom implementation of [BaseApiLayer]. If starting the payment fails, the error is reported to the provided callback.
     *
     * @param activity The Activity from which the payment flow is initiated.
     * @param apiLayer The API layer used for handling payment requests and responses.
     * @param checkoutProListener The callback interface for handling payment events and errors.
     *
     * Usage:
     * ```kotlin
     * val customApiLayer = MyCustomApiLayer(...)
     * PayUCheckoutPro.open(
     *     activity = this,
     *     apiLayer = customApiLayer,
     *     checkoutProListener = checkoutProListener
     * )
     * ```
     */
    @JvmStatic
    fun open(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        // The caller-supplied layer is used as given, and only exceptions thrown by startPayment
        // reach the listener.
        try {
            SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)
        } catch (e: Exception) {
            notifyError(e.message, checkoutProListener)
        }
    }

    fun notifyError(errorMessage: String?, checkoutProListener: PayUCheckoutProListener) {
        val errorResponse = ErrorResponse()
        errorResponse.errorMessage = errorMessage
        checkoutProListener.onError(errorResponse)
    }
}
