/*
 * Holds the shared string constants used by the checkout layer. They cover request field names,
 * the command names that also serve as hash names, user-facing error texts, JSON keys, and
 * identifiers for UPI apps and their wrapper classes. Because each value is the literal text that
 * is sent or matched, changing one changes what goes over the wire.
 */
package com.payu.checkoutpro.utils

object PayUbizLayerConstants {

    const val BL_NAME_VALUE = "PayUCheckoutPro"

    const val BL_FIRST_NAME = "first_name"
    const val BL_EMAIL = "email"
    const val BL_PHONE = "phone"
    const val BL_SURL = "surl"
    const val BL_FURL = "furl"
    const val BL_UDF1 = "udf1"
    const val BL_UDF2 = "udf2"
    const val BL_UDF3 = "udf3"
    const val BL_UDF4 = "udf4"
    const val BL_UDF5 = "udf5"
    const val BL_UDF6 = "udf6"
    const val BL_UDF7 = "udf7"
    const val BL_UDF8 = "udf8"
    const val BL_UDF9 = "udf9"
    const val BL_UDF10 = "udf10"
    const val BL_USER_CREDENTIAL = "user_credential"
    const val BL_ENV = "env"
    /**
     * BL_COMMAND and BL_VAR1 are the field names used when building the UPI post data for VPA
     * validation.
     */
    const val BL_COMMAND = "command"
    const val BL_VAR1 = "var1"
    const val BL_VAR2 = "var2"
    const val BL_VAR3 = "var3"
    const val BL_PAYU_RESPONSE = "payuResponse"
    const val BL_MERCHANT_RESPONSE = "merchantResponse"
    const val BL_OLAM = "OLAM"
    const val BL_PG = "pg"
    const val BL_BANK_CODE = "bankCode"
    const val BL_HASH_STRING = "hashString"
    const val BL_HASH_NAME = "hashName"
    /**
     * This value and VPA_VALIDATION are used both as hash names and as command values, so they
     * must match what the server expects for both.
     */
    const val OLA_MONEY_ELIGIBILITY = "get_eligible_payment_options"
    const val VPA_VALIDATION = "validateVPA"
    /**
     * This text is reported on every OlaMoney eligibility failure, whatever the SDK's own message
     * was.
     */
    const val BL_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE = "No Ola Money account found with this number"
    const val BL_VALIDATE_VPA_ERROR_MESSAGE = "Invalid VPA"
    const val BL_STATUS = "status"
    const val BL_SUCCESS = "success"
    const val BL_IS_VPA_VALID = "isVPAValid"
    const val BL_PAYER_ACCOUNT_NAME = "payerAccountName"
    /**
     * The scheme and path that begin a UPI payment intent URI. Query parameters follow the
     * question mark.
     */
    const val UPI_INTENT_PREFIX = "upi://pay?"

    //Google Pay
    const val BL_GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"
    const val BL_GOOGLE_PAY_CLASS_NAME = "com.payu.gpay.GPayWrapper"
    const val BL_PHONEPE_CLASS_NAME = "com.payu.phonepe.PhonePeWrapper"
    const val BL_PHONEPE = "PhonePe"
    const val BL_GOOGLE_PAY = "Google Pay"
    const val BL_PAYTM_NAME = "Paytm"
    const val BL_PAYTM = "PAYTM"
    const val BL_PPINTENT = "PPINTENT"
    const val BL_PPINAPP = "PPINAPP"
    const val BL_PPSDKLES = "PPSDKLES"
    const val BL_PHONEPE_BANKCODE = "PHONEPE"
    const val BL_IS_L1_OPTION = "isL1Option"
    const val BL_UPI_APP_NAME = "upiAppName"


    //assets/images
    const val BL_KEY_ASSET_GOOGLE_PAY = "google_pay"
    const val BL_VAS_FOR_MOBILE_SDK = "vas_for_mobile_sdk"
    const val BL_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK = "payment_related_details_for_mobile_sdk"
    const val BL_DEFAULT = "default"
}
