/*
 * Copies merchant settings from a config response onto a PayUCheckoutProConfig. The settings
 * arrive as a JSON array of key/value objects under "result". Each entry is checked against every
 * supported key, and any key that matches overwrites the matching config field in place.
 */
package com.payu.checkoutpro.utils

import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import org.json.JSONArray
import org.json.JSONObject

/**
 * Applies the key/value entries of a config response's `result` array to a [PayUCheckoutProConfig].
 */
internal object CheckoutProConfigParser {

    /** Sets each known key of the `result` array on [config]; unknown keys are ignored. */
    @JvmStatic
    fun applyConfigResult(result: JSONObject?, config: PayUCheckoutProConfig?) {
        // With a null response, or no "result" array, the config is left untouched.
        if (result == null) return
        val configArr: JSONArray = result.optJSONArray("result") ?: return

        // Entries are applied in array order, so when a key appears twice the later value wins.
        for (i in 0 until configArr.length()) {
            val eachJSONObject = configArr.getJSONObject(i)
            // With a null config the loop still runs but changes nothing.
            if (config != null) {
                // get throws JSONException when an entry has no "key", which aborts the loop and
                // leaves earlier entries already applied.
                if (eachJSONObject.get("key") == "merchantName") {
                    // toString accepts a value of any JSON type, unlike the flag and number keys
                    // below.
                    config.merchantName = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "merchantLogo") {
                    config.merchantLogoUrl = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "autoApprove") {
                    // The value must be a JSON string, so a JSON boolean fails the cast. toBoolean
                    // is true only for "true" in any case, so "yes" sets false.
                    config.autoApprove = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "autoSelectOtp") {
                    config.autoSelectOtp = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "showExitConfirmationOnPaymentScreen") {
                    config.showExitConfirmationOnPaymentScreen = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "showExitConfirmationOnCheckoutScreen") {
                    config.showExitConfirmationOnCheckoutScreen = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "showToolbar") {
                    config.showCbToolbar = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "merchantSmsPermission") {
                    config.merchantSmsPermission = (eachJSONObject.get("value") as String).toBoolean()
                }
                if (eachJSONObject.get("key") == "merchantResponseTimeout") {
                    // A non-numeric string such as "30s" makes toInt throw NumberFormatException,
                    // which leaves the rest of the array unapplied.
                    config.merchantResponseTimeout = (eachJSONObject.get("value") as String).toInt()
                }
                if (eachJSONObject.get("key") == "waitingTime") {
                    config.waitingTime = (eachJSONObject.get("value") as String).toInt()
                }
                if (eachJSONObject.get("key") == "paymentModesOrder") {
                    // The value is itself a JSON array encoded as a string, e.g.
                    // "[{\"paymentType\":\"UPI_INTENT\"}]", and each element becomes a
                    // PaymentMode.
                    val paymentModesData: JSONArray = JSONArray(eachJSONObject.get("value") as String)
                    val finalPaymentModesOrder: ArrayList<PaymentMode> = ArrayList()
                    for (j in 0 until paymentModesData.length()) {
                        val obj: JSONObject = paymentModesData.getJSONObject(j)
                        // valueOf throws IllegalArgumentException for a name that is not a
                        // PaymentType, so one unknown type aborts the whole parse.
                        finalPaymentModesOrder.add(
                            PaymentMode(
                                PaymentType.valueOf(
                                    obj.getString("paymentType")
                                )
                            )
                        )
                    }
                    // The list replaces the previous order entirely instead of merging with it.
                    config.paymentModesOrder = finalPaymentModesOrder
                }
                if (eachJSONObject.get("key") == "primaryColor") {
                    config.primaryColor = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "primaryColorDark") {
                    config.primaryColorDark = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "primaryColorAccent") {
                    config.primaryColorAccent = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "baseTextColor") {
                    config.baseTextColor = eachJSONObject.get("value").toString()
                }
                if (eachJSONObject.get("key") == "upiAppsOrder") {
                    config.upiAppsOrder = eachJSONObject.get("value").toString()
                }
            }
        }
    }

}
