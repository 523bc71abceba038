/*
 * Assembles pipe-delimited strings for PayU payment and API calls and returns each in a map under
 * hashString and hashName; payment layouts also get a postSalt entry. buildHashParams picks a
 * layout from the hash name. The three payment-source layouts join merchant, transaction and
 * customer fields with udf1–udf5 from additionalParams, and then appendPostSalt adds the charge
 * and split suffix. All other names produce key|hashName|command|. Both methods read the
 * PayUPaymentParams and PaymentOption given at construction, so results differ between calls only
 * if those objects change.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentOption
import com.payu.paymentparamhelper.PayuUtils

/**
 * paymentOption is read only by the tpv_payment_source layout, for its account number and IFSC
 * code; paymentParams feeds every layout.
 */
class PaymentHashBuilder(
    @JvmField val paymentParams: PayUPaymentParams,
    @JvmField val paymentOption: PaymentOption?
) {
    @JvmField
    var lastHash: String? = null

    /**
     * Returns an empty map when no layout applies: a payment-source name with null
     * additionalParams, lookup_api_hash with null or empty additionalParams, or a generic name
     * whose command resolves to null. Callers therefore cannot assume the hashString key is
     * present.
     */
    fun buildHashParams(hashName: String): HashMap<String, String> {
        when (hashName) {
            "tpv_payment_source" -> {

                // A null additionalParams ends the method early with an empty map, before any
                // postSalt entry is added.
                val hashParams = paymentParams.additionalParams ?: return HashMap()
                val udf: List<String?> = getUdfValues(hashParams)

                val hashMap = HashMap<String, String>().apply {

                    // Builds a small JSON object such as
                    // {"beneficiaryAccountNumber":"123","ifscCode":"ABCD0001"}; the values are
                    // inserted as they are, without escaping.
                    val stringBuilder = StringBuilder()
                    stringBuilder.append("{")
                        .append("\"")
                        .append("beneficiaryAccountNumber")
                        .append("\"")
                        .append(":")
                        .append("\"")
                        .append(paymentOption?.accountNumber)
                        .append("\"")
                        .append(",")
                        .append("\"")
                        .append("ifscCode")
                        .append("\"")
                        .append(":")
                        .append("\"")
                        .append(paymentOption?.ifscCode)
                        .append("\"")
                        .append("}")

                    // Layout is
                    // key|txnid|amount|productInfo|firstName|email|udf1|udf2|udf3|udf4|udf5, then
                    // six pipes, then the bank JSON and a closing pipe. With all five udf values
                    // empty, email is followed by eleven pipes before the JSON.
                    val hashString = StringBuilder().apply {
                        append(paymentParams.key).append('|')
                        append(paymentParams.transactionId).append('|')
                        append(paymentParams.amount).append('|')

                        append(paymentParams.productInfo)
                            .append('|')
                        append(paymentParams.firstName)
                            .append('|')
                        append(paymentParams.email).append('|')

                        append(udf[0]).append('|')
                        append(udf[1]).append('|')
                        append(udf[2]).append('|')
                        append(udf[3]).append('|')
                        append(udf[4])
                            .append("||||||")
                        append(stringBuilder).append('|')
                    }

                    put("hashString", hashString.toString())
                    put("hashName", hashName)
                    put("hashName", hashName)
                }
                return hashMap.also { appendPostSalt(it) }
            }
            "si_payment_source" -> {
                val hashParams = paymentParams.additionalParams ?: return HashMap()
                val payUSIParams = paymentParams.payUSIParams
                val udf: List<String?> = getUdfValues(hashParams)
                // enach_amount is used only when it is a non-empty String. A missing or non-String
                // value, or a pre-authorised SI transaction, falls back to the payment amount. For
                // example, enach_amount "1" with isPreAuthTxn true still hashes
                // paymentParams.amount.
                var eNachAmount: String? = hashParams["enach_amount"] as? String
                if (eNachAmount.isNullOrEmpty() || payUSIParams?.isPreAuthTxn == true) eNachAmount =
                    paymentParams.amount

                val hashMap = HashMap<String, String>().apply {
                    val hashString = StringBuilder()
                    hashString.append(paymentParams.key).append('|')
                    hashString.append(paymentParams.transactionId)
                        .append('|')
                    hashString.append(eNachAmount).append('|')
                    hashString.append(paymentParams.productInfo)
                        .append('|')
                    hashString.append(paymentParams.firstName)
                        .append('|')
                    hashString.append(paymentParams.email)
                        .append('|')
                        .append(udf[0]).append('|')
                        .append(udf[1]).append('|')
                        .append(udf[2])
                        .append('|')
                        .append(udf[3])
                        .append('|')
                        .append(udf[4])
                        .append("||||||")

                    // SI details are collected as key/value text through
                    // PayuUtils.appendKeyValueToStingBuilder; the start and end dates are passed
                    // for every SI hash, whether or not payUSIParams is null.
                    val siDetails = StringBuilder()
                    siDetails.append("{")
                    siDetails.append(
                        PayuUtils.appendKeyValueToStingBuilder(
                            "paymentStartDate",
                            payUSIParams?.paymentStartDate
                        )
                    )
                    siDetails.append(
                        PayuUtils.appendKeyValueToStingBuilder(
                            "paymentEndDate",
                            payUSIParams?.paymentEndDate
                        )
                    )
                    // Pre-authorised transactions stop after the two dates: the last appended
                    // character is dropped, the object is closed, and no billing fields or
                    // free-trial flag follow.
                    if (payUSIParams?.isPreAuthTxn == true) {
                        siDetails.deleteCharAt(siDetails.length - 1)
                        siDetails.append("}")
                        hashString.append(siDetails).append('|')
                    } else {
                        siDetails.append(
                            PayuUtils.appendKeyValueToStingBuilder(
                                "billingAmount",
                                payUSIParams?.billingAmount
                            )
                        )
                        siDetails.append(
                            PayuUtils.appendKeyValueToStingBuilder(
                                "billingCurrency",
                                payUSIParams?.billingCurrency
                            )
                        )
                        siDetails.append(
                            PayuUtils.appendKeyValueToStingBuilder(
                                "billingCycle",
                                payUSIParams?.billingCycle
                            )
                        )
                        siDetails.append(
                            PayuUtils.appendKeyValueToStingBuilder(
                                "billingInterval",
                                payUSIParams?.billingInterval
                            )
                        )

                        // remarks is included only when non-empty, while the four billing fields
                        // above are passed even if null.
                        if(!payUSIParams?.remarks.isNullOrEmpty())
                        siDetails.append(
                            PayuUtils.appendKeyValueToStingBuilder(
                                "remarks",
                                payUSIParams?.remarks
                            )
                        )

                        // UPI SI Specific keys
                        if (hashParams.get("isUPISI") == true) {
                            // The UPI block runs only when isUPISI is the Boolean true; the string
                            // "true" fails that equality check. Billing limit and rule are added
                            // only when their name is non-empty, which also skips them when they
                            // are null.
                            if(!payUSIParams?.billingLimit?.name.isNullOrEmpty()){
                                siDetails.append(
                                    PayuUtils.appendKeyValueToStingBuilder(
                                        "billingLimit",
                                        payUSIParams?.billingLimit
                                    )
                                )
                            }
                            if(!payUSIParams?.billingRule?.name.isNullOrEmpty()){
                                siDetails.append(
                                    PayuUtils.appendKeyValueToStingBuilder(
                                        "billingRule",
                                        payUSIParams?.billingRule
                                    )
                                )
                            }
                            // billingDate is added only when it is non-empty.
                            if(!payUSIParams?.billingDate.isNullOrEmpty()) {
                                siDetails.append(
                                    PayuUtils.appendKeyValueToStingBuilder(
                                        "billingDate",
                                        payUSIParams?.billingDate
                                    )
                                )
                            }
                        }
                        // Removes the last appended character before closing the object, the same
                        // trimming the pre-auth branch performs.
                        siDetails.deleteCharAt(siDetails.length - 1)
                        siDetails.append("}")
                        // Free trials add a 1 field after the SI JSON, so the string ends with
                        // {...}|1| instead of {...}|.
                        hashString.append(siDetails)
                            .append('|')
                            .append(if (payUSIParams?.isFreeTrial == true) "1|" else "")
                    }
                    put("hashString", hashString.toString())
                    put("hashName", hashName)
                }
                return hashMap.also { appendPostSalt(it) }
            }
            "payment_source" -> {
                val hashParams = paymentParams.additionalParams ?: return HashMap()
                val udf: List<String?> = getUdfValues(hashParams)

                val hashMap = HashMap<String, String>().apply {
                    // Same layout as tpv_payment_source without the bank JSON, so the string ends
                    // at the six pipes after udf5.
                    val hashString = StringBuilder().apply {
                        append(paymentParams.key).append('|')
                        append(paymentParams.transactionId).append('|')
                        append(paymentParams.amount).append('|')

                        append(paymentParams.productInfo)
                            .append('|')
                        append(paymentParams.firstName)
                            .append('|')
                        append(paymentParams.email).append('|')

                        append(udf[0]).append('|')
                        append(udf[1]).append('|')
                        append(udf[2]).append('|')
                        append(udf[3]).append('|')
                        append(udf[4])
                            .append("||||||")
                    }

                    put("hashString", hashString.toString())
                    put("hashName", hashName)
                }
                return hashMap.also { appendPostSalt(it) }
            }
            "lookup_api_hash" -> {
                val hashMap = HashMap<String, String>()

                // The hash string is taken verbatim from lookup_post_data. The cast throws if that
                // entry is missing or not a String, and no postSalt is added for this name.
                if (paymentParams.additionalParams?.isNotEmpty() == true) {
                    hashMap.put(
                        "hashString", paymentParams.additionalParams.get(
                            "lookup_post_data"
                        ) as String
                    )
                    hashMap.put("hashName", hashName)
                }
                return hashMap
            }

        }

        // Generic command hashes: key|command|var1|
        val hashMap = HashMap<String, String>()

        val hasParams = paymentParams.additionalParams?.isNotEmpty() == true
        val hashParams = paymentParams.additionalParams

        // getHashParam casts strictly and throws when a non-empty map lacks the key or holds a
        // non-String there. getOptionalHashParam yields null in those cases. Both return null when
        // additionalParams is null or empty.
        fun getHashParam(key: String): String? =
            if (hasParams) hashParams?.get(key) as String else null

        fun getOptionalHashParam(key: String): String? =
            if (hasParams) hashParams?.get(key) as? String else null


        // Picks the third field for each hash name, with fixed values GET or default for some
        // names. For example, key K and verify_payment with transaction T1 give
        // K|verify_payment|T1|.
        val command = when (hashName) {
            "get_eligible_payment_options" -> getHashParam(
                "get_eligible_payment_options"
            )

            "get_sdk_configuration" -> "GET"

            "payment_related_details_for_mobile_sdk",
            "delete_payment_instrument" -> paymentParams.userCredential?.takeIf { it.isNotEmpty() }
                ?: "default"

            "check_isDomestic" -> getHashParam(
                "card_bin"
            )

            "eligibleBinsForEMI",
            "vas_for_mobile_sdk" -> "default"

            "verify_payment" -> paymentParams.transactionId

            "validateVPA" -> getHashParam(
                "validateVPA"
            )

            "check_offer_details" -> getHashParam(
                "offerKeys"
            )

            "check_balance" -> getHashParam(
                "check_balance_var1"
            )

            "getBinInfo" -> getHashParam("var1")

            "getEmiAmountAccordingToInterest" -> paymentParams.amount

            "get_checkout_details" ->
                when {
                    // check_eligibility_var1 takes priority; get_checkout_details_var1 is used
                    // only when the first is missing or empty.
                    !getOptionalHashParam(
                        "check_eligibility_var1"
                    ).isNullOrEmpty() ->
                        getOptionalHashParam("check_eligibility_var1")

                    !getOptionalHashParam(
                        "get_checkout_details_var1"
                    ).isNullOrEmpty() ->
                        getOptionalHashParam("get_checkout_details_var1")

                    else -> null
                }


            else -> null
        }

        // Unknown names and null commands leave the map empty, and generic hashes never get a
        // postSalt entry.
        command?.let {
            hashMap["hashString"] =
                "${paymentParams.key}|$hashName|$command|"
            hashMap["hashName"] = hashName
        }

        return hashMap
    }

    /**
     * Writes postSalt on every call, overwriting any existing entry, and as an empty string when
     * all three fields are null or blank. Each non-blank field is added with a leading pipe in
     * this fixed order. For example, additionalCharges 10, split null and percentage blank give
     * |10.
     */
    fun appendPostSalt(hashMap: HashMap<String, String>) {
        val postSalt = StringBuilder()

        paymentParams.additionalCharges?.let {
            if (it.isNotBlank()) {
                postSalt.append('|').append(it)
            }
        }

        paymentParams.splitPaymentDetails?.let {
            if (it.isNotBlank()) {
                postSalt.append('|').append(it)
            }
        }

        paymentParams.percentageAdditionalCharges?.let {
            if (it.isNotBlank()) {
                postSalt.append('|').append(it)
            }
        }

        hashMap["postSalt"] = postSalt.toString()
    }

    /**
     * Returns exactly five entries for udf1 to udf5 in order, matching the udf[0] to udf[4] reads
     * above; a missing or non-String value becomes null.
     */
    fun getUdfValues(hashParams: Map<String, Any?>): List<String?> {
        return listOf(
            hashParams["udf1"] as? String,
            hashParams["udf2"] as? String,
            hashParams["udf3"] as? String,
            hashParams["udf4"] as? String,
            hashParams["udf5"] as? String
        )
    }
}
