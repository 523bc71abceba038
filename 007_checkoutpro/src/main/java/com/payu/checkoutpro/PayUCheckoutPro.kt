/*
 * Launches the checkout UI from four entry points that differ only in how they obtain a
 * BaseApiLayer: one is built from payment params (with or without a config), one is passed in
 * directly, and one is parsed from a map. Each overload wraps its work in a lambda. The lambda
 * runs at once when the caller is on the main thread; otherwise it is posted with runOnUiThread
 * through a matching run helper. callUi then either rejects a QR-scan request or hands off to
 * SdkUiInitializer.startPayment. Exceptions become an ErrorResponse delivered through the
 * listener's onError.
 */
package com.payu.checkoutpro

import android.app.Activity
import android.os.Looper
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.ExternalSdkType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.parser.CheckoutProParser
import com.payu.checkoutpro.utils.CommonUtils
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import org.json.JSONObject

object PayUCheckoutPro {
    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        checkoutProListener: PayUCheckoutProListener
    ) {
        // Exceptions thrown while building the layer or starting the UI are caught here and
        // reported through onError, so they are not thrown back to the caller of open.
        val runnable = {
            try {
                val apiLayer = PayUbizApiLayer(activity, payUPaymentParams, checkoutProListener)
                callUi(activity, apiLayer, checkoutProListener)
            } catch (exception: Exception) {
                sendErrorResponse(activity, exception.message, checkoutProListener)
            }
        }
        // On the main thread the UI starts before open returns; from any other thread the work is
        // queued, and open returns first.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable()
        } else {
            activity.runOnUiThread { runOpenPaymentParams(runnable) }
        }
    }

    @JvmStatic
    fun open(
        activity: Activity,
        payUPaymentParams: PayUPaymentParams,
        payUCheckoutProConfig: PayUCheckoutProConfig,
        checkoutProListener: PayUCheckoutProListener
    ) {
        val context = activity.applicationContext
        // This analytics event is built and logged on the calling thread before the thread check.
        // It sits outside the runnable's try, so an exception from convertToJson or logging
        // reaches the caller instead of onError.
        AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            context,
            "CheckoutPro_Initialised",
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "2.10.0"
        ).apply {
            val params = payUPaymentParams.convertToJson().toString()
            val config = payUCheckoutProConfig.convertToJson().toString()
            // Params and config are stored as JSON strings inside event_value, and event_value is
            // then itself added as a string.
            val eventValue = JSONObject()
            eventValue.put("payUCheckoutProConfig", config)
            eventValue.put("payUPaymentParams", params)
            put("event_value", eventValue.toString())
            put("event_type", EventType.Info)
            put("event_severity", EventSeverity.Low)
        }.let {
            AnalyticsHandler.logKibanaData(context, it)
        }
        val runnable = {
            try {
                val apiLayer = PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProConfig, checkoutProListener)
                callUi(activity, apiLayer, checkoutProListener)
            } catch (exception: Exception) {
                sendErrorResponse(activity, exception.message, checkoutProListener)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable()
        } else {
            activity.runOnUiThread { runOpenPaymentConfig(runnable) }
        }
    }

    @JvmStatic
    fun open(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener
    ) {
        val runnable = {
            try {
                callUi(activity, apiLayer, checkoutProListener)
            } catch (exception: Exception) {
                sendErrorResponse(activity, exception.message, checkoutProListener)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable()
        } else {
            activity.runOnUiThread { runOpenApiLayer(runnable) }
        }
    }

    @JvmStatic
    fun open(
        activity: Activity,
        params: HashMap<String, Any>,
        checkoutProListener: PayUCheckoutProListener
    ) {
        val runnable = {
            try {
                // A null parse result is reported as "Payment param missing" and the UI is never
                // started.
                val apiLayer = CheckoutProParser.parse(activity, params, checkoutProListener)
                if (apiLayer == null) {
                    sendErrorResponse(activity, "Payment param missing", checkoutProListener)
                } else {
                    callUi(activity, apiLayer, checkoutProListener)
                }
            } catch (exception: Exception) {
                sendErrorResponse(activity, exception.message, checkoutProListener)
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable()
        } else {
            activity.runOnUiThread { runOpenParamsMap(runnable) }
        }
    }

    // Runs the open action once it has been posted to the UI thread.
    @JvmStatic
    fun runOpenPaymentParams(runnable: () -> Unit) {
        runnable()
    }

    /**
     * Each run helper only invokes its lambda, and each open overload posts through its own
     * helper.
     */
    @JvmStatic
    fun runOpenPaymentConfig(runnable: () -> Unit) {
        runnable()
    }

    @JvmStatic
    fun runOpenApiLayer(runnable: () -> Unit) {
        runnable()
    }

    @JvmStatic
    fun runOpenParamsMap(runnable: () -> Unit) {
        runnable()
    }

    private fun callUi(
        activity: Activity,
        baseApiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener
    ) {
        // The scanner class is checked only when isQrScan is true. If isQrScan is true and the
        // class named by QR_SCANNER.className cannot be found, the listener gets "QR Scanner SDK
        // not available" and startPayment is skipped. If isQrScan is false, startPayment runs
        // without the check.
        if (baseApiLayer.config.isQrScan && !CommonUtils.isClassAvailable(ExternalSdkType.QR_SCANNER.className)) {
            val response = ErrorResponse()
            response.setErrorMessage("QR Scanner SDK not available")
            AnalyticsUtils.logCPCallbackEventKibana(activity, CPCallbackType.Error)
            checkoutProListener.onError(response)
        } else {
            SdkUiInitializer.startPayment(activity, baseApiLayer, checkoutProListener)
        }
    }

    /**
     * errorMessage may be null, for example from an exception without a message, and is passed to
     * ErrorResponse unchanged. The Error callback event is logged before onError, in the same
     * order as the QR branch of callUi.
     */
    private fun sendErrorResponse(
        activity: Activity,
        errorMessage: String?,
        checkoutProListener: PayUCheckoutProListener
    ) {
        val response = ErrorResponse()
        response.setErrorMessage(errorMessage)
        AnalyticsUtils.logCPCallbackEventKibana(activity, CPCallbackType.Error)
        checkoutProListener.onError(response)
    }
}
