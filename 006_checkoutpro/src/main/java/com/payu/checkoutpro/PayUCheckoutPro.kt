/*
 * Launches a checkout payment screen from any of four entry points: payment params, params plus
 * config, a ready API layer, or a raw map. Each open overload builds or receives a BaseApiLayer
 * and moves work onto the main thread through a small helper. It then hands the layer to callUi,
 * which checks the QR prerequisite, starts the UI through SdkUiInitializer, and then asks Google
 * Play services to update the security provider. Failures reach the caller's
 * PayUCheckoutProListener through sendErrorResponse, which also records an error callback event.
 */
package com.payu.checkoutpro

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.security.ProviderInstaller
import com.payu.base.models.BaseApiLayer
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import com.payu.checkoutpro.models.ExternalSdkType
import com.payu.checkoutpro.parser.CheckoutProMapParser
import com.payu.checkoutpro.utils.CheckoutUtils2
import com.payu.checkoutpro.utils.EventSeverity
import com.payu.checkoutpro.utils.EventType
import com.payu.ui.SdkUiInitializer
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import kotlin.jvm.JvmStatic
import org.json.JSONObject

object PayUCheckoutPro {

    /**
     * Used to start the CheckoutPro Payment
     *
     * @param activity               app activity instance
     * @param payUPaymentParams      immutable params required by SDK
     * @param checkoutProListener    callback response of transaction
     */
    @JvmStatic
    fun open(activity: Activity,
             payUPaymentParams: PayUPaymentParams,
             checkoutProListener: PayUCheckoutProListener) {

        // Building the layer inside the try means a constructor exception becomes an onError
        // callback instead of reaching the caller.
        runOpenParamsAction(activity) {
            try {
                callUi(activity,
                        PayUbizApiLayer(activity, payUPaymentParams, checkoutProListener),
                        checkoutProListener)

            } catch (e: Exception) {
                // e.message can be null for exceptions without a message, and the null is passed
                // on unchanged to the error response.
                sendErrorResponse(activity, e.message, checkoutProListener)

            }
        }
    }

    /**
     * Used to start the CheckoutPro Payment
     *
     * @param activity               app activity instance
     * @param payUPaymentParams      immutable params required by SDK
     * @param payUCheckoutProConfig  configuration for checkout page
     * @param checkoutProListener    callback response of transaction
     */
    @JvmStatic
    fun open(activity: Activity,
             payUPaymentParams: PayUPaymentParams,
             payUCheckoutProConfig: PayUCheckoutProConfig,
             checkoutProListener: PayUCheckoutProListener) {

        //Logging data to Kibana
        val context: Context = activity.applicationContext
        // Serialising params and config happens on the caller's thread and outside any try, so an
        // exception here propagates to the caller and is not turned into onError.
        val paramsString: String = payUPaymentParams.convertToJson().toString()
        val configString: String = payUCheckoutProConfig.convertToJson().toString()
        val analyticObject: JSONObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(context,
                "CheckoutPro_Initialised",
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "3.1.0")

        // Both payloads are stored as already-stringified JSON, so event_value holds a JSON string
        // that contains nested JSON strings.
        val params = JSONObject()
        params.put("payUCheckoutProConfig", configString)
        params.put("payUPaymentParams", paramsString)

        analyticObject.put("event_value", params.toString())
        analyticObject.put("event_type", EventType.Info)
        analyticObject.put("event_severity", EventSeverity.Low)

        AnalyticsHandler.logKibanaData(context, analyticObject)

        // Only the UI launch is switched to the main thread; the analytics event above has already
        // been sent from whatever thread called open.
        runOpenConfigAction(activity) {
            try {
                callUi(activity,
                        PayUbizApiLayer(activity, payUPaymentParams, payUCheckoutProConfig, checkoutProListener),
                        checkoutProListener)

            } catch (e: Exception) {
                sendErrorResponse(activity, e.message, checkoutProListener)

            }
        }
    }


    /**
     * Used to start the CheckoutPro Payment
     *
     * @param activity               app activity instance
     * @param apiLayer               API layer passed to the sdk
     * @param checkoutProListener     [PayUCheckoutProListener] callback response
     */
    @JvmStatic
    fun open(activity: Activity,
             apiLayer: BaseApiLayer,
             checkoutProListener: PayUCheckoutProListener) {

        // The supplied layer is used as is; its getConfig() result decides whether the QR check in
        // callUi applies.
        runOpenApiLayerAction(activity) {
            try {
                callUi(activity, apiLayer, checkoutProListener)

            } catch (e: Exception) {
                sendErrorResponse(activity, e.message, checkoutProListener)

            }
        }
    }

    /**
     * Used to start the CheckoutPro Payment
     *
     * @param activity               app activity instance
     * @param params                 params object passed to the sdk
     * @param checkoutProListener     [PayUCheckoutProListener] callback response
     */
    @JvmStatic
    fun open(activity: Activity,
             params: HashMap<String, Any>,
             checkoutProListener: PayUCheckoutProListener) {

        // Parsing the map runs on the main thread too, because it happens inside the action.
        runOpenMapAction(activity) {
            try {
                val apiLayer: PayUbizApiLayer? = CheckoutProMapParser.createLayer(activity, params, checkoutProListener)

                // createLayer signals unusable input by returning null, which is reported with a
                // fixed message rather than an exception.
                if (apiLayer == null) {
                    sendErrorResponse(activity, "Payment param missing", checkoutProListener)
                } else {
                    callUi(activity, apiLayer, checkoutProListener)
                }
            } catch (e: Exception) {
                sendErrorResponse(activity, e.message, checkoutProListener)

            }
        }
    }

    /**
     * Order matters: the QR prerequisite is checked first, then the payment UI starts, and only
     * after that is the security provider updated. Any exception other than the two Play services
     * ones caught below propagates to the open overload's try block.
     */
    private fun callUi(
        activity: Activity,
        apiLayer: BaseApiLayer,
        checkoutProListener: PayUCheckoutProListener
    ) {
        // check if qr scanner sdk is available if QR flow is requested.
        if (apiLayer.getConfig().isQrScan) {
            // Availability is tested by class lookup on the name from ExternalSdkType.QR_SCANNER,
            // so the payment can fail early when that class is absent from the app.
            if (!CheckoutUtils2.isClassAvailable(ExternalSdkType.QR_SCANNER.getClassName())) {
                sendErrorResponse(
                    activity,
                    "QR Scanner SDK not available",
                    checkoutProListener
                )
                // Returning here skips both startPayment and the provider install, so the listener
                // sees only onError.
                return
            }
        }
        SdkUiInitializer.startPayment(activity, apiLayer, checkoutProListener)

        try {
            // installIfNeeded blocks while Play services patches the platform security provider;
            // both failure kinds below are only logged, and the payment already started is not
            // interrupted.
            ProviderInstaller.installIfNeeded(activity)
        } catch (e: GooglePlayServicesRepairableException) {
            // Kotlin's nullable toString turns a missing message into the text "null" rather than
            // throwing.
            val exceptionMessage: String = e.message.toString()

            val context: Context = activity
            val analyticsObject: JSONObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(context,
                    "checkout_pro_sdk_transaction",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProUI",
                    "3.1.0")

            analyticsObject.put("event_value", exceptionMessage)
            analyticsObject.put("event_type", EventType.Info)
            analyticsObject.put("event_severity", EventSeverity.Low)

            AnalyticsHandler.logKibanaData(context, analyticsObject)

        } catch (e: GooglePlayServicesNotAvailableException) {
            // Same logging as the repairable case; no user prompt is shown for a missing Play
            // services install.
            val exceptionMessage: String = e.message.toString()

            val context: Context = activity
            val analyticsObject: JSONObject = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(context,
                    "checkout_pro_sdk_transaction",
                    "com.payu.checkoutpro",
                    "PayUCheckoutProUI",
                    "3.1.0")

            analyticsObject.put("event_value", exceptionMessage)
            analyticsObject.put("event_type", EventType.Info)
            analyticsObject.put("event_severity", EventSeverity.Low)

            AnalyticsHandler.logKibanaData(context, analyticsObject)
        }
    }

    /**
     * Shared by every failure path, whether a QR check, a null layer or a caught exception.
     */
    private fun sendErrorResponse(activity: Activity, errorMessage: String?,
                                  checkoutProListener: PayUCheckoutProListener) {

        val errorResponse = ErrorResponse().apply { setErrorMessage(errorMessage) }

        // The error callback event is logged before onError runs, so it is recorded even if the
        // listener throws.
        AnalyticsUtils.logCPCallbackEventKibana(activity, CPCallbackType.Error)
        checkoutProListener.onError(errorResponse)
    }

    /**
     * crossinline is needed because action is called inside the Runnable given to runOnUiThread, a
     * non-inlined lambda where non-local returns are not allowed.
     */
    private inline fun runOpenParamsAction(activity: Activity, crossinline action: () -> Unit) {
        // On a thread without a Looper, myLooper() returns null, so the comparison is false and
        // the action is posted.
        val inUIThread = Looper.myLooper() == Looper.getMainLooper()
        if (inUIThread) {
            action()
        } else {
            // runOnUiThread posts the action, so open returns before the UI starts; on the main
            // thread the action runs synchronously instead.
            activity.runOnUiThread { action() }
        }
    }

    /**
     * Same main-thread dispatch as runOpenParamsAction, used by the config overload.
     */
    private inline fun runOpenConfigAction(activity: Activity, crossinline action: () -> Unit) {
        val inUIThread = Looper.myLooper() == Looper.getMainLooper()
        if (inUIThread) {
            action()
        } else {
            activity.runOnUiThread { action() }
        }
    }

    /**
     * Same main-thread dispatch, used by the BaseApiLayer overload.
     */
    private inline fun runOpenApiLayerAction(activity: Activity, crossinline action: () -> Unit) {
        val inUIThread = Looper.myLooper() == Looper.getMainLooper()
        if (inUIThread) {
            action()
        } else {
            activity.runOnUiThread { action() }
        }
    }

    /**
     * Same main-thread dispatch, used by the map overload, so map parsing also runs on the main
     * thread.
     */
    private inline fun runOpenMapAction(activity: Activity, crossinline action: () -> Unit) {
        val inUIThread = Looper.myLooper() == Looper.getMainLooper()
        if (inUIThread) {
            action()
        } else {
            activity.runOnUiThread { action() }
        }
    }
}
