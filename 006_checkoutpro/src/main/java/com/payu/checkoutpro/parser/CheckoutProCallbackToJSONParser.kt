/*
 * Turns checkout callbacks into plain values for a hybrid bridge. Success and failure payloads
 * pass through unchanged, while cancel and error become small string-keyed maps. Hash generation
 * happens in two calls on the same instance. generateHash stores the listener and returns the raw
 * request data. hashGenerated later validates the computed hashes and hands them to that stored
 * listener. If generateHash was never called, the listener is null and the null-checked call
 * delivers nothing.
 */
package com.payu.checkoutpro.parser

import android.app.Activity
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.parser.constants.PayUHybridKeys
import com.payu.checkoutpro.parser.constants.PayUHybridValues
import com.payu.ui.model.listeners.PayUHashGenerationListener

class CheckoutProCallbackToJSONParser {

    /**
     * Written by generateHash and read by hashGenerated; it keeps only the latest listener, so a
     * second generateHash call replaces the first.
     */
    private var hashListener: PayUHashGenerationListener? = null
    fun onPaymentSuccess(response: Any): Any {
        return response
    }
    fun onPaymentFailure(response: Any): Any {
        return response
    }
    fun onPaymentCancel(isTxnInitiated: Boolean): Any {
        val returnData = HashMap<String, Any>()
        // For example, a cancel before any transaction started yields a one-entry map
        // {"isTxnInitiated": false}.
        returnData[PayUHybridKeys.Others.isTxnInitiated] = isTxnInitiated
        return returnData
    }
    fun onError(errorResponse: ErrorResponse): Any {
        val returnData = HashMap<String, Any?>()
        // This default survives when the response message is null or empty; for example,
        // errorMessage "" still reports this text.
        var errorMessage = "Some error occurred..."
        val responseMessage = errorResponse.errorMessage
        if (responseMessage != null && responseMessage.isNotEmpty()) {
            errorMessage = responseMessage
        }
        // The code is copied as-is and may be null, which is why the map's values are nullable.
        var errorCode = errorResponse.errorCode
        returnData[PayUHybridKeys.Others.errorCode] = errorCode
        returnData[PayUHybridKeys.Others.errorMsg] = errorMessage
        return returnData
    }
    fun generateHash(
        data: HashMap<String, String>,
        hashGenListener: PayUHashGenerationListener
    ): HashMap<String, String> {
        // The data is returned unchanged so the caller can forward it for hashing, while the
        // listener is kept for the later hashGenerated call.
        hashListener = hashGenListener
        return data
    }
    /**
     * The checks run in order: activity present, activity alive, params is a HashMap, map
     * non-empty. The first failure reports through errorCB and returns, so errorCB fires once per
     * call.
     */
    fun hashGenerated(context: Activity?, params: Any?, errorCB: (error: ErrorResponse?) -> Unit) {
        val currentContext = context ?: run {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = "Current Context cannot run with Activity null"
            errorResponse.errorCode = PayUHybridValues.Error.NULL_CONTEXT_ERROR_CODE
            errorCB(errorResponse)
            return
        }
        // A finishing or destroyed activity is reported with the same code and message as a null
        // one.
        if (currentContext.isFinishing || currentContext.isDestroyed) {
            val errorResponse = ErrorResponse()
            errorResponse.errorMessage = "Current Context cannot run with Activity null"
            errorResponse.errorCode = PayUHybridValues.Error.NULL_CONTEXT_ERROR_CODE
            errorCB(errorResponse)
            return
        }
        // Because of erasure, this cast checks only that params is a HashMap, not the types of its
        // keys or values.
        val hashes = params as? HashMap<String, String> ?: run {
            val errorResponse = ErrorResponse()
            errorResponse.errorCode = PayUHybridValues.Error.HASH_NOT_GENERATED_ERROR_CODE
            errorResponse.errorMessage = "The value of generate Hash is not valid"
            errorCB(errorResponse)
            return
        }
        if (hashes.isEmpty()) {
            val errorResponse = ErrorResponse()
            errorResponse.errorCode = PayUHybridValues.Error.HASH_NOT_GENERATED_ERROR_CODE
            errorResponse.errorMessage = "The value of generate Hash is not valid"
            errorCB(errorResponse)
            return
        }
        // The listener and errorCB(null) both run on the UI thread, with the listener going first.
        currentContext.runOnUiThread {
            hashListener?.onHashGenerated(hashes)
            // A null error signals that the hashes were delivered.
            errorCB(null)
        }

    }
}
