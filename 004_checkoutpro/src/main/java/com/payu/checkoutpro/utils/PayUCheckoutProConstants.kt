/*
 * Holds the constants shared across checkout: request field names, and command names that also
 * serve as hash-map keys. It also holds response map keys, wallet and UPI app identifiers, wrapper
 * class names, bank codes and default error values. Every member is a const val, so changing a
 * value changes it at every use site that reads it.
 */
package com.payu.checkoutpro.utils

object PayUCheckoutProConstants {

    const val CP_NAME_VALUE: String = "PayUCheckoutPro"
    const val CP_FIRST_NAME: String = "first_name"
    const val CP_EMAIL: String = "email"
    const val CP_SURL: String = "surl"
    const val CP_FURL: String = "furl"
    const val CP_UDF1: String = "udf1"
    const val CP_UDF2: String = "udf2"
    const val CP_UDF3: String = "udf3"
    const val CP_UDF4: String = "udf4"
    const val CP_UDF5: String = "udf5"
    const val CP_USER_CREDENTIAL: String = "user_credential"
    /**
     * Keys of the result map that CustomBrowserLauncher passes to onPaymentSuccess and
     * onPaymentFailure.
     */
    const val CP_PAYU_RESPONSE: String = "payuResponse"
    const val CP_MERCHANT_RESPONSE: String = "merchantResponse"
    const val CP_OLAM: String = "OLAM"
    const val CP_PG: String = "pg"
    const val CP_BANK_CODE: String = "bankCode"
    const val CP_HASH_STRING: String = "hashString"
    const val CP_HASH_NAME: String = "hashName"
    /**
     * Used by EligibilityVerifier as the wallet command name and as the key for looking up that
     * command's hash.
     */
    const val CP_OLA_MONEY_ELIGIBILITY: String = "get_eligible_payment_options"
    const val CP_GET_CHECKOUT_DETAILS_VAR1: String = "get_checkout_details_var1"
    /**
     * Serves both as the command inside the UPI validation request string and as the command the
     * UPI callback matches before parsing a response.
     */
    const val CP_VPA_VALIDATION: String = "validateVPA"
    /**
     * Reported for every Ola Money availability failure, whatever the library's own error was.
     */
    const val CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE: String = "No Ola Money account found with this number"
    const val CP_VALIDATE_VPA_ERROR_MESSAGE: String = "Invalid VPA"
    const val CP_STATUS: String = "status"
    const val CP_SUCCESS: String = "success"
    const val CP_IS_VPA_VALID: String = "isVPAValid"
    const val CP_PAYER_ACCOUNT_NAME: String = "payerAccountName"
    const val CP_UPI_INTENT_PREFIX: String = "upi://pay?"
    const val CP_GOOGLE_PAY_PACKAGE_NAME: String = "com.google.android.apps.nbu.paisa.user"
    const val CP_GOOGLE_PAY_CLASS_NAME: String = "com.payu.gpay.GPayWrapper"
    const val CP_PHONEPE_CLASS_NAME: String = "com.payu.phonepe.PhonePeWrapper"
    const val CP_PHONEPE: String = "PhonePe"
    const val CP_PAYZAPP: String = "PayZapp"
    const val CP_GOOGLE_PAY: String = "Google Pay"
    const val CP_PAYTM_NAME: String = "Paytm"
    const val CP_LAZYPAY_NAME: String = "LazyPay"
    const val CP_LAZYPAY: String = "LAZYPAY"
    const val CP_PAYTM: String = "PAYTM"
    const val CP_OLAMONEY: String = "OlaMoney"
    const val CP_PPINTENT: String = "PPINTENT"
    const val CP_PPINAPP: String = "PPINAPP"
    const val CP_PPSDKLES: String = "PPSDKLES"
    /**
     * Declared without a type, so it is inferred as String.
     */
    const val CP_WALLETS = "Wallets"
    const val CP_PHONEPE_BANKCODE: String = "PHONEPE"
    const val CP_PAYZAPP_BANKCODE: String = "PAYZ"
    const val CP_IS_L1_OPTION: String = "isL1Option"
    const val CP_UPI_APP_NAME: String = "upiAppName"
    const val CP_KEY_ASSET_GOOGLE_PAY: String = "google_pay"
    const val CP_VAS_FOR_MOBILE_SDK: String = "vas_for_mobile_sdk"
    const val CP_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK: String =
        "payment_related_details_for_mobile_sdk"
    const val CP_PAYMENT_HASH: String = "payment_source"
    const val CP_DEFAULT: String = "default"
    const val CP_GET_EMI_AMOUNT_ACCORDING_TO_INTEREST: String =
        "getEmiAmountAccordingToInterest"
    const val CP_ELIGIBLE_BINS_FOR_EMI: String = "eligibleBinsForEMI"
    const val CP_CHECK_OFFER_DETAILS: String = "check_offer_details"
    /**
     * These two have no declared type; the first is inferred as Int and the second as String.
     */
    const val CP_DEFAULT_ERROR_CODE = 111
    const val CP_DEFAULT_ERROR_MESSAGE =
        "Something went wrong. Please try again later"
    const val CP_ANALYTICS_DATA: String = "analyticsData"
    const val CP_OFFER_KEYS: String = "offerKeys"
    const val CP_GET_CHECKOUT_DETAILS: String = "get_checkout_details"
    const val CP_SI_PAYMENT_HASH: String = "si_payment_source"

}
