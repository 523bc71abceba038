/*
 * Starts the checkout payment UI from any of four entry points and sends every startup failure
 * back to the caller's listener instead of throwing. Three overloads first get an API layer: a
 * PayUbizApiLayer built from typed params, with or without a config, or whatever
 * PaymentParamsParser yields from a raw map. The fourth overload takes a ready layer. Each passes
 * the layer, the activity and the listener to SdkUiInitializer.startPayment, and failures go to
 * reportError, which wraps the message in an ErrorResponse and calls the listener's onError.
 */
package com.payu.checkoutpro

import android.app.Activity
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.parser.PaymentParamsParser
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener

object PayUCheckoutPro {

    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        // Only Exception subclasses are caught, so a failure while building or starting is
        // reported through onError with the exception's message, which may be null; Errors still
        // propagate.
        try {
            val payUbizApiLayer = PayUbizApiLayer(activity, payUPaymentParams)
            SdkUiInitializer.startPayment(activity, payUbizApiLayer, checkoutProListener)
        } catch (ex: Exception) {
            reportError(ex.message, checkoutProListener)
        }
    }

    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        try {
            val payUbizApiLayer =
                PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProConfig)
            SdkUiInitializer.startPayment(activity, payUbizApiLayer, checkoutProListener)
        } catch (ex: Exception) {
            reportError(ex.message, checkoutProListener)
        }
    }

    @JvmStatic
    fun open(activity: Activity, params: HashMap<String, Any>, checkoutProListener: PayUCheckoutProListener) {
        try {
            val body = PaymentParamsParser.parse(activity, params)
            // A null parse result counts as missing parameters and is reported with a fixed
            // message rather than starting the UI.
            body?.let {
                SdkUiInitializer.startPayment(activity, it, checkoutProListener)
            } ?: run {
                reportError("Payment param missing", checkoutProListener)
            }
        } catch (ex: Exception) {
            reportError(ex.message, checkoutProListener)
        }
    }

    @JvmStatic
    fun open(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        try {
            SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)
        } catch (ex: Exception) {
            reportError(ex.message, checkoutProListener)
        }
    }

    fun reportError(
        message: String?,
        checkoutProListener: PayUCheckoutProListener,
    ) {
        val errorResponse = ErrorResponse().apply { errorMessage = message }
        checkoutProListener.onError(errorResponse)
    }
}
