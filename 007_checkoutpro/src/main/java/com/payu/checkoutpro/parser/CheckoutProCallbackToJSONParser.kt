package com.payu.checkoutpro.parser

import android.app.Activity
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.parser.constants.PayUHybridValues
import com.payu.ui.model.listeners.PayUHashGenerationListener

/**
 * Converts CheckoutPro callbacks into plain objects and maps, and passes generated hashes
 * to the stored [PayUHashGenerationListener].
 */
internal class CheckoutProCallbackToJSONParser {

    /**
     * Set only by generateHash. While it is null, hashGenerated still reports success through
     * errorCallback(null) but delivers the hashes to no one.
     */
    private var hashListener: PayUHashGenerationListener? = null

    /**
     * Passes the generated hashes to the stored listener on the UI thread
     * @param activity Android activity on whose UI thread the hashes are delivered
     * @param hash HashMap that contains the hashes to pay through the PayU Payments SDK
     * @param errorCallback Callback that receives an error, or null on success
     */
    fun hashGenerated(
        activity: Activity?,
        hash: Any?,
        errorCallback: (ErrorResponse?) -> Unit,
    ) {
        // A value that is not a HashMap becomes null here and is reported as a hash error below.
        // The check covers only the HashMap type, not the key or value types.
        val map = hash as? HashMap<String, String?>

        val context = activity
        // The activity is checked before the hashes, so a missing, finishing or destroyed activity
        // takes precedence. Both error paths call errorCallback on the calling thread, not on the
        // UI thread.
        if (context == null || context.isFinishing || context.isDestroyed) {
            val errorResponse =
                ErrorResponse().also {
                    it.errorMessage = PayUHybridValues.Error.ACTIVITY_OR_CONTEXT_NULL
                    it.errorCode = PayUHybridValues.Error.NULL_CONTEXT_ERROR_CODE
                }
            errorCallback(errorResponse)
            return
        }

        if (map.isNullOrEmpty()) {
            val errorResponse =
                ErrorResponse().also {
                    it.errorCode = PayUHybridValues.Error.HASH_NOT_GENERATED_ERROR_CODE
                    it.errorMessage = PayUHybridValues.Error.HASH_NOT_GENERATED_ERROR
                }
            errorCallback(errorResponse)
            return
        }

        // The listener gets the hashes before errorCallback(null) signals success, and both run on
        // the activity's UI thread.
        context.runOnUiThread {
            hashListener?.onHashGenerated(map)
            errorCallback(null)
        }
    }

    /**
     * Returns the transaction response after a successful payment
     * @param response object received from the CheckoutPro callback, that contains
     * the transaction response
     */
    fun onPaymentSuccess(response: Any): Any {
        return response
    }

    /**
     * Returns the transaction response after a failed payment
     * @param response object received from the CheckoutPro callback, that contains
     * the transaction response
     */
    fun onPaymentFailure(response: Any): Any {
        return response
    }

    /**
     * Returns a map describing a payment cancellation
     * @param isTxnInitiated whether the transaction had been initiated before the cancellation
     */
    fun onPaymentCancel(isTxnInitiated: Boolean): Any {
        val isTxnInitiatedMap = HashMap<String, Any>()
        // This key must match PayUHybridKeys.Others.isTxnInitiated, which is not referenced here.
        isTxnInitiatedMap["isTxnInitiated"] = isTxnInitiated
        return isTxnInitiatedMap
    }

    /**
     * Returns a map describing an error that occurred during the payment process
     * @param errorResponse An object that contains an error code and a human-readable message
     */
    fun onError(errorResponse: ErrorResponse): Any {
        val errorResponseMap = HashMap<String, Any?>()
        val errorMsg =
            if (errorResponse.errorMessage?.isNotEmpty() == true) {
                errorResponse.errorMessage
            } else {
                PayUHybridValues.Error.SOME_ERROR_OCCURRED
            }

        // These keys must match PayUHybridKeys.Others.errorCode and errorMsg.
        errorResponseMap["errorCode"] = errorResponse.errorCode
        errorResponseMap["errorMsg"] = errorMsg
        return errorResponseMap
    }

    /**
     * Stores the listener through which generated hashes are provided to the SDK
     * @param hash HashMap that contains the hashes to pay through the PayU Payments SDK
     * @param onHashGenerationListener PayUHashGenerationListener that will receive the
     * generated hashes
     */
    fun generateHash(
        hash: HashMap<String, String>,
        onHashGenerationListener: PayUHashGenerationListener,
    ): HashMap<String, String> {
        // This replaces any earlier listener, so only the last call receives hashes. The hash map
        // is returned unchanged.
        this.hashListener = onHashGenerationListener
        return hash
    }
}
