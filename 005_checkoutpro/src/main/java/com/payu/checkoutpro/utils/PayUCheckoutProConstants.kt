/*
 * Collects the string keys, command names, messages and identifiers shared across the checkout
 * module, so that callers build and compare requests from the same values.
 */
package com.payu.checkoutpro.utils

object PayUCheckoutProConstants {

    const val CP_NAME_VALUE = "PayUCheckoutPro"
    const val CP_FIRST_NAME = "first_name"
    const val CP_EMAIL = "email"
    const val CP_SURL = "surl"
    const val CP_FURL = "furl"
    const val CP_UDF1 = "udf1"
    const val CP_UDF2 = "udf2"
    const val CP_UDF3 = "udf3"
    const val CP_UDF4 = "udf4"
    const val CP_UDF5 = "udf5"
    const val CP_USER_CREDENTIAL = "user_credential"
    /**
     * These are the keys of the result map that CustomBrowserLauncher passes to the transaction
     * listener on success and failure.
     */
    const val CP_PAYU_RESPONSE = "payuResponse"
    const val CP_MERCHANT_RESPONSE = "merchantResponse"
    const val CP_OLAM = "OLAM"
    /**
     * This key is looked up in the post data to detect net banking when the custom browser opens.
     */
    const val CP_PG = "pg"
    const val CP_BANK_CODE = "bankCode"
    const val CP_HASH_STRING = "hashString"
    const val CP_HASH_NAME = "hashName"
    /**
     * These command names set the command in PaymentEligibilityChecker and key the hash map it
     * reads in onHashGenerated. validateVPA is also sent in the UPI command string and matched in
     * its callback.
     */
    const val CP_OLA_MONEY_ELIGIBILITY = "get_eligible_payment_options"
    const val CP_GET_CHECKOUT_DETAILS_VAR1 = "get_checkout_details_var1"
    const val CP_VPA_VALIDATION = "validateVPA"
    /**
     * This fixed message goes to the listener whenever the wallet eligibility check fails,
     * whatever the SDK reported.
     */
    const val CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE = "No Ola Money account found with this number"
    const val CP_VALIDATE_VPA_ERROR_MESSAGE = "Invalid VPA"
    const val CP_STATUS = "status"
    const val CP_SUCCESS = "success"
    const val CP_IS_VPA_VALID = "isVPAValid"
    const val CP_PAYER_ACCOUNT_NAME = "payerAccountName"
    const val CP_UPI_INTENT_PREFIX = "upi://pay?"
    /**
     * The package and wrapper class names below identify external apps and optional payment
     * modules by their fully qualified names.
     */
    const val CP_GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"
    const val CP_GOOGLE_PAY_CLASS_NAME = "com.payu.gpay.GPayWrapper"
    const val CP_PHONEPE_CLASS_NAME = "com.payu.phonepe.PhonePeWrapper"
    const val CP_PHONEPE = "PhonePe"
    const val CP_PAYZAPP = "PayZapp"
    const val CP_GOOGLE_PAY = "Google Pay"
    const val CP_PAYTM_NAME = "Paytm"
    const val CP_PAYTM = "PAYTM"
    const val CP_OLAMONEY = "OlaMoney"
    const val CP_PPINTENT = "PPINTENT"
    const val CP_PPINAPP = "PPINAPP"
    const val CP_PPSDKLES = "PPSDKLES"
    const val CP_WALLETS = "Wallets"
    const val CP_PHONEPE_BANKCODE = "PHONEPE"
    const val CP_PAYZAPP_BANKCODE = "PAYZ"
    const val CP_IS_L1_OPTION = "isL1Option"
    const val CP_UPI_APP_NAME = "upiAppName"
    const val CP_KEY_ASSET_GOOGLE_PAY = "google_pay"
    const val CP_VAS_FOR_MOBILE_SDK = "vas_for_mobile_sdk"
    const val CP_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK = "payment_related_details_for_mobile_sdk"
    const val CP_PAYMENT_HASH = "payment_source"
    const val CP_DEFAULT = "default"
    const val CP_GET_EMI_AMOUNT_ACCORDING_TO_INTEREST = "getEmiAmountAccordingToInterest"
    const val CP_ELIGIBLE_BINS_FOR_EMI = "eligibleBinsForEMI"
    const val CP_CHECK_OFFER_DETAILS = "check_offer_details"
    const val CP_DEFAULT_ERROR_CODE = 111
    const val CP_DEFAULT_ERROR_MESSAGE = "Something went wrong. Please try again later"
    const val CP_ANALYTICS_DATA = "analyticsData"
    const val CP_OFFER_KEYS = "offerKeys"
    const val CP_GET_CHECKOUT_DETAILS = "get_checkout_details"
    const val CP_SI_PAYMENT_HASH = "si_payment_source"


}
