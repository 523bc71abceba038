/*
 * Copies server-sent settings onto a checkout configuration and reads a cached settings object
 * from shared preferences. applyServerConfig walks the "result" array of key/value objects. For
 * each recognised key it converts the value to a Boolean, an Int, a payment-mode list or plain
 * text and assigns it to the matching config field; unknown keys are ignored. getCachedConfig
 * returns the stored JSON only while its "app_version" matches the installed app's versionName.
 * Otherwise it deletes the cache entry so later reads find nothing.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.pm.PackageManager
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentType
import com.payu.checkoutpro.models.PayUCheckoutProConfig
import org.json.JSONArray
import org.json.JSONObject

internal object CheckoutProConfigStore {
    /**
     * Mutates config in place. A null serverConfig, a missing "result" array or a null config
     * leaves everything unchanged. Entries are applied in array order, so a later entry with the
     * same key overwrites an earlier one.
     */
    fun applyServerConfig(serverConfig: JSONObject?, config: PayUCheckoutProConfig?) {
        if (serverConfig == null) {
            return
        }
        val jsonArray = serverConfig.optJSONArray("result") ?: return
        for (i in 0 until jsonArray.length()) {
            val jsonObj = jsonArray.getJSONObject(i)
            config?.let {
                // Each entry is compared against every known key in turn. A key that is not a
                // String never matches any of them. An entry without "key" makes get throw
                // JSONException, which ends the loop.
                if (jsonObj.get("key") == "merchantName") {
                    it.merchantName = jsonObj.get("value").toString()
                }
                if (jsonObj.get("key") == "merchantLogo") {
                    it.merchantLogoUrl = jsonObj.get("value").toString()
                }
                if (jsonObj.get("key") == "autoApprove") {
                    // Boolean settings must arrive as JSON strings, because the cast throws for a
                    // JSON boolean. toBoolean yields true only for "true" in any letter case, so
                    // "yes" or "1" become false.
                    it.autoApprove = (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "autoSelectOtp") {
                    it.autoSelectOtp = (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "showExitConfirmationOnPaymentScreen") {
                    it.showExitConfirmationOnPaymentScreen =
                        (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "showExitConfirmationOnCheckoutScreen") {
                    it.showExitConfirmationOnCheckoutScreen =
                        (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "showToolbar") {
                    it.showCbToolbar = (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "merchantSmsPermission") {
                    it.merchantSmsPermission = (jsonObj.get("value") as String).toBoolean()
                }
                if (jsonObj.get("key") == "merchantResponseTimeout") {
                    // The value must be decimal text; toInt throws NumberFormatException for
                    // something like "30s".
                    it.merchantResponseTimeout = (jsonObj.get("value") as String).toInt()
                }
                if (jsonObj.get("key") == "waitingTime") {
                    it.waitingTime = (jsonObj.get("value") as String).toInt()
                }
                if (jsonObj.get("key") == "paymentModesOrder") {
                    // The value is a JSON array encoded inside a string, such as
                    // [{"paymentType":"CARD"}]. Each element's paymentType must name a PaymentType
                    // constant, or valueOf throws IllegalArgumentException. The resulting list
                    // keeps the server's order.
                    val paymentOrderArray = JSONArray(jsonObj.get("value") as String)
                    val paymentModeOrders = arrayListOf<PaymentMode>()
                    for (i in 0 until paymentOrderArray.length()) {
                        val paymentOrderObj = paymentOrderArray.getJSONObject(i)
                        paymentModeOrders.add(
                            PaymentMode(
                                PaymentType.valueOf(paymentOrderObj.getString("paymentType"))
                            )
                        )
                    }
                    // The new list replaces any earlier order entirely rather than merging with
                    // it.
                    it.paymentModesOrder = paymentModeOrders
                }
                if (jsonObj.get("key") == "primaryColor") {
                    // Colour values are copied as text with no format check.
                    it.primaryColor = jsonObj.get("value").toString()
                }
                if (jsonObj.get("key") == "primaryColorDark") {
                    it.primaryColorDark = jsonObj.get("value").toString()
                }
                if (jsonObj.get("key") == "primaryColorAccent") {
                    it.primaryColorAccent = jsonObj.get("value").toString()
                }
                if (jsonObj.get("key") == "baseTextColor") {
                    it.baseTextColor = jsonObj.get("value").toString()
                }
            }
        }
    }

    /**
     * Returns the cache only if it was saved for the installed app version, and null when nothing
     * is stored. Malformed JSON or a missing "app_version" field makes this throw JSONException.
     */
    fun getCachedConfig(context: Context): JSONObject? {
        val sharedPreferences =
            context.getSharedPreferences("CheckoutProPreference", Context.MODE_PRIVATE)
        sharedPreferences.getString("checkoutpro_config", null)?.let {
            val jsonObject = JSONObject(it)
            val appVersion = jsonObject.getString("app_version")
            // If the package lookup fails, versionName keeps this initial value for the comparison
            // below. A null versionName from PackageInfo never matches.
            var versionName: String? = ""
            try {
                versionName = context.packageManager.getPackageInfo(
                    context.packageName, 0
                ).versionName
            } catch (e: PackageManager.NameNotFoundException) {
                e.printStackTrace()
            }
            // The comparison ignores case, so a stored "1.2.0-RC" matches an installed "1.2.0-rc".
            if (appVersion.equals(versionName, ignoreCase = true)) {
                return jsonObject
            } else {
                // A mismatched entry is removed, so later calls return null until a new config is
                // stored. apply writes asynchronously.
                with(
                    context.getSharedPreferences(
                        "CheckoutProPreference",
                        Context.MODE_PRIVATE
                    ).edit()
                ) {
                    remove("checkoutpro_config")
                    apply()
                }
            }
        }
        return null
    }
}
