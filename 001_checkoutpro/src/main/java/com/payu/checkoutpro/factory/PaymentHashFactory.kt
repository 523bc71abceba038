/*
 * Produces the parameter maps used to request a hash for a payment or a helper API call, built
 * only from the held PayUPaymentParams and its additionalParams map. buildHashParams has three
 * shapes: the two payment names join fixed fields with pipes and may add a postSalt entry,
 * lookup_api_hash passes caller-supplied post data through, and every other name becomes
 * key|name|value|. A missing required input yields an empty map rather than a partial one.
 * buildV2HashParams ignores the params and returns the preset hashValue, tagged V2.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams
import org.json.JSONObject

class PaymentHashFactory(
    val paymentParams: PayUPaymentParams
) {

    var hashValue: String? = null          // V2 hash, set externally

    /**
     * Builds the raw "hashString" + "hashName" map for the given hash name by
     * reading [paymentParams] and the matching field(s) of its additional params.
     */
    fun buildHashParams(hashName: String): HashMap<String, String> {
        val additionalParams = paymentParams.additionalParams
        val udf1: String?
        val udf2: String?
        val udf3: String?
        val udf4: String?
        val udf5: String?
        val sb = StringBuilder()

        // payment_source joins key, transactionId, amount, productInfo, firstName, email and udf1
        // to udf5 with single pipes and then six more pipes, so the string ends "udf5||||||"; a
        // null additionalParams map yields an empty map.
        if (hashName == "payment_source") {
            if (additionalParams == null) return HashMap()

            udf1 = additionalParams["udf1"] as? String
            udf2 = additionalParams["udf2"] as? String
            udf3 = additionalParams["udf3"] as? String
            udf4 = additionalParams["udf4"] as? String
            udf5 = additionalParams["udf5"] as? String

            sb.append(paymentParams.key).append('|')
                .append(paymentParams.transactionId).append('|')
                .append(paymentParams.amount).append('|')
                .append(paymentParams.productInfo).append('|')
                .append(paymentParams.firstName).append('|')
                .append(paymentParams.email).append('|')
                .append(udf1).append('|')
                .append(udf2).append('|')
                .append(udf3).append('|')
                .append(udf4).append('|')
                .append(udf5)
                .append("||||||")
        } else if (hashName == "si_payment_source") {
            // The SI variant needs both a non-empty additionalParams map and SI params; if either
            // is missing, the result is an empty map.
            if (additionalParams.isNullOrEmpty() || paymentParams.payUSIParams == null) {
                return HashMap()
            }

            udf1 = additionalParams["udf1"] as? String
            udf2 = additionalParams["udf2"] as? String
            udf3 = additionalParams["udf3"] as? String
            udf4 = additionalParams["udf4"] as? String
            udf5 = additionalParams["udf5"] as? String

            val payUSIParams = paymentParams.payUSIParams

            // A non-empty e-NACH amount replaces the payment amount in the hash
            val enachAmount = (additionalParams["enach_amount"] as? String)
                ?.takeIf { it.isNotEmpty() }
                ?: paymentParams.amount

            // Keys whose value is null are left out, because org.json's put with a null value
            // removes the key; remarks is added only when non-empty.
            val siBillingDetails = JSONObject()
                .apply {
                    put("billingAmount", payUSIParams?.billingAmount)
                    put("billingCurrency", payUSIParams?.billingCurrency)
                    put("billingCycle", payUSIParams?.billingCycle)
                    put("billingInterval", payUSIParams?.billingInterval)
                    put("paymentStartDate", payUSIParams?.paymentStartDate)
                    put("paymentEndDate", payUSIParams?.paymentEndDate)

                    if (!payUSIParams?.remarks.isNullOrEmpty()) {
                        put("remarks", payUSIParams?.remarks)
                    }

                    // The flag must be the Boolean true itself; a String "true" or a missing flag
                    // skips both fields, and each field is added only when its name is non-empty.
                    if (additionalParams["isUPISI"] == true) {
                        if (!payUSIParams?.billingLimit?.name.isNullOrEmpty()) {
                            put("billingLimit", payUSIParams?.billingLimit)
                        }
                        if (!payUSIParams?.billingRule?.name.isNullOrEmpty()) {
                            put("billingRule", payUSIParams?.billingRule)
                        }
                    }
                }

            // Same layout as payment_source, except that the amount slot holds enachAmount and the
            // billing JSON follows the six trailing pipes directly.
            sb.append(paymentParams.key).append('|')
                .append(paymentParams.transactionId).append('|')
                .append(enachAmount).append('|')
                .append(paymentParams.productInfo).append('|')
                .append(paymentParams.firstName).append('|')
                .append(paymentParams.email).append('|')
                .append(udf1).append('|')
                .append(udf2).append('|')
                .append(udf3).append('|')
                .append(udf4).append('|')
                .append(udf5)
                .append("||||||")
                .append(siBillingDetails)        // JSONObject's .toString() is appended

            // The string then ends in "}|" normally, or "}|1|" when a free trial is set, because
            // the separator pipe is always appended.
            var isFreeTrial = ""
            if (payUSIParams?.isFreeTrial == true) {
                isFreeTrial = "1|"
            }
            sb.append('|').append(isFreeTrial)
        } else if (hashName == "lookup_api_hash") {
            // An empty or null additionalParams map gives an empty map; otherwise lookup_post_data
            // becomes the hash string unchanged, and the cast throws if it is not a String. This
            // branch never adds postSalt.
            if (additionalParams.isNullOrEmpty()) return HashMap()
            val lookupPostData = additionalParams["lookup_post_data"] as String
            val lookupParams = HashMap<String, String>()
            lookupParams["hashString"] = lookupPostData
            lookupParams["hashName"] = hashName
            return lookupParams
        } else {
            // Each remaining name picks one value to sit between the name and a trailing pipe;
            // names that read additionalParams give null when the map is null or empty, and their
            // String casts throw when the entry is missing.
            val hashFrom: String?

            when (hashName) {
                "check_offer_details" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["offerKeys"] as String

                "validateVPA" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["validateVPA"] as String

                "get_sdk_configuration" ->
                    hashFrom = "GET"

                "payment_related_details_for_mobile_sdk",
                "delete_payment_instrument" -> {
                    // A null or empty user credential falls back to the literal "default", so
                    // these two names still produce a hash string.
                    val userCred = paymentParams.userCredential
                    hashFrom = if (userCred.isNullOrEmpty()) "default"
                               else userCred
                }

                "vas_for_mobile_sdk",
                "eligibleBinsForEMI" ->
                    hashFrom = "default"

                "getBinInfo" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["var1"] as String

                "check_isDomestic" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["card_bin"] as String

                "getEmiAmountAccordingToInterest" ->
                    hashFrom = paymentParams.amount

                "get_eligible_payment_options" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["get_eligible_payment_options"] as String

                "get_checkout_details" -> {
                    // check_eligibility_var1 takes precedence over get_checkout_details_var1
                    val checkEligibilityVar1 =
                        additionalParams?.get("check_eligibility_var1") as? String
                    val getCheckoutDetailsVar1 =
                        additionalParams?.get("get_checkout_details_var1") as? String
                    // Empty strings count as absent here, so when both are empty or missing the
                    // value is null and the map stays empty.
                    hashFrom = when {
                        checkEligibilityVar1.isNullOrEmpty().not() -> checkEligibilityVar1
                        getCheckoutDetailsVar1.isNullOrEmpty().not() -> getCheckoutDetailsVar1
                        else -> null
                    }
                }

                "check_balance" ->
                    hashFrom = if (additionalParams.isNullOrEmpty()) null
                               else additionalParams["check_balance_var1"] as String

                else ->
                    hashFrom = null
            }

            // For key K and get_sdk_configuration this yields "K|get_sdk_configuration|GET|"; a
            // null value, including any unknown name, leaves the map empty. These names return
            // here and never get postSalt.
            val hashParams = HashMap<String, String>()
            if (hashFrom != null) {
                val hashString = "${paymentParams.key}|$hashName|$hashFrom|"
                hashParams["hashString"] = hashString
                hashParams["hashName"] = hashName
            }
            return hashParams
        }

        val hashParams = HashMap<String, String>()
        hashParams["hashString"] = sb.toString()
        hashParams["hashName"] = hashName

        // Only the two payment hashes reach this point; when split details exist, they are sent
        // separately under postSalt as "|" followed by their string form.
        if (paymentParams.splitPaymentDetails != null) {
            val sb1 = StringBuilder()
            sb1.append("|").append(paymentParams.splitPaymentDetails)
            hashParams["postSalt"] = sb1.toString()
        }

        return hashParams
    }


    /**
     * Returns the preset hashValue as the hash string without computing anything; if it was never
     * set, the string is the text "null".
     */
    fun buildV2HashParams(hashName: String): HashMap<String, String> {
        val hashParams = HashMap<String, String>()
        hashParams["hashString"] = this.hashValue.toString()
        hashParams["hashName"] = hashName
        hashParams["hashType"] = "V2"
        return hashParams
    }
}
