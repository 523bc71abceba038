/*
 * Holds the string keys, codes, labels, fully qualified class names, hash names and numeric error
 * codes shared across the checkout code, all in one singleton object. Every member except
 * getCP_SET is a const val, so its value is copied into each caller when the caller is compiled. A
 * changed value only reaches a caller after that caller is recompiled. No member holds mutable
 * state. Several values appear under more than one name, for example "Google Pay",
 * "check_balance", "SBI", "PhonePe" and "GPay". Renaming one constant therefore does not change
 * its twin.
 */
package com.payu.checkoutpro.utils

object PayUCheckoutProConstants {

    const val CP_QR_SCANNER_ERROR_MESSAGE = "QR Scanner SDK not available"

    const val CP_MOBILE_SOURCE = "mobile_footer"

    /*payment keys*/
    const val CP_NAME_VALUE = "PayUCheckoutPro"
    const val CP_FIRST_NAME = "first_name"
    const val CP_EMAIL = "email"
    const val CP_SURL = "surl"
    const val CP_FURL = "furl"
    /**
     * The five user-defined field keys differ only in their trailing digit, from udf1 to udf5.
     */
    const val CP_UDF1 = "udf1"
    const val CP_UDF2 = "udf2"
    const val CP_UDF3 = "udf3"
    const val CP_UDF4 = "udf4"
    const val CP_UDF5 = "udf5"
    /**
     * These two keys are camelCase while the keys above are snake_case. String lookups are
     * case-sensitive, so each key must be written exactly as shown.
     */
    const val CP_PAYU_RESPONSE = "payuResponse"
    const val CP_MERCHANT_RESPONSE = "merchantResponse"
    const val CP_ENACH_FEEDBACK_URL = "enachFeedbackUrl"
    const val CP_OLAM = "OLAM"

    /*payment keys end*/


    /*Hash*/
    const val SCANNER_OUTLET_HASH = "outlet_hash"
    const val CP_PG = "pg"
    const val CP_BANK_CODE = "bankCode"
    /**
     * hashString, hashName and hashType are camelCase keys, unlike the snake_case command names
     * that follow them.
     */
    const val CP_HASH_STRING = "hashString"
    const val CP_HASH_NAME = "hashName"
    const val CP_HASH_TYPE = "hashType"
    const val CP_V2_HASH = "V2"
    const val CP_GET_OFFER_DETAILS = "get_all_offer_details"
    /**
     * This is the only Int in the hash group. The neighbouring members are all Strings, so it
     * cannot be used where a command name is expected.
     */
    const val CP_DEFAULT_ERROR_CODE = 111
    const val CP_VALIDATE_OFFER_DETAILS = "validate_offer_details"
    const val CP_OLA_MONEY_ELIGIBILITY = "get_eligible_payment_options"
    /**
     * The var1 commands are separate strings from get_checkout_details and check_balance further
     * down. Choosing the wrong one gives a different command name.
     */
    const val CP_GET_CHECKOUT_DETAILS_VAR1 = "get_checkout_details_var1"
    const val CP_CHECK_BALANCE_VAR1 = "check_balance_var1"
    /**
     * This value is camelCase while the other command names here are snake_case. Comparisons
     * against it must match that exact case.
     */
    const val CP_VPA_VALIDATION = "validateVPA"
    const val CP_CHECK_ELIGIBILITY_VAR1 = "check_eligibility_var1"
    const val CP_OLA_MONEY_ELIGIBILITY_ERROR_MESSAGE = "No Ola Money account found with this number"
    const val CP_VALIDATE_VPA_ERROR_MESSAGE = "Invalid VPA"
    /*Hash End*/

    /*API callbacks*/
    const val CP_STATUS = "status"
    const val CP_SUCCESS = "success"
    const val CP_FAILURE = "failure"
    const val CP_UNKNOWN = "unknown"
    /**
     * CP_TRUE is the text "true", not a Boolean. It equals true.toString(), so it can only be
     * compared with String values.
     */
    const val CP_TRUE = "true"
    const val CP_IS_VPA_VALID = "isVPAValid"
    const val CP_PAYER_ACCOUNT_NAME = "payerAccountName"

    /*Payment Options*/

    /** QUICK PAY UPI INTENT*/
    const val CP_UPI_INTENT_PREFIX = "upi://pay?"
    /**
     * The package name identifies an external app, while the class names are fully qualified
     * com.payu classes. All of them are plain strings, so the compiler does not check them if a
     * class or package is renamed.
     */
    const val CP_GOOGLE_PAY_PACKAGE_NAME = "com.google.android.apps.nbu.paisa.user"
    const val CP_GOOGLE_PAY_CLASS_NAME = "com.payu.gpay.GPayWrapper"
    const val CP_PHONEPE_CLASS_NAME = "com.payu.phonepe.PhonePeWrapper"
    const val CP_PHONEPE_PACKAGE_NAME = "com.phonepe.app"

    /** QUICK PAY UPI */
    const val CP_OTP_ASSIST_PACKAGE_NAME = "com.payu.otpassist.OtpAssistFragment"
    const val CP_UPI_PACKAGE_NAME = "com.payu.upisdk.upiintent.PaymentResponseUpiSdkFragment"
    const val CP_CBPACKAGE_NAME = "com.payu.custombrowser.CBFragment"

    /** OLA MONEY */
    const val CP_OLAMONEY_CLASS_NAME = "com.payu.olamoney.OlaMoney"

    /*DashboardAdapters*/
    const val CP_DEBIT_CARD = "Debit Card"
    const val CP_CREDIT_CARD = "Credit Card"
    const val CP_CARDLESS = "Cardless EMI"
    const val CP_NETBANKING = "NETBANKING"
    const val CP_DC = "dc"
    const val CP_CC = "cc"

    /** PAYMENT OPTION CONFIGURATION **/
    const val CP_NB = "nb"
    const val CP_OTHER = "other"

    const val CP_CARD_LESS = "cardless"

    /** KEYS FOR PAYMENT OPTION CONFIGURATION **/
    const val CP_INDUSIND = "Indusind"
    const val CP_AUBANK = "AU Bank"
    const val CP_ONECARD = "One Card"
    const val CP_AUSF = "AUSF"
    const val CP_ONEC = "ONEC"
    const val CP_INDUS = "INDUS"
    const val CP_AXIS = "Axis"
    const val CP_HDFC = "Hdfc"
    const val CP_ICICI = "Icici"
    const val CP_KOTAK = "Kotak"
    const val CP_BOB = "Bob"
    const val CP_FEDD = "FEDED"
    const val CP_FED = "Federal"
    const val CP_AXISD = "AXISD"
    const val CP_HDFCD = "HDFCD"
    const val CP_ICICID = "ICICID"
    const val CP_KOTAKD = "KOTAKD"
    const val CP_BOBD = "BOBD"
    const val CP_BAJFINSERV = "Bajaj Finserv"
    const val CP_BAJFINSERV_EMI_CARD = "Bajaj Finserv EMI Card"
    const val CP_BAJFIN = "BAJFIN"
    /**
     * CP_PHONEPE is mixed case while PHONEPE is upper case. PHONEPE also has the same value as
     * CP_PHONEPE_BANKCODE.
     */
    const val CP_PHONEPE = "PhonePe"
    const val PHONEPE = "PHONEPE"
    const val CP_PAYZAPP = "PayZapp"
    /**
     * This is the same value as GOOGLE_PAY further down.
     */
    const val CP_GOOGLE_PAY = "Google Pay"
    const val CP_PAYTM_NAME = "Paytm"
    const val CP_LAZYPAY_NAME = "LazyPay"
    const val CP_SODEXO_NAME = "Sodexo"
    const val CP_LAZYPAY = "LAZYPAY"
    const val CP_ZEST = "ZEST"
    const val CP_PAYTM = "PAYTM"
    /**
     * The value contains parentheses and a plus sign, so it must be matched literally.
     */
    const val CP_OLAMONEY = "OlaMoney(Postpaid+Wallet)"
    /**
     * mode of the intent
     */
    const val CP_PPINTENT = "PPINTENT"
    const val CP_PPINAPP = "PPINAPP"
    const val CP_PPSDKLES = "PPSDKLES"

    /** PAYMENT TYPES VISIBLE IN CONFIGURATION **/
    const val CP_WALLETS = "Wallets"
    const val CP_BNPL = "Buy Now Pay Later"
    const val CP_BNPL_CODE = "bnpl"
    const val CP_PHONEPE_BANKCODE = "PHONEPE"
    const val CP_PAYZAPP_BANKCODE = "PAYZ"
    /**
     * Each Bajaj code is CP_BAJFIN followed by a two-digit suffix: 02, 03, 06, 09 or 12. A
     * startsWith check on "BAJFIN" therefore matches all five codes.
     */
    const val CP_BAJAJ_2_BANKCODE = "BAJFIN02"
    const val CP_BAJAJ_3_BANKCODE = "BAJFIN03"
    const val CP_BAJAJ_6_BANKCODE = "BAJFIN06"
    const val CP_BAJAJ_9_BANKCODE = "BAJFIN09"
    const val CP_BAJAJ_12_BANKCODE = "BAJFIN12"

    /*Pay Params*/
    const val CP_IS_L1_OPTION = "isL1Option"
    const val CP_UPI_APP_NAME = "upiAppName"

    const val CP_KEY_ASSET_GOOGLE_PAY = "google_pay"
    const val CP_VAS_FOR_MOBILE_SDK = "vas_for_mobile_sdk"
    const val CP_PAYMENT_RELATED_DETAILS_FOR_MOBILE_SDK = "payment_related_details_for_mobile_sdk"
    /**
     * CP_PAYMENT_HASH holds "payment_source". The SI and TPV variants add "si_" and "tpv_" in
     * front of that same text.
     */
    const val CP_PAYMENT_HASH = "payment_source"
    const val CP_DEFAULT = "default"
    const val CP_GET_EMI_AMOUNT_ACCORDING_TO_INTEREST = "getEmiAmountAccordingToInterest"
    const val CP_ELIGIBLE_BINS_FOR_EMI = "eligibleBinsForEMI"
    const val CP_CHECK_OFFER_DETAILS = "check_offer_details"
    const val CP_ANALYTICS_DATA = "analyticsData"
    const val CP_OFFER_KEYS = "offerKeys"

    const val CP_GET_CHECKOUT_DETAILS = "get_checkout_details"
    /**
     * This is the same string as CP_CHECK_BALANCE_HASH, so both names produce identical values.
     */
    const val CP_CHECK_BALANCE = "check_balance"

    const val CP_SI_PAYMENT_HASH = "si_payment_source"
    const val CP_TPV_PAYMENT_HASH = "tpv_payment_source"
    const val CP_MERCHANT_ACCESS_KEY = "merchantAccessKey"
    const val CP_LOOKUP_API_HASH = "lookup_api_hash"
    const val CP_LOOKUP_API_POST_DATA = "lookup_post_data"

    /** Toasts **/
    const val CP_ERROR_SIGNATURE_MISMATCHED = "Signature Mismatched"

    /*Error Codes*/
    const val CP_ERROR_INVALID_MERCHANT_ACCESS_KEY_CODE = 18
    const val CP_ERROR_PAYMENT_MODE_NOT_ALLOWED = 19
    const val CP_ERROR_INVALID_BENEFICIARY_DETAILS = 20
    const val CP_ERROR_INVALID_BENEFICIARY_DETAILS_MESSAGE = "Invalid Beneficiary Details"
    const val CP_ERROR_INVALID_ADDRESS_DETAILS = 21
    /**
     * The message is split across two lines with no joining needed, because the string literal
     * itself is not broken.
     */
    const val CP_ERROR_INVALID_ADDRESS_DETAILS_MESSAGE =
        "For OPGSP Merchant lastname, address1, address2, city, state, country, pincode and Invoice ID as UDF5 is mandatory"


    /*EMI DETAILS*/
    const val CP_BASE_CURRENCY_VALUE = "INR"
    const val CP_KEY_SUB_TYPE = "subType"
    const val CP_KEY_EMI_CODE = "emiCode"
    const val CP_EMI = "emi"


    /**
     * The fragment starts with "&", so it is meant to be appended after at least one existing
     * parameter. Appended to an empty string, it would leave a leading ampersand.
     */
    const val CP_RETRY_SDK = "&sdk_retry=1"


    const val GOOGLE_PAY = "Google Pay"

    /**
     * hash table names
     */
    const val CALCULATE_EMI_HASH_NAME = "calculate_emi_hash"
    const val CP_FETCH_OFFERS = "fetch_offers"
    const val CP_CHECK_BALANCE_HASH = "check_balance"

    //Payment params
    const val CP_IS_UPISI = "isUPISI"
    const val CP_ENACH_AMOUNT = "enach_amount"
    const val CP_PAYMENT_TYPE = "payment_type"
    const val CP_CARD_TYPE = "card_type"
    const val ENFORCED_IBIBOCODE = "enforce_ibiboCode"
    const val CP_CARD_SCHEME = "card_scheme"

    const val SODEXO_SOURCE_ID = "SodexoSourceId"
    const val SODEXO_CARD = "Sodexo Card"
    const val SODEXO = "SODEXO"
    const val MC = "MC"

    const val SODEXO_CHECK_BALANCE_API_TIMEOUT = 8000

    //Config response key
    const val CONFIG_RESPONSE_KEY = "result"

    //Shared preference key
    const val SHARED_PREFERENCE_KEY = "CheckoutProPreference"
    const val SP_CONFIG_KEY = "checkoutpro_config"

    /*Auto Pay VAS params*/
    const val CP_IS_AUTO_PAY_VALID = "isAutoPayVPAValid"
    const val CP_AUTO_PAY_VALIDATE_ERROR_MESSAGE = "Auto Pay is not supported on this VPA"
    /**
     * The value is fully lower case, unlike the camelCase isAutoPayVPAValid key above.
     */
    const val CP_VALIDATE_AUTO_PAY_VPA = "validateautopayvpa"

    /**
     * hashname
     */
    const val CP_POST_SALT = "postSalt"
    const val CP_CLICK_EVENT = "click"
    const val CP_TWID = "TWID"
    const val CP_GET = "GET"
    const val SDK_CONFIGURATION = "get_sdk_configuration"
    const val VERIFY_PAYMENT = "verify_payment"
    const val PAYU_SIGNING_STRING = "signing_string"

    //Status
    const val PAYU_UNMAPPED_STATUS = "unmappedstatus"
    const val PAYU_FAILED = "failed"

    /*Bank Codes*/
    const val SBIB = "SBIB"
    const val HDFB = "HDFB"
    const val ICIB = "ICIB"
    const val AXIB = "AXIB"
    const val PNBB = "PNBB"
    const val PAYU_162B = "162B"
    const val SBINENCC = "SBINENCC"
    const val HDFCENCC = "HDFCENCC"
    const val ICICENCC = "ICICENCC"
    const val UTIBENCC = "UTIBENCC"
    const val PUNBENCC = "PUNBENCC"
    const val KKBKENCC = "KKBKENCC"

    /*Card Type lisiting*/
    const val SBI_CC = "SBI"
    const val HDFC_CC = "HDFC"
    const val ICICI_CC = "ICICI"
    const val KOTAK_CC = "KOTAK"
    const val AXIS_CC = "AXIS"

    const val SBI_DC = "SBI"
    const val HDFC_DC = "HDFCD"
    const val ICICI_DC = "ICICID"
    const val KOTAK_DC = "KOTAKD"
    const val AXIS_DC = "AXISD"

    /**
     * This is a function rather than a const val, so each call is a normal call returning "SET".
     * It cannot be used where a compile-time constant is required, such as an annotation argument.
     */
    fun getCP_SET(): String {
        return "SET"
    }

    //CLASS
    const val PAYUBIZAPILAYER = "PayUbizApiLayer"
    const val MAKEPAYMENTAPIOBJECT = "MakePaymentApiObject"
    const val WEBSERVICEAPIOBJECT = "WebServiceApiObject"
    const val COMMONUTILS = "CommonUtils"
    const val PARSERUTILS = "ParserUtils"
    //Exceptions
    const val PAYMENT_PARAM_MISSING = "Payment param missing"

    const val CP_BHIM = "BHIM"
    const val CP_USERTOKEN = "userToken"
    const val CP_TOKEN = "token"
    const val CP_RESPONSE_CODE = "responseCode"
    const val CP_RESPONSE_MESSAGE = "responseMessage"
    const val CP_UUID = "uuid"
    const val CP_MOBILE_NUMBER = "mobileNumber"
    const val CP_OTP = "otp"
    const val CP_PAYMENT_OPTIONS = "payment_options"

    //Events
    const val REQUEST_TYPE = "quickpay"
    const val QUICKPAY_EVENT = "quickPayEvent"
    const val CP_AMAZON_PAY = "Amazon Pay"
    /**
     * CP_GPAY and GPAY both hold "GPay", while CP_G_PAY holds the different text "GooglePay".
     */
    const val CP_GPAY = "GPay"
    /**
     * CP_NULL is the four-letter text "null", not a null reference. A null value equals it only
     * after conversion to text, because null.toString() gives "null".
     */
    const val CP_NULL = "null"
    const val CP_NA = "NA"
    const val WALLET_IDENTIFIER = "walletIdentifier"
    const val MOBILE = "mobile"
    const val IBIBO_CODE = "ibibo_code"
    const val WALLET_URN = "walletUrn"
    const val PAY = "PAY"
    const val CLW = "CLW"
    const val CP_WALLET = "Wallet"
    const val CP_NOT_FOUND = "Not Found"

    // EMI Data Constants
    const val CP_TRANSACTION_AMOUNT = "transactionAmount"
    const val CP_EMI_AMOUNT = "emiAmount"
    const val CP_ADDITIONAL_COST = "additionalCost"
    const val CP_BANK_RATE = "bankRate"
    const val CP_BANK_CHARGE = "bankCharge"
    const val CP_CARDTYPE = "cardType"
    const val CP_TENURE = "tenure"
    const val CP_LOAN_AMOUNT = "loanAmount"
    const val CP_OFFER_DISCOUNT = "offerDiscount"
    const val CP_TOTAL = "total"
    const val CP_CASHBACK = "cashback"
    const val CP_INSTANT = "instant"
    const val CP_NCE_DISCOUNT = "nceDiscount"
    const val CP_TOTAL_PAYABLE = "totalPayableAmount"
    const val CP_SUBVENTION_AMOUNT = "subventionAmount"
    /**
     * These two keys are snake_case while the EMI keys around them are camelCase.
     */
    const val CP_EMI_VALUE = "emi_value"
    const val CP_EMI_INTEREST_PAID = "emi_interest_paid"
    const val CP_AMOUNT = "amount"
    const val CP_OFFERS = "offers"
    const val MYSTERY_OFFER = "MYSTERY_OFFER"
    const val CP_DEBIT_CARD_EMI = "debitCard"
    const val CP_CREDIT_CARD_EMI = "creditCard"
    const val CP_CARD_LESS_EMI = "cardLess"
    const val CP_IS_NO_COST_EMI = "isNoCostEmi"
    const val CP_BANKS = "banks"
    const val CP_TENURE_OPTION = "tenureOption"
    const val CP_PAYMENT_CODE = "paymentCode"
    const val CP_EMI_PROCESSING_FEE = "processingFee"
    const val CP_FEE = "fee"
    const val CP_P_FEE_MESSAGE = "message"

    //Stored Card
    const val AMAZON = "Amazon"
    const val CRED = "CRED"
    const val GPAY = "GPay"
    const val PHONE_PE = "PhonePe"
    const val PAYTM = "Paytm"

    const val CP_HASH_NOT_NULL = "Hash cannot be null or empty"

    // Cash Card variable
    const val CP_CASH_CARD = "cashcard"

    //Delete Saved Card Constants
    const val CP_DEVICE_ID = "deviceId"
    const val CP_DELETE_SAVED_OPTIONS = "deleteSavedOptions"
    const val CP_SAVED_OPTION_NOT_DELETED = "Saved Option not Deleted , Please try again"
    const val CP_G_PAY = "GooglePay"

    //  Navigation Handler
    const val PAYU_NAVIGATION_HANDLER = "payu_navigation_handler"

    //Global Vault Shared preference new token name
    const val GLOBAL_VAULT_USER_TOKEN_PREF = "userTokenPref"

    //Minimum supported PhonePe version
    const val CP_PHONE_PE_MIN_VERSION = 94_033


    /**
     * The pattern uses HH for a 24-hour clock and always formats to nineteen characters, with a
     * space between the date and the time.
     */
    const val CP_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    const val CP_MESSAGE_CODE = "messageCode"
    const val CP_RESPONSE_DATE_TIME = "responseDateTime"
    const val CP_CLIENT_TXN_ID = "clientTxnID"
    const val CP_BANK_ID = "bankId"
    const val CP_MPIN_EXPIRY_TIME = "mpinExpiryTime"
    const val CP_TOKEN_EXPIRY_TIME = "tokenExpiryTime"

    //BOLT METHOD NAMES
    const val PAYU_SHOW_CB_TOOLBAR = "showCbToolbar"
    const val PAYU_MERCHANT_SMS_PERMISSION = "merchantSmsPermission"
    const val PAYU_AUTO_SELECT_OTP = "autoSelectOtp"
    const val PAYU_AUTO_APPROVE = "autoApprove"
    const val PAYU_SURE_PAY_COUNT = "surePayCount"
    const val PAYU_EXIT_CONFIRMATION_ON_PAYMENT = "showExitConfirmationOnPaymentScreen"
    const val PAYU_MERCHANT_RESPONSE_TIMEOUT = "merchantResponseTimeout"
    const val PAYU_WAITING_TIME = "waitingTime"
    const val PAYU_ENABLE_SSL_DIALOG = "enableSslDialog"
    const val PAYU_PAYMENT_MODES_ORDER = "paymentModesOrder"
    const val PAYU_CART_DETAILS = "cartDetails"
    const val PAYU_CUSTOM_NOTE_DETAILS = "customNoteDetails"
    const val PAYU_EXIT_CONFIRMATION_ON_CHECKOUT = "showExitConfirmationOnCheckoutScreen"
    const val PAYU_MERCHANT_NAME = "merchantName"
    const val PAYU_MERCHANT_LOGO = "merchantLogo"
    const val PAYU_ENFORCE_PAYMENT_LIST = "enforcePaymentList"
    const val PAYU_MERCHANT_LOGO_URL = "merchantLogoUrl"
    const val PAYU_PRIMARY_COLOR = "primaryColor"
    const val PAYU_PRIMARY_COLOR_DARK = "primaryColorDark"
    const val PAYU_PRIMARY_COLOR_ACCENT = "primaryColorAccent"
    const val PAYU_BASE_TEXT_COLOR = "baseTextColor"
    const val PAYU_SHOW_MERCHANT_LOGO = "showMerchantLogo"
    const val PAYU_ENABLE_SAVED_CARD = "enableSavedCard"
    const val PAYU_IS_QR_SCAN = "isQrScan"
    const val PAYU_ENABLE_RE_OPTIONS = "enableREOptions"
    const val PAYU_UPI_APPS_ORDER = "upiAppsOrder"

    const val SDK_NAME_CHECKOUT_PRO_WRAPPER= "PayUCheckoutProWrapper"

    const val CP_ISSUE_CODE = "issueCode"
    const val CP_ERROR_MESSAGE = "errorMessage"
    /**
     * This is a general fallback message, separate from the specific messages defined above.
     */
    const val CP_SOMETHING_WENT_WRONG_ERROR_MESSAGE = "Something went wrong, please try again"

}
