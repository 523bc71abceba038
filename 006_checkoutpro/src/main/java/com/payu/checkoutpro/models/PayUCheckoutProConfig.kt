/*
 * Holds checkout display and behaviour settings on top of BaseConfig and flattens them, together
 * with inherited BaseConfig values, into one JSONObject. convertToJson always writes this class's
 * own fields first, then the inherited flags, lists and optional strings. List-valued settings are
 * stored as single comma-separated strings, not JSON arrays. Nullable values are written only when
 * present, apart from merchantName, which relies on org.json dropping null values.
 */
package com.payu.checkoutpro.models

import com.payu.base.models.BaseConfig
import com.payu.base.models.OrderDetails
import com.payu.base.models.PaymentMode
import org.json.JSONObject

class PayUCheckoutProConfig : BaseConfig() {

    /**
     * convertToJson serializes each property below under a key equal to its name, with these
     * defaults when unset.
     */
    var showCbToolbar = true

    var merchantSmsPermission = true

    var autoSelectOtp = false

    var autoApprove = false

    var surePayCount = 0

    var showExitConfirmationOnPaymentScreen = true

    var merchantResponseTimeout = 10000

    var waitingTime = 30000

    var enableSslDialog = false

    /**
     * Builds a new object on each call, keyed by property names. Booleans and Ints are written
     * with their own types, and the list settings are written as strings.
     */
    fun convertToJson(): JSONObject {
        return JSONObject().apply {
            val SHOW_CB_TOOLBAR = "showCbToolbar"
            val SHOW_CB_TOOLBAR_VALUE: Boolean = this@PayUCheckoutProConfig.showCbToolbar

            put(SHOW_CB_TOOLBAR,SHOW_CB_TOOLBAR_VALUE)

            val MERCHANT_SMS_PERMISSION = "merchantSmsPermission"
            val MERCHANT_SMS_PERMISSION_VALUE: Boolean = this@PayUCheckoutProConfig.merchantSmsPermission

            put(MERCHANT_SMS_PERMISSION,MERCHANT_SMS_PERMISSION_VALUE)

            val AUTO_SELECT_OTP = "autoSelectOtp"
            val AUTO_SELECT_OTP_VALUE: Boolean = this@PayUCheckoutProConfig.autoSelectOtp

            put(AUTO_SELECT_OTP,AUTO_SELECT_OTP_VALUE)

            val AUTO_APPROVE = "autoApprove"
            val AUTO_APPROVE_VALUE: Boolean = this@PayUCheckoutProConfig.autoApprove

            put(AUTO_APPROVE,AUTO_APPROVE_VALUE)

            val SURE_PAY_COUNT = "surePayCount"
            val SURE_PAY_COUNT_VALUE: Int = this@PayUCheckoutProConfig.surePayCount

            put(SURE_PAY_COUNT,SURE_PAY_COUNT_VALUE)

            val SHOW_EXIT_CONFIRMATION_ON_PAYMENT_SCREEN = "showExitConfirmationOnPaymentScreen"
            val SHOW_EXIT_CONFIRMATION_ON_PAYMENT_SCREEN_VALUE: Boolean =
                this@PayUCheckoutProConfig.showExitConfirmationOnPaymentScreen

            put(SHOW_EXIT_CONFIRMATION_ON_PAYMENT_SCREEN,SHOW_EXIT_CONFIRMATION_ON_PAYMENT_SCREEN_VALUE)

            val MERCHANT_RESPONSE_TIMEOUT = "merchantResponseTimeout"
            val MERCHANT_RESPONSE_TIMEOUT_VALUE: Int = this@PayUCheckoutProConfig.merchantResponseTimeout

            put(MERCHANT_RESPONSE_TIMEOUT,MERCHANT_RESPONSE_TIMEOUT_VALUE)

            val WAITING_TIME = "waitingTime"
            val WAITING_TIME_VALUE: Int = this@PayUCheckoutProConfig.waitingTime

            put(WAITING_TIME,WAITING_TIME_VALUE)

            val ENABLE_SSL_DIALOG = "enableSslDialog"
            val ENABLE_SSL_DIALOG_VALUE: Boolean = this@PayUCheckoutProConfig.enableSslDialog

            put(ENABLE_SSL_DIALOG,ENABLE_SSL_DIALOG_VALUE)
            // Each mode is reduced to the string form of its paymentType and joined with
            // joinToString's default ", ". For example, types printing as CARD and UPI give "CARD,
            // UPI". A null list omits the key.
            val paymentModeList: List<PaymentMode>? = paymentModesOrder
            if (paymentModeList != null) {

                val payment: List<String> = paymentModeList.map{paymentMode -> "${paymentMode.paymentType}" }

                val PAYMENT_MODES_ORDER = "paymentModesOrder"
                val PAYMENT_MODES_ORDER_VALUE: String = payment.joinToString()

                put(PAYMENT_MODES_ORDER,PAYMENT_MODES_ORDER_VALUE)
            }

            val cartDetailList: List<OrderDetails>? = cartDetails
            if (cartDetailList != null){

                // Each OrderDetails becomes JSON text, and the pieces are joined with ", ". Two
                // items therefore give "{...}, {...}" as one string, which is not valid JSON array
                // text.
                val cartDetail: List<String> = cartDetailList.map{ orderDetails -> orderDetails.convertToJson().toString()}

                val CART_DETAILS = "cartDetails"
                val CART_DETAILS_VALUE: String = cartDetail.joinToString()

                put(CART_DETAILS,CART_DETAILS_VALUE)
            }

            val customNote: ArrayList<*>? = customNoteDetails
            if (customNote != null){

                val  CUSTOM_NOTE_DETAILS = "customNoteDetails"
                // Unlike the other lists, this uses the list's own toString, so the value keeps
                // brackets, as in "[a, b]".
                val CUSTOM_NOTE_DETAILS_VALUE: String = customNote.toString()

                put(CUSTOM_NOTE_DETAILS,CUSTOM_NOTE_DETAILS_VALUE)
            }

            val SHOW_EXIT_CONFIRMATION_ON_CHECKOUT = "showExitConfirmationOnCheckoutScreen"
            val SHOW_EXIT_CONFIRMATION_ON_CHECKOUT_VALUE: Boolean = showExitConfirmationOnCheckoutScreen

            put(SHOW_EXIT_CONFIRMATION_ON_CHECKOUT,SHOW_EXIT_CONFIRMATION_ON_CHECKOUT_VALUE)

            val MERCHANT_NAME = "merchantName"
            val MERCHANT_NAME_VALUE: String? = merchantName

            // Written unconditionally, but org.json's put with a null value removes the key, so a
            // null merchantName is simply absent.
            put(MERCHANT_NAME,MERCHANT_NAME_VALUE )

            val merchantImage: Number? = merchantLogo
            if (merchantImage != null){

                val MERCHANT_LOGO = "merchantLogo"
                // Any Number is truncated to an Int, so 3.9 would become 3.
                val MERCHANT_LOGO_VALUE: Int = merchantImage.toInt()

                put(MERCHANT_LOGO, MERCHANT_LOGO_VALUE)
            }

            val enforcePayment: List<HashMap<*, *>>? = enforcePaymentList
            if (enforcePayment != null){
                // Each map is turned into JSON object text, and the results are joined with ", "
                // into one string. An empty list gives an empty string.
                val enforcePaymentMode: List<String> = enforcePayment.map {
                    JSONObject(it).toString()
                }

                val ENFORCE_PAYMENT_LIST = "enforcePaymentList"
                val ENFORCE_PAYMENT_LIST_VALUE: String? = enforcePaymentMode.joinToString()

                put(ENFORCE_PAYMENT_LIST, ENFORCE_PAYMENT_LIST_VALUE)
            }

            val MERCHANT_LOGO_URL = "merchantLogoUrl"
            val MERCHANT_LOGO_URL_VALUE: String? = merchantLogoUrl

            // These optional strings are added only when non-null, so consumers must treat the
            // keys as optional.
            if (MERCHANT_LOGO_URL_VALUE != null) put (MERCHANT_LOGO_URL, MERCHANT_LOGO_URL_VALUE )

            val PRIMARY_COLOR = "primaryColor"
            val PRIMARY_COLOR_VALUE: String? = primaryColor

            if (PRIMARY_COLOR_VALUE != null) put(PRIMARY_COLOR, PRIMARY_COLOR_VALUE)

            val PRIMARY_COLOR_DARK = "primaryColorDark"
            val PRIMARY_COLOR_DARK_VALUE: String? = primaryColorDark

            if (PRIMARY_COLOR_DARK_VALUE != null) put(PRIMARY_COLOR_DARK, PRIMARY_COLOR_DARK_VALUE)

            val PRIMARY_COLOR_ACCENT= "primaryColorAccent"
            val PRIMARY_COLOR_ACCENT_VALUE: String? = primaryColorAccent

            if (PRIMARY_COLOR_ACCENT_VALUE != null) put(PRIMARY_COLOR_ACCENT, PRIMARY_COLOR_ACCENT_VALUE)

            val BASE_TEXT_COLOR = "baseTextColor"
            val BASE_TEXT_COLOR_VALUE: String? = baseTextColor

            if (BASE_TEXT_COLOR_VALUE != null) put(BASE_TEXT_COLOR,BASE_TEXT_COLOR_VALUE )

            val SHOW_MERCHANT_LOGO = "showMerchantLogo"
            // The inherited Boolean flags from here on are always written.
            val SHOW_MERCHANT_LOGO_VALUE: Boolean = showMerchantLogo

            put (SHOW_MERCHANT_LOGO, SHOW_MERCHANT_LOGO_VALUE)

            val ENABLE_SAVED_CARD = "enableSavedCard"
            val ENABLE_SAVED_CARD_VALUE: Boolean = enableSavedCard

            put(ENABLE_SAVED_CARD, ENABLE_SAVED_CARD_VALUE)

            val IS_QR_SCAN = "isQrScan"
            val IS_QR_SCAN_VALUE: Boolean = isQrScan

            put(IS_QR_SCAN,IS_QR_SCAN_VALUE)

            val ENABLE_RE_OPTIONS= "enableREOptions"
            val ENABLE_RE_OPTIONS_VALUE: Boolean = enableREOptions

            put(ENABLE_RE_OPTIONS,ENABLE_RE_OPTIONS_VALUE)

            val upiApps: String? = upiAppsOrder
            if (upiApps != null){

                val UPI_APPS_ORDER = "upiAppsOrder"
                val UPI_APPS_ORDER_VALUE = upiApps

                // The UPI app order string is passed through unchanged and only when non-null.
                put(UPI_APPS_ORDER,UPI_APPS_ORDER_VALUE)
            }
        }
    }
}
