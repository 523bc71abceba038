/*
 * Collects the string keys under which payment parameters, CheckoutPro configuration and callback
 * data are read from or written to untyped maps, grouped into nested objects by the map they
 * belong to. Parsers look values up through these constants: SkuDetailsParser reads each SKU map
 * through the PaymentParam SKU keys, and CustomNoteParser reads notes through Others.custom_note
 * and custom_note_category. The Kotlin name and the string value do not always agree, so callers
 * must match the value.
 */
package com.payu.checkoutpro.parser.constants

/**
 * An object that holds all the constant keys.
 */
internal object PayUHybridKeys {

    /**
     * Keys of the payment-parameter map; the values are the names looked up in it, e.g. surl is
     * read from "android_surl", not "surl".
     */
    object PaymentParam {

        const val key = "key"
        const val amount = "amount"
        const val productInfo = "productInfo"
        const val firstName = "firstName"
        const val email = "email"
        const val phone = "phone"
        const val surl = "android_surl"
        const val furl = "android_furl"
        const val environment = "environment"
        const val userCredential = "userCredential"
        const val transactionId = "transactionId"
        const val additionalParam = "additionalParam"

        const val payUSIParams = "payUSIParams"
        const val splitPaymentDetails = "splitPaymentDetails"
        const val userToken = "userToken"
        const val skus = "skus"
        /**
         * SkuDetailsParser casts the values under quantity, skuAmount, skuId and skuName straight
         * to Int and String, so each must be present with that type; offerKeys may be absent.
         */
        const val quantity = "quantity"
        const val skuAmount = "skuAmount"
        const val skuId = "skuId"
        const val skuName = "skuName"
        const val offerKeys = "offerKeys"
        const val skuDetails = "skuDetails"
        /**
         * The beneficiary values drop the payu prefix, and the verification mode is plain
         * "verificationMode".
         */
        const val payuBeneficiaryAccount = "beneficiaryAccount"
        const val payuBeneficiaryIfsc = "beneficiaryIfsc"
        const val payuBeneficiaryName = "beneficiaryName"
        const val payuBeneficiaryAccountType = "beneficiaryAccountType"
        const val payuBeneficiaryVerificationMode = "verificationMode"
        const val payUBeneficiaryDetail = "beneficiaryDetails"
        const val additionalCharges = "additionalCharges"

        const val percentageAdditionalCharges = "percentageAdditionalCharges"
        const val enforcementOfferKeys = "enforcementOfferKeys"

        /**
         * The address block is keyed as "address"; its fields use the AddressDetails keys.
         */
        const val addressDetails = "address"

        /**
         * Keys inside the additionalParam map; paymentSource is snake_case while sourceId is
         * camelCase.
         */
        object AdditionalParam {
            const val payment = "payment"
            const val paymentSource = "payment_source"
            const val sourceId = "sourceId"
        }

        object SIParams {
            const val isFreeTrial = "isFreeTrial"
            const val billingAmount = "billingAmount"
            const val billingInterval = "billingInterval"
            const val paymentStartDate = "paymentStartDate"
            const val paymentEndDate = "paymentEndDate"
            const val billingCycle = "billingCycle"
            const val remarks = "remarks"
            const val billingCurrency = "billingCurrency"
            const val billingLimit = "billingLimit"
            const val billingRule = "billingRule"
            const val billingDate = "billingDate"

            const val isPreAuthTxn = "isPreAuthTxn"
        }

        object AddressDetails {
            /**
             * The value is all lowercase "lastname".
             */
            const val lastName = "lastname"
            const val address1 = "address1"
            const val address2 = "address2"
            const val city = "city"
            const val state = "state"
            const val country = "country"
            const val zipcode = "zipcode"
        }
    }

    /**
     * Keys of the CheckoutPro configuration map, covering merchant branding, exit confirmations,
     * cart and payment-mode order, timeouts, OTP and SMS behaviour, theme colours and UPI app
     * order.
     */
    object CheckoutProConfig {
        const val merchantName = "merchantName"
        const val merchantLogo = "merchantLogo"

        const val showExitConfirmationOnCheckoutScreen = "showExitConfirmationOnCheckoutScreen"
        const val showExitConfirmationOnPaymentScreen = "showExitConfirmationOnPaymentScreen"
        const val cartDetails = "cartDetails"
        const val paymentModesOrder = "paymentModesOrder"
        const val merchantResponseTimeout = "merchantResponseTimeout"
        const val customNotes = "customNotes"
        const val autoSelectOtp = "autoSelectOtp"

        const val enforcePaymentList = "enforcePaymentList"
        const val waitingTime = "waitingTime"

        const val autoApprove = "autoApprove"

        const val merchantSMSPermission = "merchantSMSPermission"

        const val showCbToolbar = "showCbToolbar"

        const val showMerchantLogo = "showMerchantLogo"

        const val enableSavedCard = "enableSavedCard"

        const val enableSslDialog = "enableSslDialog"

        // theme configs
        const val primaryColor = "primaryColor"
        const val baseTextColor = "baseTextColor"
        const val enableREOptions = "enableREOptions"

        // upi options
        const val upiAppsOrder = "upiAppsOrder"
    }

    object Others {
        const val payUPaymentParams = "payUPaymentParams"
        const val payUCheckoutProConfig = "payUCheckoutProConfig"
        /**
         * These strings equal the CheckoutProCallbackToJSONParser method names, as do generateHash
         * and hashGenerated below.
         */
        const val onPaymentSuccess = "onPaymentSuccess"
        const val onPaymentFailure = "onPaymentFailure"
        const val onPaymentCancel = "onPaymentCancel"
        const val onError = "onError"
        const val generateHash = "generateHash"
        /**
         * errorMsg and errorCode equal the keys written by onError, and isTxnInitiated the key
         * written by onPaymentCancel; change both sides together.
         */
        const val errorMsg = "errorMsg"
        const val errorCode = "errorCode"
        const val isTxnInitiated = "isTxnInitiated"
        const val drawable = "drawable"

        // si options

        const val daily = "daily"
        const val weekly = "weekly"
        const val once = "once"
        const val yearly = "yearly"
        const val adhoc = "adhoc"
        const val monthly = "monthly"

        const val NetBanking = "NetBanking"
        const val UPI = "UPI"
        const val Wallets = "Wallets"
        const val EMI = "EMI"
        const val Cards = "Cards"
        const val TEZ = "TEZ"
        const val PAYTM = "PAYTM"
        const val PHONEPE = "PHONEPE"

        /**
         * CustomNoteParser skips a note whose custom_note is missing or not a String, and passes
         * each custom_note_category entry to PaymentType.valueOf.
         */
        const val custom_note = "custom_note"
        const val custom_note_category = "custom_note_category"

        const val openCheckoutScreen = "openCheckoutScreen"

        const val hashGenerated = "hashGenerated"
    }
}
