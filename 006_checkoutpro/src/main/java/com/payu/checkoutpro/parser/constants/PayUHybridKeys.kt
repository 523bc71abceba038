/*
 * Central table of the string keys used in maps exchanged with the hybrid layer, grouped into
 * nested objects. PaymentParam holds payment fields, with sub-objects for additional, SI and
 * address data; Others holds callback names and miscellaneous values; CheckoutProConfig holds
 * checkout configuration fields. Only the string values appear in the maps, so renaming a constant
 * changes nothing at runtime, but changing a value breaks matching. Some values are checked at
 * runtime. SIParamsMapper compares lowercased input against the billing-cycle names in Others.
 * CheckoutProCallbackToJSONParser uses errorMsg, errorCode and isTxnInitiated as keys of the maps
 * it returns.
 */
package com.payu.checkoutpro.parser.constants

object PayUHybridKeys {

    object PaymentParam {
        const val key = "key"
        const val amount = "amount"
        const val productInfo = "productInfo"
        const val firstName = "firstName"
        const val email = "email"
        const val phone = "phone"
        /**
         * The success and failure URL keys carry an "android_" prefix, so map entries must use
         * these exact spellings, not the constant names.
         */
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
        const val quantity = "quantity"
        const val skuAmount = "skuAmount"
        const val skuId = "skuId"
        const val skuName = "skuName"
        const val offerKeys = "offerKeys"
        const val skuDetails = "skuDetails"
        /**
         * The beneficiary values drop the "payu" prefix of their constant names, and the
         * verification-mode key is just "verificationMode".
         */
        const val payuBeneficiaryAccount = "beneficiaryAccount"
        const val payuBeneficiaryIfsc = "beneficiaryIfsc"
        const val payuBeneficiaryName = "beneficiaryName"
        const val payuBeneficiaryAccountType = "beneficiaryAccountType"
        const val payuBeneficiaryVerificationMode = "verificationMode"
        /**
         * The plural "beneficiaryDetails" differs from the singular constant name
         * payUBeneficiaryDetail.
         */
        const val payUBeneficiaryDetail = "beneficiaryDetails"
        const val additionalCharges = "additionalCharges"
        const val percentageAdditionalCharges = "percentageAdditionalCharges"
        const val enforcementOfferKeys = "enforcementOfferKeys"
        /**
         * The address entry's key is "address"; the fields inside it are named in AddressDetails
         * below.
         */
        const val addressDetails = "address"

        /**
         * This upper-case group uses snake_case values. PAYU_AMOUNT has the same value "amount" as
         * amount above, so both read the same map entry.
         */
        const val PAYU_TYPE = "type"
        const val PAYU_PLAN = "plan"
        const val PAYU_FOLIO = "folio"
        const val PAYU_OPTION = "option"
        const val PAYU_SCHEME = "scheme"
        const val PAYU_RECEIPT = "receipt"
        const val PAYU_MF_MEMBER_ID = "mf_member_id"
        const val PAYU_MF_USER_ID = "mf_user_id"
        const val PAYU_MF_PARTNER = "mf_partner"
        const val PAYU_MF_INVESTMENT_TYPE = "mf_investment_type"
        const val PAYU_MF_AMC_CODE = "mf_amc_code"
        const val PAYU_PRODUCT = "products"
        const val PAYU_AMOUNT = "amount"

        /**
         * The value of payment_source is snake_case, while sourceId is camelCase, so each must be
         * matched exactly.
         */
        object AdditionalParam {
            const val payment = "payment"
            const val paymentSource = "payment_source"
            const val sourceId = "sourceId"
        }

        /**
         * SIParamsMapper.buildSIParams reads these keys, and it treats each one as optional.
         */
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
             * The value is all lowercase "lastname", unlike the camelCase firstName key in
             * PaymentParam.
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


    object Others {
        const val payUPaymentParams = "payUPaymentParams"
        const val payUCheckoutProConfig = "payUCheckoutProConfig"
        /**
         * These values equal the method names of CheckoutProCallbackToJSONParser, including
         * generateHash and hashGenerated further down.
         */
        const val onPaymentSuccess = "onPaymentSuccess"
        const val onPaymentFailure = "onPaymentFailure"
        const val onPaymentCancel = "onPaymentCancel"
        const val onError = "onError"
        const val generateHash = "generateHash"
        /**
         * The error and cancel maps built in CheckoutProCallbackToJSONParser use these three
         * values as their keys.
         */
        const val errorMsg = "errorMsg"
        const val errorCode = "errorCode"
        const val isTxnInitiated = "isTxnInitiated"
        const val drawable = "drawable"
        /**
         * These billing-cycle names must stay lowercase. SIParamsMapper lowercases the incoming
         * value with Locale.ROOT before comparing, so a mixed-case value here could never match.
         */
        const val daily = "daily"
        const val weekly = "weekly"
        const val once = "once"
        const val yearly = "yearly"
        const val adhoc = "adhoc"
        const val monthly = "monthly"
        /**
         * The shown code never lowercases these payment-mode and app names, so their mixed and
         * upper case is part of the key.
         */
        const val NetBanking = "NetBanking"
        const val UPI = "UPI"
        const val Wallets = "Wallets"
        const val EMI = "EMI"
        const val Cards = "Cards"
        const val TEZ = "TEZ"
        const val PAYTM = "PAYTM"
        const val PHONEPE = "PHONEPE"
        const val custom_note = "custom_note"
        const val custom_note_category = "custom_note_category"
        const val openCheckoutScreen = "openCheckoutScreen"
        const val hashGenerated = "hashGenerated"
    }
    /**
     * These are keys for checkout configuration entries. Their values match their constant names
     * exactly, so the constant name is also the expected key text.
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
        const val primaryColor = "primaryColor"
        const val baseTextColor = "baseTextColor"
        const val enableREOptions = "enableREOptions"
        const val upiAppsOrder = "upiAppsOrder"
    }

}
