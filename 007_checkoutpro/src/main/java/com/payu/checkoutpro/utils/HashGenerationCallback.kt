/*
 * Receives generated hashes for one hash request, logs the outcome to analytics and forwards the
 * map to the listener registered under its key. A map that is empty or holds an empty value is
 * reported as an error through the checkout listener and is not forwarded. Every path records an
 * analytics event timed from the timestamp CommonUtils keeps for the event name; with a null
 * context the event goes to a context-free log list. On success the registered listener is removed
 * after being called, so a later delivery for the same key finds none.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import com.payu.base.models.ErrorResponse
import com.payu.checkoutpro.models.HashCallbackBase
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.listeners.PayUHashGenerationListener
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import com.payu.ui.model.utils.CPCallbackType
import org.json.JSONObject

class HashGenerationCallback(
    private val hashCallback: HashCallbackBase,
    private val context: Context?,
    private val listener: PayUCheckoutProListener
) : PayUHashGenerationListener {

    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // With no stored timestamp the start is 0, so event_time becomes the current epoch time; a
        // start at 1000 and a call at 1500 gives 500.
        val timeDiff =
            System.currentTimeMillis() - (CommonUtils.timestamps[hashCallback.eventName] as? Long ?: 0L)

        // An empty map fails before any key is read, so no registered listener is called or
        // removed.
        if (hashMap.isEmpty()) {
            val error = ErrorResponse().apply {
                errorMessage = "${hashCallback.eventName} Hash cannot be null or empty"
            }

            AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                context,
                "CP_HASH_GENERATED:" + hashCallback.eventName,
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "2.10.0"
            ).apply {
                put("event_value", "failure {message: ${hashCallback.eventName} Hash cannot be null or empty}")
                put("event_time", timeDiff)
                put("event_type", EventType.Error)
                put("status", EventStatus.Failure)
                put("event_severity", EventSeverity.High)
            }.also {
                if (context == null) {
                    AnalyticsUtils.addLogInLogListWithoutContext(it)
                } else {
                    AnalyticsHandler.logKibanaData(context, it)
                }
            }

            // This records the callback outcome itself as an error event, separate from the hash
            // event above.
            AnalyticsUtils.logCPCallbackEventKibana(context, CPCallbackType.Error)

            listener.onError(error)

        } else {
            // The listener is looked up by the last key seen in the map
            var hashName = ""
            // The first empty value logs and reports an error and ends the call, so the success
            // log and forwarding below do not run.
            hashMap.forEach {
                hashName = it.key
                if (it.value.isNullOrEmpty()) {
                    val error = ErrorResponse().apply {
                        errorMessage = "${hashCallback.eventName} Hash cannot be null or empty"
                    }

                    AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                        context,
                        "CP_HASH_GENERATED:" + hashCallback.eventName,
                        "com.payu.checkoutpro",
                        "PayUCheckoutProWrapper",
                        "2.10.0"
                    ).apply {
                        put("event_value", "failure {message: ${hashCallback.eventName} Hash cannot be null or empty}")
                        put("event_time", timeDiff)
                        put("event_type", EventType.Error)
                        put("status", EventStatus.Failure)
                        put("event_severity", EventSeverity.High)
                    }.also {
                        if (context == null) {
                            AnalyticsUtils.addLogInLogListWithoutContext(it)
                        } else {
                            AnalyticsHandler.logKibanaData(context, it)
                        }
                    }

                    AnalyticsUtils.logCPCallbackEventKibana(context, CPCallbackType.Error)

                    listener.onError(error)
                    return
                }
            }

            AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
                context,
                "CP_HASH_GENERATED:" + hashCallback.eventName,
                "com.payu.checkoutpro",
                "PayUCheckoutProWrapper",
                "2.10.0"
            ).apply {
                put("event_value", JSONObject().apply {
                    // Only the value under the event name is logged; if the map uses another key,
                    // this value is null.
                    put("generatedHash", hashMap[hashCallback.eventName])
                }.toString())
                put("event_time", timeDiff)
                put("event_type", EventType.Info)
                put("status", EventStatus.Success)
                put("event_severity", EventSeverity.Low)
            }.also {
                if (context == null) {
                    AnalyticsUtils.addLogInLogListWithoutContext(it)
                } else {
                    AnalyticsHandler.logKibanaData(context, it)
                }
            }

            CommonUtils.listeners[hashName]?.onHashGenerated(hashMap)
            // Removing the entry means each registration receives at most one successful delivery.
            CommonUtils.listeners.remove(hashName)
        }

    }
}
