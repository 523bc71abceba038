/*
 * Holds checkout-screen options on top of BaseConfig and flattens them, together with BaseConfig's
 * own fields, into one JSONObject. Scalar options are always written. Nullable values are written
 * only when set, and list values are joined into single strings rather than JSON arrays.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig
import org.json.JSONObject

class PayUCheckoutProConfig : BaseConfig() {

    var showCbToolbar = true
    var merchantSmsPermission = true
    var autoSelectOtp = false
    var autoApprove = false
    var surePayCount = 0
    var showExitConfirmationOnPaymentScreen = true
    var merchantResponseTimeout: Int = 10000
    var waitingTime: Int = 30000
    var enableSslDialog = false

    /**
     * Reads the field values at call time, so later changes to this config are not reflected in an
     * object already returned.
     */
    fun convertToJson(): JSONObject {
        val params = JSONObject().apply {
            put("showCbToolbar", showCbToolbar)
            put("merchantSmsPermission", merchantSmsPermission)
            put("autoSelectOtp", autoSelectOtp)
            put("autoApprove", autoApprove)
            put("surePayCount", surePayCount)
            put("showExitConfirmationOnPaymentScreen", showExitConfirmationOnPaymentScreen)
            put("merchantResponseTimeout", merchantResponseTimeout)
            put("waitingTime", waitingTime)
            put("enableSslDialog", enableSslDialog)
        }
        // Joined with joinToString's default ", " separator, e.g. two options with types A and B
        // give the string "A, B".
        paymentModesOrder?.let { params.put("paymentModesOrder", it.map { paymentOption -> paymentOption.paymentType }.joinToString()) }
        // Each cart item becomes its own JSON text and the texts are joined with ", ", so the
        // value is one string, not a JSON array.
        cartDetails?.let { params.put("cartDetails", it.joinToString { item -> item.convertToJson().toString() }) }
        customNoteDetails?.let { params.put("customNoteDetails", it.toString()) }

        // from BaseConfig
        params.put("showExitConfirmationOnCheckoutScreen", showExitConfirmationOnCheckoutScreen)
        // If merchantName is null, org.json's put removes the key instead of storing a null.
        params.put("merchantName", merchantName)
        merchantLogo?.let { params.put("merchantLogo", it) }
        // Each map in the list is turned into JSON text, and the texts are joined with ", " the
        // same way as the cart items.
        enforcePaymentList?.let { params.put("enforcePaymentList", it.joinToString { map -> JSONObject(map).toString() }) }
        merchantLogoUrl?.let { params.put("merchantLogoUrl", it) }
        primaryColor?.let { params.put("primaryColor", it) }
        primaryColorDark?.let { params.put("primaryColorDark", it) }
        primaryColorAccent?.let { params.put("primaryColorAccent", it) }
        baseTextColor?.let { params.put("baseTextColor", it) }
        params.put("showMerchantLogo", showMerchantLogo)
        params.put("enableSavedCard", enableSavedCard)
        params.put("isQrScan", isQrScan)
        params.put("enableREOptions", enableREOptions)
        upiAppsOrder?.let { params.put("upiAppsOrder", it) }

        return params
    }
}
