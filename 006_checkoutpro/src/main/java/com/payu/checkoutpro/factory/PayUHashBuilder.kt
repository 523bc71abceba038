/*
 * Builds the pipe-delimited strings that PayU hashes for each API command or payment flow, and
 * returns each one in a map alongside the command name. The public buildHashParams switches on the
 * command name, reads the needed fields from PayUPaymentParams and its additionalParams map, and
 * returns a map with "hashString" and "hashName". Recurring-payment and wealth-tech flows go
 * through a private overload that appends JSON fragments from buildBeneficiaryString and
 * buildSiParamsString. Payment-source flows also get a "postSalt" entry from addPostSalt. Unknown
 * commands, and commands whose required inputs are absent, get an empty map.
 */
package com.payu.checkoutpro.factory

import com.payu.base.models.NBOptions
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentOption
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.PayuUtils

/**
 * Holds the merchant's payment parameters plus an optional helper parameter set and an optional
 * chosen payment option. The last two only feed the beneficiary and wealth-product segments; the
 * other commands read paymentParams alone.
 */
class PayUHashBuilder(
    private val paymentParams: PayUPaymentParams,
    private val helperParams: PaymentParams?,
    private val paymentOption: PaymentOption?
) {

    /**
     * Exposed to Java callers as a plain public field with no getter or setter; none of the
     * methods below read or assign it.
     */
    @JvmField
    var hashValue: String? = null

    /**
     * With no helper params and no payment option, buildBeneficiaryString yields just "|", and the
     * wealth-product prefix fields fall back to empty strings.
     */
    constructor(paymentParams: PayUPaymentParams) : this(paymentParams, null, null)

    /**
     * Returns a map with "hashString" (the text to be hashed) and "hashName" (the command, echoed
     * back), plus "postSalt" for payment-source flows. Most commands use the shape
     * key|command|var1|, e.g. key "K" and command "verify_payment" with transaction "T1" give
     * "K|verify_payment|T1|". Each branch returns directly, so reaching the end means the command
     * was unknown or its input was missing.
     */
    fun buildHashParams(hashBy: String): HashMap<String, String?> {
        when (hashBy) {
            "get_checkout_details" -> {
                // This branch has no emptiness check on the map; it only needs one of the two keys
                // to hold a non-empty String.
                paymentParams.additionalParams?.let {
                    // "check_eligibility_var1" wins over "get_checkout_details_var1" when both are
                    // non-empty. Non-String or empty values count as absent, and if neither
                    // qualifies the branch falls through to the empty map.
                    val detailsVar: String? =
                        (it["check_eligibility_var1"] as? String)?.takeIf { s -> s.isNotEmpty() }
                            ?: (it["get_checkout_details_var1"] as? String)?.takeIf { s -> s.isNotEmpty() }

                    if (detailsVar != null) {
                        val params: String =
                            StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                                .append('|').append(detailsVar).append('|').toString()
                        return HashMap<String, String?>().apply {
                            put("hashString", params)
                            put("hashName", hashBy)
                        }
                    }
                }
            }

            "get_eligible_payment_options" -> {
                // A null or empty additionalParams map skips this branch and ends in the empty
                // map. The same guard is used by the other lookups keyed on additionalParams
                // below.
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(it["get_eligible_payment_options"] as String).append('|')
                            .toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "check_isDomestic" -> {
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(it["card_bin"] as String).append('|').toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "eligibleBinsForEMI" -> {
                // No caller input is needed; var1 is always the literal "default", giving
                // "K|eligibleBinsForEMI|default|" for key "K".
                val params: String =
                    StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                        .append('|').append("default").append('|').toString()
                return HashMap<String, String?>().apply {
                    put("hashString", params)
                    put("hashName", hashBy)
                }
            }

            "getEmiAmountAccordingToInterest" -> {
                // A null amount falls through to the empty map. Otherwise the amount is appended
                // as-is, e.g. "K|getEmiAmountAccordingToInterest|1000|".
                paymentParams.amount?.let { amount ->
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(amount).append('|').toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "get_sdk_configuration" -> {
                // The literal "GET" serves as var1 here, so the string depends only on the
                // merchant key.
                val params: String =
                    StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                        .append('|').append("GET").append('|').toString()
                return HashMap<String, String?>().apply {
                    put("hashString", params)
                    put("hashName", hashBy)
                }
            }

            "vas_for_mobile_sdk" -> {
                val params: String =
                    StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                        .append('|').append("default").append('|').toString()
                return HashMap<String, String?>().apply {
                    put("hashString", params)
                    put("hashName", hashBy)
                }
            }

            "payment_related_details_for_mobile_sdk", "delete_payment_instrument" -> {
                // The two commands share one layout and differ only in the echoed command name.
                val userCredentials = paymentParams.userCredential
                // A non-empty user credential becomes var1; a null or empty one is replaced by
                // "default".
                val v1 = if (userCredentials != null && userCredentials.isNotEmpty()) {
                    userCredentials
                } else {
                    "default"
                }
                val params: String =
                    StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                        .append('|').append(v1).append('|').toString()
                return HashMap<String, String?>().apply {
                    put("hashString", params)
                    put("hashName", hashBy)
                }
            }

            "check_offer_details" -> {
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(it["offerKeys"] as String).append('|')
                            .toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "check_balance" -> {
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|')
                            .append(it["check_balance_var1"] as String).append('|').toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "getBinInfo" -> {
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val bin: String = it["var1"] as String
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(bin).append('|').toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "validateVPA" -> {
                paymentParams.additionalParams?.takeIf { it.isNotEmpty() }?.let {
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(it["validateVPA"] as String).append('|')
                            .toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "payment_source" -> {
                // Builds the payment hash layout instead of the command layout:
                // key|txnid|amount|productinfo|firstname|email|udf1..udf5. Six pipes then follow
                // udf5, leaving five empty positions and ending with a separator.
                paymentParams.additionalParams?.let {
                    val udf1: String? = it["udf1"] as? String
                    val udf2: String? = it["udf2"] as? String
                    val udf3: String? = it["udf3"] as? String
                    val udf4: String? = it["udf4"] as? String
                    val udf5: String? = it["udf5"] as? String
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|')
                            .append(paymentParams.transactionId).append('|')
                            .append(paymentParams.amount).append('|')
                            .append(paymentParams.productInfo).append('|')
                            .append(paymentParams.firstName).append('|')
                            .append(paymentParams.email).append('|')
                            .append(udf1).append('|').append(udf2).append('|')
                            .append(udf3).append('|').append(udf4).append('|')
                            .append(udf5).append("||||||")
                            .toString()

                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                        // Payment-source maps also carry the post-salt segment that is kept apart
                        // from hashString.
                        addPostSalt(this)
                    }
                }
            }

            "lookup_api_hash" -> {
                // Only a non-null, non-empty additionalParams map enters this branch.
                if (paymentParams.additionalParams?.isNotEmpty() == true) {
                    // The hash string is the raw lookup post data itself, with no merchant key or
                    // command prefix.
                    val postData = paymentParams.additionalParams?.get("lookup_post_data") as String
                    return HashMap<String, String?>().apply {
                        put("hashString", postData)
                        put("hashName", hashBy)
                    }
                }
            }

            "verify_payment" -> {
                // A null transaction id falls through to the empty map.
                paymentParams.transactionId?.let { transactionId ->
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|').append(hashBy)
                            .append('|').append(transactionId).append('|').toString()
                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                    }
                }
            }

            "si_payment_source" -> {
                // The UDF values come from additionalParams, while the SI settings come from
                // paymentParams.payUSIParams.
                paymentParams.additionalParams?.let { additionalParams ->
                    val payUSIParams = paymentParams.payUSIParams
                    val v1List = extractUdfList(additionalParams)
                    val amount = additionalParams["enach_amount"] as? String
                    // A non-empty "enach_amount" overrides the payment amount unless the SI
                    // transaction is a pre-auth one. For example, enach_amount "500" with
                    // isPreAuthTxn false hashes "500"; with isPreAuthTxn true it hashes
                    // paymentParams.amount.
                    val actualAmount = if (!amount.isNullOrEmpty() && payUSIParams?.isPreAuthTxn != true) {
                        amount
                    } else {
                        paymentParams.amount
                    }
                    return buildHashParams(hashBy, v1List, actualAmount, payUSIParams)
                }
            }

            "wealth_tech_payment_source" -> {
                // Same amount selection and delegation as the SI branch. Whether the
                // wealth-product layout is used depends on payUWealthProducts, not on this command
                // name.
                paymentParams.additionalParams?.let { additionalParams ->
                    val payUSIParams = paymentParams.payUSIParams
                    val v1List = extractUdfList(additionalParams)
                    val amount = additionalParams["enach_amount"] as? String
                    val actualAmount = if (!amount.isNullOrEmpty() && payUSIParams?.isPreAuthTxn != true) {
                        amount
                    } else {
                        paymentParams.amount
                    }
                    return buildHashParams(hashBy, v1List, actualAmount, payUSIParams)
                }
            }

            "tpv_payment_source" -> {
                // Same layout as "payment_source", followed by the beneficiary JSON segment and
                // its trailing pipe.
                paymentParams.additionalParams?.let {
                    val udf1: String? = it["udf1"] as? String
                    val udf2: String? = it["udf2"] as? String
                    val udf3: String? = it["udf3"] as? String
                    val udf4: String? = it["udf4"] as? String
                    val udf5: String? = it["udf5"] as? String
                    val params: String =
                        StringBuilder().append(paymentParams.key).append('|')
                            .append(paymentParams.transactionId).append('|')
                            .append(paymentParams.amount).append('|')
                            .append(paymentParams.productInfo).append('|')
                            .append(paymentParams.firstName).append('|')
                            .append(paymentParams.email).append('|')
                            .append(udf1).append('|').append(udf2).append('|')
                            .append(udf3).append('|').append(udf4).append('|')
                            .append(udf5).append("||||||")
                            .append(buildBeneficiaryString()).toString()

                    return HashMap<String, String?>().apply {
                        put("hashString", params)
                        put("hashName", hashBy)
                        put("hashName", hashBy)
                        addPostSalt(this)
                    }
                }
            }
        }
        // The fallback for unknown commands and for branches whose required data was absent.
        return HashMap()
    }

    /**
     * Shared builder for the SI and wealth-tech flows. Both layouts start with
     * key|txnid|amount|productinfo|firstname|email|udf1..udf5 followed by six pipes. Without
     * wealth products, only the SI segment follows. With them, the beneficiary segment, the SI
     * segment and the products segment follow in that order.
     */
    private fun buildHashParams(
        hashBy: String,
        v1List: List<String?>,
        amount: String?,
        payUSIParams: PayUSIParams?
    ): HashMap<String, String?> {
        return HashMap<String, String?>().apply {
            put(
                "hashString",
                StringBuilder().apply {
                    // A null or empty wealth-product list selects the plain SI layout.
                    if (paymentParams.payUWealthProducts.isNullOrEmpty()) {
                        append(paymentParams.key)
                        append('|').append(paymentParams.transactionId)
                        append('|').append(amount)
                        append('|').append(paymentParams.productInfo)
                        append('|').append(paymentParams.firstName)
                        append('|').append(paymentParams.email)
                        // extractUdfList always returns five entries, so the fixed indexes 0 to 4
                        // always exist.
                        append('|').append(v1List[0])
                        append('|').append(v1List[1])
                        append('|').append(v1List[2])
                        append('|').append(v1List[3])
                        append('|').append(v1List[4])
                        append("||||||")
                        append(buildSiParamsString(payUSIParams))
                    } else {
                        // Serialises each product by hand as a JSON object. type, amount, receipt,
                        // mf_member_id, mf_user_id, mf_partner and mf_investment_type are always
                        // written, while plan, folio, option and scheme are written only when not
                        // blank.
                        var productsPart = paymentParams.payUWealthProducts.orEmpty().let { wealthProducts ->
                            val jsonString = StringBuilder()
                            jsonString.append("[")
                            for (index in wealthProducts.indices) {
                                jsonString.append("{\"type\":\"")
                                jsonString.append(wealthProducts[index].type).append("\",")
                                if(!wealthProducts[index].plan.isNullOrBlank()) {
                                    jsonString.append("\"plan\":\"")
                                    jsonString.append(wealthProducts[index].plan).append("\",")
                                }
                                if(!wealthProducts[index].folio.isNullOrBlank()) {
                                    jsonString.append("\"folio\":\"")
                                    jsonString.append(wealthProducts[index].folio).append("\",")
                                }
                                jsonString.append("\"amount\":\"")
                                jsonString.append(wealthProducts[index].amount).append("\",")
                                if (!wealthProducts[index].option.isNullOrBlank()) {
                                    jsonString.append("\"option\":\"")
                                    jsonString.append(wealthProducts[index].option).append("\",")
                                }
                                if (!wealthProducts[index].scheme.isNullOrBlank()) {
                                    jsonString.append("\"scheme\":\"")
                                    jsonString.append(wealthProducts[index].scheme).append("\",")
                                }
                                jsonString.append("\"receipt\":\"")
                                jsonString.append(wealthProducts[index].receipt)
                                jsonString.append("\",\"mf_member_id\":\"")
                                jsonString.append(wealthProducts[index].mfMemberID).append("\",")
                                jsonString.append("\"mf_user_id\":\"")
                                jsonString.append(wealthProducts[index].mfUserID).append("\",")
                                jsonString.append("\"mf_partner\":\"")
                                jsonString.append(wealthProducts[index].mfPartner).append("\",")
                                jsonString.append("\"mf_investment_type\":\"")
                                jsonString.append(wealthProducts[index].mfInvestmentType).append("\",")
                                // mf_amc_code is written only when the product's folio is not
                                // blank.
                                if (!wealthProducts[index].folio.isNullOrBlank()) {
                                    jsonString.append("\"mf_amc_code\":\"")
                                    jsonString.append(wealthProducts[index].mfAmcCode).append("\"")
                                }

                                jsonString.append("}")
                                // A comma separates objects but is not written after the last one,
                                // so the array stays well formed as JSON.
                                if (index != wealthProducts.size - 1) {
                                    jsonString.append(",")
                                }
                            }
                            jsonString.append("]")
                            jsonString.toString()
                        }
                        // A non-blank products JSON is wrapped as
                        // userToken|offerKey||skuCartDetails|json|. Each helper value falls back
                        // to an empty string when helperParams is null or the value is blank.
                        if(productsPart.isNotBlank()) {
                            productsPart = StringBuilder().apply {
                                append(helperParams?.userToken?.takeIf { it.isNotBlank() } ?: "")
                                append('|').append(helperParams?.offerKey?.takeIf { it.isNotBlank() } ?: "")
                                append("||").append(helperParams?.skuCartDetails?.takeIf { it.isNotBlank() } ?: "")
                                append('|').append(productsPart).append('|')
                            }.toString()
                        } else {
                            productsPart = "|"
                        }
                        append(paymentParams.key)
                        append('|').append(paymentParams.transactionId)
                        append('|').append(amount)
                        append('|').append(paymentParams.productInfo)
                        append('|').append(paymentParams.firstName)
                        append('|').append(paymentParams.email)
                        append('|').append(v1List[0])
                        append('|').append(v1List[1])
                        append('|').append(v1List[2])
                        append('|').append(v1List[3])
                        append('|').append(v1List[4])
                        append("||||||")
                        // In the wealth layout the beneficiary segment comes before the SI
                        // segment; the plain SI layout has no beneficiary segment.
                        append(buildBeneficiaryString())
                        append(buildSiParamsString(payUSIParams))
                        append(productsPart)
                    }
                }.toString()
            )
            put("hashName", hashBy)
            // Adds "postSalt" here as well, so both SI layouts carry it.
            addPostSalt(this)
        }
    }

    /**
     * Joins the non-blank additional charges, split payment details and percentage additional
     * charges, each preceded by "|", in that fixed order. For example, additional charges "x",
     * blank split details and percentage charges "y" give "|x|y". With none present, the entry is
     * stored as an empty string rather than left out.
     */
    private fun addPostSalt(paramMap: HashMap<String, String?>) {
        var postSalt = ""
        paymentParams.additionalCharges?.takeIf { it.isNotBlank() }?.let {
            postSalt += "|" + it
        }
        paymentParams.splitPaymentDetails?.takeIf { it.isNotBlank() }?.let {
            postSalt += "|" + it
        }
        paymentParams.percentageAdditionalCharges?.takeIf { it.isNotBlank() }?.let {
            postSalt += "|" + it
        }
        paramMap["postSalt"] = postSalt
    }

    /**
     * Produces the SI JSON segment with its trailing pipe, or a lone "|" when no SI params exist.
     */
    private fun buildSiParamsString(payUSIParams: PayUSIParams?): String {
        // If PayUSIParams are not available
        payUSIParams ?: return "|"

        val jsonString = StringBuilder()

        jsonString.append("{")
        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("paymentStartDate", payUSIParams.paymentStartDate)
        )
        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("paymentEndDate", payUSIParams.paymentEndDate)
        )

        // If preAuth SI transaction
        if (payUSIParams.isPreAuthTxn) {
            // Drops the final character written by the last key-value helper before closing the
            // object. A pre-auth transaction therefore carries only the start and end dates.
            jsonString.deleteCharAt(jsonString.length - 1)
            jsonString.append("}")
            return jsonString.toString() + "|"
        }

        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("billingAmount", payUSIParams.billingAmount)
        )

        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("billingCurrency", payUSIParams.billingCurrency)
        )

        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("billingCycle", payUSIParams.billingCycle)
        )

        jsonString.append(
            PayuUtils.appendKeyValueToStingBuilder("billingInterval", payUSIParams.billingInterval)
        )

        // Remarks are added only when non-null and non-empty.
        payUSIParams.remarks?.takeIf { it.isNotEmpty() }?.let {
            jsonString.append(
                PayuUtils.appendKeyValueToStingBuilder("remarks", payUSIParams.remarks)
            )
        }

        // Only the Boolean true stored under "isUPISI" adds the UPI-specific fields; a missing key
        // or any other value skips them.
        if (paymentParams.additionalParams?.get("isUPISI") == true) {
            // billingLimit is added only when it is non-null and its enum name is non-empty;
            // billingRule below uses the same test.
            payUSIParams.billingLimit?.name.takeIf { !it.isNullOrEmpty() }?.apply {
                jsonString.append(
                    PayuUtils.appendKeyValueToStingBuilder("billingLimit", payUSIParams.billingLimit)
                )
            }

            payUSIParams.billingRule?.name.takeIf { !it.isNullOrEmpty() }?.apply {
                jsonString.append(
                    PayuUtils.appendKeyValueToStingBuilder("billingRule", payUSIParams.billingRule)
                )
            }

            payUSIParams.billingDate.takeIf { !it.isNullOrEmpty() }?.apply {
                jsonString.append(
                    PayuUtils.appendKeyValueToStingBuilder("billingDate", payUSIParams.billingDate)
                )
            }
        }

        // Drops the last character appended before closing the object, as in the pre-auth return.
        jsonString.deleteCharAt(jsonString.length - 1)
        jsonString.append("}")

        // A free-trial transaction gets an extra "1|" after the SI segment; otherwise the segment
        // ends with its single pipe.
        return jsonString.toString() + "|" + (if (payUSIParams.isFreeTrial && !payUSIParams.isPreAuthTxn) "1|" else "")
    }

    /**
     * Returns the beneficiary JSON followed by "|", or just "|" when no beneficiary data is
     * available.
     */
    private fun buildBeneficiaryString(): StringBuilder {

        val builder = StringBuilder()
        // A payment option that is not an NBOptions, or a null one, gives null here, and the
        // beneficiaryDetails fallback is then skipped.
        val nbOptions = (paymentOption as? NBOptions?)
        val beneficiaryDetails = nbOptions?.beneficiaryDetails

        // Populate the Beneficiary Object
        if (!paymentOption?.accountNumber.isNullOrBlank()
            && !paymentOption?.ifscCode.isNullOrBlank()
        ) {
            builder.append("{")
                .append("\"beneficiaryAccountNumber\":\"")
                .append(paymentOption?.accountNumber)
                .append("\",")
                .append("\"ifscCode\":\"")
                .append(paymentOption?.ifscCode)
                .append("\"")
                .append("}")
            builder.append("|")
            return builder
        } else if (beneficiaryDetails != null) {
            // The fallback object carries the name, account number, IFSC code, account type and
            // verification mode name from beneficiaryDetails.
            builder.append("{")
                .append("\"beneficiaryName\":\"")
                .append(beneficiaryDetails?.beneficiaryName)
                .append("\",")
                .append("\"beneficiaryAccountNumber\":\"")
                .append(beneficiaryDetails?.beneficiaryAccountNumber)
                .append("\",")
                .append("\"ifscCode\":\"")
                .append(beneficiaryDetails?.beneficiaryIfsc)
                .append("\",")
                .append("\"beneficiaryAccountType\":\"")
                .append(beneficiaryDetails?.beneficiaryAccountType)
                .append("\",")
                .append("\"verificationMode\":\"")
                .append(beneficiaryDetails?.verificationMode?.name)
                .append("\"")
                .append("}")
        }
        // Ends the segment with its pipe. When neither source applies, the result is "|" alone.
        builder.append("|")
        return builder
    }

    companion object {
        /**
         * Always returns exactly five entries for udf1 to udf5, in order. A missing key or a
         * non-String value becomes null.
         */
        private fun extractUdfList(additionalParams: HashMap<String, Any>): List<String?> {
            return listOf(
                additionalParams["udf1"] as? String,
                additionalParams["udf2"] as? String,
                additionalParams["udf3"] as? String,
                additionalParams["udf4"] as? String,
                additionalParams["udf5"] as? String
            )
        }
    }

}
