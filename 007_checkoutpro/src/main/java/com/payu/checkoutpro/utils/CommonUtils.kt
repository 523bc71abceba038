/*
 * Turns the merchant's checkout parameters into the payment-helper request object. It checks the
 * mandatory fields in a fixed order and throws RuntimeException at the first one that fails. It
 * also offers lookups and formatters for the checkout UI: card scheme and type mapping, per-bank
 * surcharge and downtime checks, EMI option lookups, subtitle text for each payment mode and
 * Indian-style amount grouping. buildPaymentParams must run before createPayuConfig, because it
 * sets PaymentOptionsManager.flagEnabled, which createPayuConfig reads; it also publishes the
 * built params on PaymentOptionsManager. Several helpers read other shared state on
 * PaymentOptionsManager, such as EMI options, enforce maps, supported apps and the last response.
 * requestHash keeps per-event listener and timestamp maps on this object, then passes the hash
 * parameters and a callback to the merchant's listener.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.util.Log
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.DrawableType
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBeneficiaryDetail
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentOptionOfferinfo
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.base.models.UserAccountInfo
import com.payu.checkoutpro.R
import com.payu.checkoutpro.factory.PaymentHashBuilder
import com.payu.checkoutpro.listeners.HashGeneratedListener
import com.payu.checkoutpro.models.HashCallbackBase
import com.payu.india.Model.EMIOptionInOffers
import com.payu.india.Model.EligibleEmiBins
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.paymentparamhelper.siparams.enums.BillingLimit
import com.payu.paymentparamhelper.siparams.enums.BillingRule
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils
import java.net.URL
import java.security.SecureRandom
import java.util.Locale
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Utility object providing common helper methods for payment processing and SKU management.
 *
 * It contains helpers for hash generation, SKU cart details building, payment parameter
 * validation and other common operations.
 */
object CommonUtils {

    /**
     * Process-wide, like every property of this object, so a value set during one checkout session
     * is still seen by the next until it is replaced.
     */
    var factory: PaymentHashBuilder? = null
    var listener: PayUCheckoutProListener? = null
    /**
     * Hash callbacks keyed by event name. requestHash stores one per request, so a second request
     * for the same event name replaces the earlier entry.
     */
    var listeners = HashMap<String, HashGeneratedListener>()

    /**
     * Time in milliseconds at which requestHash last asked for each event's hash, keyed the same
     * way as listeners.
     */
    var timestamps = HashMap<String, Long>()

    fun buildPaymentParams(
        payUPaymentParams: PayUPaymentParams,
        context: Context,
        isSkuFlow: Boolean,
    ): com.payu.paymentparamhelper.PaymentParams {
        val paymentParams = PaymentParams()
        // Set first so that createPayuConfig, called later, picks the environment that matches
        // isProduction.
        PaymentOptionsManager.flagEnabled = payUPaymentParams.isProduction

        // Each check below throws on failure, so the first invalid field in this order is the one
        // reported, and no partly built object is ever returned.
        if (!payUPaymentParams.key.isNullOrEmpty()) {
            paymentParams.key = payUPaymentParams.key
        } else {
            throw RuntimeException("Mandatory param key is missing")
        }

        // The SI flag is simply whether payUSIParams is present; isValidAmount uses it and the SKU
        // flag to relax the minimum amount.
        if (isValidAmount(
                payUPaymentParams.amount,
                payUPaymentParams.payUSIParams != null,
                isSkuFlow
            )
        ) {
            paymentParams.amount = payUPaymentParams.amount
        } else {
            throw RuntimeException(context.getString(R.string.payu_invalid_amount_error))
        }

        if (!payUPaymentParams.productInfo.isNullOrEmpty()) {
            // Length limits are inclusive: a product info of exactly 100 characters passes and one
            // of 101 throws; the first name limit of 60 works the same way.
            if (payUPaymentParams.productInfo!!.length <= 100) {
                paymentParams.productInfo = payUPaymentParams.productInfo
            } else {
                throw RuntimeException("product info greater than 100 characters")
            }
        } else {
            throw RuntimeException("Mandatory param product info is missing")
        }

        if (!payUPaymentParams.firstName.isNullOrEmpty()) {
            if (payUPaymentParams.firstName!!.length <= 60) {
                paymentParams.firstName = payUPaymentParams.firstName
            } else {
                throw RuntimeException("firstname greater than 60 characters")
            }
        } else {
            throw RuntimeException("Mandatory param firstname is missing")
        }

        // Only null is rejected here; an empty email string is passed through unchanged.
        if (payUPaymentParams.email != null) {
            paymentParams.email = payUPaymentParams.email
        } else {
            throw RuntimeException("Mandatory param email is missing")
        }
        payUPaymentParams.userToken?.let {
            paymentParams.userToken = payUPaymentParams.userToken
        }

        val surl = payUPaymentParams.surl
        // surl and furl are both mandatory and must parse as a URL with a protocol, so a bare host
        // name with no scheme is rejected by isValidUrl.
        if (isNotEmpty(surl)) {
            if (isValidUrl(surl)) {
                paymentParams.surl = surl
            } else {
                throw RuntimeException("surl should be something like https://www.payu.in/txnstatus")
            }
        } else {
            throw RuntimeException("Mandatory param surl is missing")
        }
        val furl = payUPaymentParams.furl
        if (isNotEmpty(furl)) {
            if (isValidUrl(furl)) {
                paymentParams.furl = furl
            } else {
                throw RuntimeException("furl should be something like https://www.payu.in/txnstatus")
            }
        } else {
            throw RuntimeException("Mandatory param furl is missing")
        }

        // A null or empty map is replaced by a new one, and that map is stored back on
        // payUPaymentParams below. Afterwards the caller's params hold every udf key and
        // SodexoSourceId, with empty strings for any that were missing.
        var additionalParams = payUPaymentParams.additionalParams

        if (additionalParams.isNullOrEmpty())
            additionalParams = HashMap()

        paymentParams.udf1 = getStringOrEmpty(additionalParams, "udf1")
        paymentParams.udf2 = getStringOrEmpty(additionalParams, "udf2")
        paymentParams.udf3 = getStringOrEmpty(additionalParams, "udf3")
        paymentParams.udf4 = getStringOrEmpty(additionalParams, "udf4")
        paymentParams.udf5 = getStringOrEmpty(additionalParams, "udf5")
        paymentParams.sodexoSourceId = getStringOrEmpty(additionalParams, "SodexoSourceId")
        payUPaymentParams.additionalParams = additionalParams

        // Phone is optional, but when present it must be exactly ten digits and nothing else:
        // 9876543210 passes, while a country-code prefix or a nine-digit number throws.
        if (payUPaymentParams.phone != null) {
            val pattern = "^\\d{10}$"
            val compiledPattern = Pattern.compile(pattern)
            val matcher = compiledPattern.matcher(payUPaymentParams.phone)
            val matches = matcher.matches()
            if (matches) {
                paymentParams.phone = payUPaymentParams.phone
            } else {
                throw RuntimeException(context.getString(R.string.payu_invalid_phone_number))
            }
        }

        // A null, blank or longer-than-25-character transaction id fails, as does any id
        // containing a space, hyphen or underscore.
        if (isAlphanumeric(payUPaymentParams.transactionId)) {
            paymentParams.txnId = payUPaymentParams.transactionId
        } else {
            throw RuntimeException("InValid transactionId")
        }

        // The notify URL always mirrors the success URL.
        paymentParams.notifyURL = paymentParams.surl

        // SI details are attached only when payUSIParams was supplied. The enum converters return
        // null for a null cycle, limit or rule, so those detail fields can end up null.
        payUPaymentParams.payUSIParams?.let {
            val siParams = SIParams()
            siParams.free_trial = payUPaymentParams.payUSIParams!!.isFreeTrial

            val siParamsDetails = SIParamsDetails()
            siParamsDetails.billingAmount = payUPaymentParams.payUSIParams!!.billingAmount
            siParamsDetails.billingCurrency = payUPaymentParams.payUSIParams!!.billingCurrency
            siParamsDetails.billingCycle =
                toBillingCycle(payUPaymentParams.payUSIParams!!.billingCycle)
            siParamsDetails.billingInterval =
                payUPaymentParams.payUSIParams!!.billingInterval
            siParamsDetails.paymentStartDate =
                payUPaymentParams.payUSIParams!!.paymentStartDate
            siParamsDetails.paymentEndDate =
                payUPaymentParams.payUSIParams!!.paymentEndDate
            siParamsDetails.remarks = payUPaymentParams.payUSIParams!!.remarks
            siParamsDetails.billingLimit =
                toBillingLimit(payUPaymentParams.payUSIParams!!.billingLimit)
            siParamsDetails.billingRule =
                toBillingRule(payUPaymentParams.payUSIParams!!.billingRule)
            siParamsDetails.preAuthorize =
                payUPaymentParams.payUSIParams!!.isPreAuthTxn
            siParamsDetails.billingDate =
                payUPaymentParams.payUSIParams!!.billingDate

            siParams.si_details = siParamsDetails
            paymentParams.siParams = siParams
        }

        var skuCartDetailJSON: JSONObject? = null
        // buildSkuCartDetails returns null when the SKU totals do not equal the amount. In that
        // case, or on a JSON error, skuCartDetails is left unset instead of failing the build.
        if (payUPaymentParams.skuDetails != null) {
            try {
                val result = buildSkuCartDetails(payUPaymentParams)
                skuCartDetailJSON = result?.second
                // The cart JSON receives the overall amount and, under items, the summed quantity
                // that buildSkuCartDetails returned as the first element of its pair.
                skuCartDetailJSON?.put("amount", payUPaymentParams.amount)
                skuCartDetailJSON?.put("items", result?.first)
            } catch (e: JSONException) {
                Log.d(
                    CommonUtils::class.java.simpleName,
                    "JSONException ${e.message}"
                )
                skuCartDetailJSON = null
            }

            if (skuCartDetailJSON != null) {
                paymentParams.skuCartDetails = skuCartDetailJSON.toString()
            }
        }

        paymentParams.userCredentials = payUPaymentParams.userCredential
        // A merchant-supplied analyticsData string that parses as a JSON object goes first in the
        // platform array. Malformed JSON is printed and dropped, and the SDK entry below is always
        // appended after it.
        val analyticsData = additionalParams["analyticsData"] as? String
        val array = JSONArray()
        if (!analyticsData.isNullOrEmpty()) {
            try {
                val analyticsJson = JSONObject(analyticsData)
                array.put(analyticsJson)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val sdk = JSONObject()
        sdk.put("name", "PayUCheckoutPro")
        sdk.put("platform", "android")
        sdk.put("version", "2.10.0")

        array.put(sdk)
        paymentParams.sdkPlatformData = array.toString()

        // Published before additionalCharges and the address fields are set, but the same object
        // is shared, so those later assignments are still seen through PaymentOptionsManager.
        PaymentOptionsManager.paymentParams = paymentParams
        paymentParams.additionalCharges = payUPaymentParams.additionalCharges
        paymentParams.percentageAdditionalCharges = payUPaymentParams.percentageAdditionalCharges

        val payUAddressDetails = payUPaymentParams.addressDetails
        // Address fields are copied only when addressDetails is present; otherwise they keep
        // whatever defaults PaymentParams has.
        if (payUAddressDetails != null) {
            paymentParams.lastName = payUAddressDetails.lastName
            paymentParams.address1 = payUAddressDetails.address1
            paymentParams.address2 = payUAddressDetails.address2
            paymentParams.city = payUAddressDetails.city
            paymentParams.state = payUAddressDetails.state
            paymentParams.country = payUAddressDetails.country
            paymentParams.zipCode = payUAddressDetails.zipcode
        }

        return paymentParams
    }

    /**
     * Returns the value only if it is a String. A missing key, a null or a value of any other type
     * gives an empty string, which is also written back into the map. Example: {udf1=5} returns an
     * empty string and leaves udf1 mapped to an empty string.
     */
    fun getStringOrEmpty(map: HashMap<String, Any>, key: String): String {
        return map[key] as? String ?: "".also { map[key] = it }
    }

    /**
     * The environment depends only on PaymentOptionsManager.flagEnabled. The result therefore
     * reflects isProduction from the most recent buildPaymentParams call, or the flag's initial
     * value before any call.
     */
    fun createPayuConfig(): PayuConfig {
        val payuConfig = PayuConfig()
        if (PaymentOptionsManager.flagEnabled) {
            payuConfig.environment = 0
        } else {
            payuConfig.environment = 2
        }
        return payuConfig
    }

    fun toCardScheme(scheme: String?): CardScheme {
        return when {
            // Matching ignores case. MASTERCARD and MAST both map to MAST, and DINR and DINERS
            // both map to DINR. Any other text, including null, gives UNKNOWN.
            scheme.equals("MASTERCARD", ignoreCase = true) -> CardScheme.MAST
            scheme.equals("MAST", ignoreCase = true) -> CardScheme.MAST
            scheme.equals("MAES", ignoreCase = true) -> CardScheme.MAES
            scheme.equals("SMAE", ignoreCase = true) -> CardScheme.SMAE
            scheme.equals("VISA", ignoreCase = true) -> CardScheme.VISA
            scheme.equals("AMEX", ignoreCase = true) -> CardScheme.AMEX
            scheme.equals("MAES", ignoreCase = true) -> CardScheme.MAES
            scheme.equals("JCB", ignoreCase = true) -> CardScheme.JCB
            scheme.equals("RUPAY", ignoreCase = true) -> CardScheme.RUPAY
            scheme.equals("RUPAYCC", ignoreCase = true) -> CardScheme.RUPAYCC
            scheme.equals("DINR", ignoreCase = true) -> CardScheme.DINR
            scheme.equals("DINERS", ignoreCase = true) -> CardScheme.DINR
            scheme.equals("DISCOVER", ignoreCase = true) -> CardScheme.DISCOVER
            else -> CardScheme.UNKNOWN
        }
    }

    fun toCardType(cardType: String): CardType {
        // Only CC, in any case, maps to credit; every other string, including an empty one, is
        // treated as debit.
        return if (cardType.equals("CC", ignoreCase = true)) CardType.CC else CardType.DC
    }

    fun containsBankCode(bankCode: String, paymentDetailsList: ArrayList<PaymentDetails>): Boolean {
        var containsCode = false
        // A case-insensitive scan of the whole list; an empty code or an empty list gives false
        // without looking further.
        if (bankCode.isNotEmpty() && paymentDetailsList.isNotEmpty()) {
            for (paymentDetails in paymentDetailsList) {
                if (paymentDetails.bankCode.equals(bankCode, ignoreCase = true))
                    containsCode = true
            }
        }
        return containsCode
    }

    fun getPaymentTypeText(
        context: Context?,
        paymentMode: PaymentMode,
        payuResponse: PayuResponse,
        upiOtpDeepLinkOptionsSupport: Boolean,
    ): String {
        // Builds the subtitle shown under a payment mode. In standing-instruction mode the card
        // and UPI branches read the FoSI availability flags instead of the regular ones. Types not
        // handled below give an empty string. Most branches fall back to an empty string when
        // context is null, but the SI UPI branch dereferences context directly and needs it.
        var result = ""
        val isSiCase = PaymentOptionsManager.standingInstructionMode
        Log.d("CommonUtils", "PaymentType =${paymentMode.type}")

        when (paymentMode.type) {
            PaymentType.CARD -> {
                // Both card kinds available gives the combined text. Otherwise debit is preferred
                // over credit, and with neither available the result stays empty.
                if (((!isSiCase && payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable) || (isSiCase && payuResponse.isDebitCardAvailableFoSI && payuResponse.isCreditCardAvailableFoSI))
                ) {
                    result = context?.getString(R.string.pay_using_debit_card_or_credit_card) ?: ""
                } else if ((!isSiCase && payuResponse.isDebitCardAvailable) || (isSiCase && payuResponse.isDebitCardAvailableFoSI)) {
                    result = context?.getString(R.string.pay_using_debit_card) ?: ""
                } else if ((!isSiCase && payuResponse.isCreditCardAvailable) || (isSiCase && payuResponse.isCreditCardAvailableFoSI)) {
                    result = context?.getString(R.string.pay_using_credit_card) ?: ""
                }
            }

            PaymentType.UPI -> {
                // SI UPI is checked before every other UPI branch. Up to four supported apps are
                // appended to the base text: for [A, B, C] the loop adds " A,", " B or" and " C".
                // More than four apps, or no list from either the response or OtpSupport, gives
                // the generic VPA-app text.
                if (isSiCase && (payuResponse.isUPIAvailableFoSI || upiOtpDeepLinkOptionsSupport && payuResponse.isUPIAvailableFoSI)) {
                    result = context?.getString(R.string.payu_using_your_vpa_si) ?: ""
                    val supportedApps = payuResponse.upiSISupportedApps ?: OtpSupport.getUpiSiSupportedApps()

                    supportedApps?.let {
                        if (it.size <= 4) {
                            for ((index, value) in it.withIndex()) {
                                if (index == it.size - 1) {
                                    result += " $value"
                                } else if (index == it.size - 2) {
                                    result += " $value or"
                                } else {
                                    result += " $value,"
                                }
                            }
                        } else {
                            result = context!!.getString(R.string.payu_using_your_vpa_app)
                        }
                    } ?: run {
                        result = context!!.getString(R.string.payu_using_your_vpa_app)
                    }

                } else if (!isSiCase && upiOtpDeepLinkOptionsSupport && payuResponse.isUpiAvailable && payuResponse.isGoogleTezOmniAvailable) {
                    // This branch covers non-SI mode with intent support, UPI and the omni flag,
                    // and it reads the third option group (index 2), so optionDetail must hold at
                    // least three groups. With more than three apps, GPay, PhonePe and Paytm are
                    // listed first when present, and any empty slots are filled at random by
                    // pickBankOptions.
                    if ((paymentMode.optionDetail!![2].optionList?.size ?: 0) > 3) {
                        val pickedOptions = pickBankOptions(
                            paymentMode.optionDetail!![2].optionList!!,
                            arrayListOf("GPay", "PhonePe", "Paytm")
                        )
                        result =
                            "${pickedOptions[0].bankName}, ${pickedOptions[1].bankName}, ${pickedOptions[2].bankName}" +
                                    context?.getString(R.string.or_any_other_upi_app)
                    } else {
                        // With one to three apps, a single app gives its name plus the UPI-app
                        // suffix. With more, names are joined with ", " and the last follows the
                        // "or" string and carries the suffix. An empty or null list leaves the
                        // result empty.
                        for (i in 0 until (paymentMode.optionDetail!![2].optionList?.size ?: 0)) {
                            result = if (i == paymentMode.optionDetail!![2].optionList!!.size - 1) {
                                if (paymentMode.optionDetail!![2].optionList!!.size == 1) {
                                    paymentMode.optionDetail!![2].optionList!![i].bankName + context?.getString(
                                        R.string.upi_app
                                    )
                                } else {
                                    "$result${context?.getString(R.string.or)}${paymentMode.optionDetail!![2].optionList!![i].bankName}${
                                        context?.getString(
                                            R.string.upi_app
                                        )
                                    }"
                                }
                            } else {
                                "$result${paymentMode.optionDetail!![2].optionList!![i].bankName}, "
                            }
                        }
                    }
                } else if (!isSiCase && upiOtpDeepLinkOptionsSupport && payuResponse.isUpiAvailable) {
                    // Same rendering as the branch above, but from the second option group (index
                    // 1); it applies when the omni flag is off.
                    if ((paymentMode.optionDetail!![1].optionList?.size ?: 0) > 3) {
                        val pickedOptions = pickBankOptions(
                            paymentMode.optionDetail!![1].optionList!!,
                            arrayListOf("GPay", "PhonePe", "Paytm")
                        )
                        result =
                            "${pickedOptions[0].bankName}, ${pickedOptions[1].bankName}, ${pickedOptions[2].bankName}" +
                                    context?.getString(R.string.or_any_other_upi_app)
                    } else {
                        for (i in 0 until (paymentMode.optionDetail!![1].optionList?.size ?: 0)) {
                            result = if (i == paymentMode.optionDetail!![1].optionList!!.size - 1) {
                                if (paymentMode.optionDetail!![1].optionList!!.size == 1) {
                                    paymentMode.optionDetail!![1].optionList!![i].bankName + context?.getString(
                                        R.string.upi_app
                                    )
                                } else {
                                    "$result${context?.getString(R.string.or)}${paymentMode.optionDetail!![1].optionList!![i].bankName}${
                                        context?.getString(
                                            R.string.upi_app
                                        )
                                    }"
                                }
                            } else {
                                "$result${paymentMode.optionDetail!![1].optionList!![i].bankName}, "
                            }
                        }
                    }
                } else if ((!isSiCase && upiOtpDeepLinkOptionsSupport && !payuResponse.isUpiAvailable) || (isSiCase && upiOtpDeepLinkOptionsSupport)) {
                    // Reached in non-SI mode without UPI collect, or in SI mode when the SI UPI
                    // flag is false, and it reads the first option group. Here more than three
                    // apps shows the first three in list order, not the mandatory-plus-random pick
                    // used above.
                    if ((paymentMode.optionDetail!![0].optionList?.size ?: 0) > 3) {
                        result =
                            "$result${paymentMode.optionDetail!![0].optionList!![0].bankName}, ${paymentMode.optionDetail!![0].optionList!![1].bankName}, ${paymentMode.optionDetail!![0].optionList!![2].bankName}" +
                                    context?.getString(R.string.or_any_other_upi_app)
                    } else {
                        for (i in 0 until (paymentMode.optionDetail!![0].optionList?.size ?: 0)) {
                            result = if (i == (paymentMode.optionDetail!![0].optionList?.size
                                    ?: 0) - 1
                            ) {
                                if ((paymentMode.optionDetail!![0].optionList?.size ?: 0) == 1) {
                                    paymentMode.optionDetail!![0].optionList!![i].bankName + context?.getString(
                                        R.string.upi_app
                                    )
                                } else {
                                    "$result${context?.getString(R.string.or)}${paymentMode.optionDetail!![0].optionList!![i].bankName}${
                                        context?.getString(
                                            R.string.upi_app
                                        )
                                    }"
                                }
                            } else {
                                "$result${paymentMode.optionDetail!![0].optionList!![i].bankName}, "
                            }
                        }
                    }
                } else if (!isSiCase && !upiOtpDeepLinkOptionsSupport && payuResponse.isUpiAvailable) {
                    // Without intent support, only the collect flow is described, and only when
                    // UPI is available outside SI mode.
                    result = context?.getString(R.string.payu_using_your_upi_id_or_vpa) ?: ""
                }
            }

            PaymentType.WALLET -> {
                // With more than three wallets, Paytm, PhonePe and Amazon Pay come first when
                // present, the remaining slots are random, and the and-more suffix follows.
                if ((paymentMode.optionDetail?.size ?: 0) > 3) {
                    val pickedOptions =
                        pickBankOptions(
                            paymentMode.optionDetail!!,
                            arrayListOf("Paytm", "PhonePe", "Amazon Pay")
                        )
                    result =
                        "${pickedOptions[0].bankName}, ${pickedOptions[1].bankName}, ${pickedOptions[2].bankName}" +
                                context?.getString(R.string.and_more)
                } else {
                    // For one to three wallets, a single wallet is shown by name alone, and the
                    // last of several follows the "and" string. A missing name prints as the text
                    // null.
                    for (i in 0 until (paymentMode.optionDetail?.size ?: 0)) {
                        result = if (i == (paymentMode.optionDetail?.size ?: 0) - 1) {
                            if (paymentMode.optionDetail?.size == 1) {
                                (paymentMode.optionDetail?.get(i)?.bankName ?: "null")
                            } else {
                                "$result${context?.getString(R.string.and)}${paymentMode.optionDetail?.get(i)?.bankName ?: "null"}"
                            }
                        } else {
                            result + if (i == (paymentMode.optionDetail?.size
                                    ?: 0) - 2
                            ) (paymentMode.optionDetail?.get(i)?.bankName
                                ?: "null") else "$result${paymentMode.optionDetail?.get(i)?.bankName}, "
                        }
                    }
                }
            }

            PaymentType.BNPL -> {
                // More than three BNPL options are summarised by getBankNamesSummary, which keeps
                // LazyPay at the front when available; smaller lists use the same rendering as
                // wallets.
                if ((paymentMode.optionDetail?.size ?: 0) > 3) {
                    result = getBankNamesSummary(paymentMode, context)
                } else {
                    for (i in 0 until (paymentMode.optionDetail?.size ?: 0)) {
                        result = if (i == (paymentMode.optionDetail?.size ?: 0) - 1) {
                            if (paymentMode.optionDetail?.size == 1) {
                                (paymentMode.optionDetail?.get(i)?.bankName ?: "null")
                            } else {
                                "$result${context?.getString(R.string.and)}${paymentMode.optionDetail?.get(i)?.bankName ?: "null"}"
                            }
                        } else {
                            result + if (i == (paymentMode.optionDetail?.size
                                    ?: 0) - 2
                            ) (paymentMode.optionDetail?.get(i)?.bankName
                                ?: "null") else "$result${paymentMode.optionDetail?.get(i)?.bankName}, "
                        }
                    }
                }
            }

            PaymentType.NB -> {
                // Counts only banks not marked down. Above ten, the count is rounded down to a
                // multiple of ten with a plus: 37 gives 30+ and 11 gives 10+, while exactly 10
                // shows 10. optionDetail must be non-null here.
                val bankSupportedCount = paymentMode.optionDetail!!.count { option -> !option.isBankDown }
                val count = if (bankSupportedCount > 10) {
                    val base = bankSupportedCount - (bankSupportedCount % 10)
                    "$base+"
                } else {
                    bankSupportedCount.toString()
                }
                result = "$count${context?.getString(R.string.banks_supported)}"
            }

            PaymentType.EMI -> {
                // Picks one label from the three EMI flags. The credit, debit and cardless label
                // needs all three flags true. Credit with debit gives the credit-debit label, and
                // credit alone gives credit even if cardless is set. Debit alone gives debit, and
                // cardless is shown whenever neither card flag is set. A null context gives an
                // empty string.
                result = context?.let {
                    if (payuResponse.isCCEmiAvailable) {
                        if (payuResponse.isDCEmiAvailable) {
                            if (payuResponse.isCardLessEmiAvailable) {
                                context.getString(R.string.credit_debit_cardless)
                            } else {
                                context.getString(R.string.credit_debit)
                            }
                        } else {
                            context.getString(R.string.credit)
                        }
                    } else if (payuResponse.isDCEmiAvailable) {
                        context.getString(R.string.debit)
                    } else {
                        context.getString(R.string.cardless)
                    }

                } ?: ""

            }

            PaymentType.L1_OPTION -> {
                // Matched by exact, case-sensitive display name; Sodexo and any name not listed
                // give an empty string.
                when (paymentMode.name) {
                    "Google Pay" -> {
                        result =
                            context?.getString(R.string.pay_directly_from_google_pay) ?: ""
                    }

                    "LazyPay" -> {
                        result = context?.getString(R.string.pay_directly_from_lazy_pay) ?: ""
                    }

                    "PhonePe" -> {
                        result = context?.getString(R.string.pay_directly_from_your_phonepe_account)
                            ?: ""
                    }

                    "Paytm" -> {
                        result = context?.getString(R.string.pay_using_paytm_wallet_or_upi) ?: ""
                    }
                    "Sodexo" -> {
                        result = ""
                    }
                }
            }

            PaymentType.NEFTRTGS -> {
                result = context?.getString(R.string.payu_pay_with_neft_rtgs) ?: ""
            }

            else -> {

            }
        }
        return result
    }

    fun buildPgBankMap(pg: String, bankCode: String): HashMap<String, Any> {
        val pgBankMap = HashMap<String, Any>()
        pgBankMap["pg"] = pg
        pgBankMap["bankCode"] = bankCode
        return pgBankMap
    }

    fun requestHash(context: Context, payUPaymentParams: PayUPaymentParams, payUCheckoutProListener: PayUCheckoutProListener?, hashCallbackData: HashCallbackBase) {
        // Stores the callback under its event name before asking for the hash. The parameters come
        // from a fresh PaymentHashBuilder, not from the factory field. The event and its
        // hashString are logged as an analytics event before the merchant listener is called. With
        // a null merchant listener nothing is requested, but the listener and timestamp entries
        // stay stored.
        listeners[hashCallbackData.eventName] = hashCallbackData
        var paramsMap = PaymentHashBuilder(payUPaymentParams, null).buildHashParams(hashCallbackData.eventName)
        val hash = paramsMap["hashString"] as String?

        // log to kibana before sending to app
        timestamps[hashCallbackData.eventName] = System.currentTimeMillis()

        val eventName = "CP_HASH:" +hashCallbackData.eventName

        val hashAnalyticsData = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            context,
            eventName,
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "2.10.0"
        )
        val jObject = JSONObject()
        jObject.put("hashString", hash)
        hashAnalyticsData.put("event_value", jObject.toString())
        hashAnalyticsData.put("event_type", EventType.Info)
        hashAnalyticsData.put("event_severity", EventSeverity.Low)
        // Without a context, the event goes through the context-free log list instead of the
        // analytics handler.
        if (context == null) {
            AnalyticsUtils.addLogInLogListWithoutContext(hashAnalyticsData)
        } else {
            AnalyticsHandler.logKibanaData(context, hashAnalyticsData)
        }

        if (payUCheckoutProListener != null) {
            payUCheckoutProListener.generateHash(paramsMap, HashGenerationCallback(hashCallbackData, context, payUCheckoutProListener))
        }
    }

    fun isNotEmpty(value: String?): Boolean {
        return value != null && value.isNotEmpty()
    }

    /**
     * The SKU flow accepts a null amount or any number, with no minimum. Otherwise the amount must
     * parse as a number and be at least 1.0 unless the payment is SI. For example, 0.5 passes with
     * isSI and fails without it, while abc or null always fails outside the SKU flow.
     */
    fun isValidAmount(amount: String?, isSI: Boolean, isSkuFlow: Boolean): Boolean {
        var isValid = false
        if (isSkuFlow) {
            if (amount == null) {
                isValid = true
            } else if (amount.toDoubleOrNull() != null) {
                isValid = true
            }
        } else {
            if (amount != null) {
                if (amount.toDoubleOrNull() != null) {
                    if (amount.toDouble() < 1.0 && !isSI) {
                        isValid = false
                    } else {
                        isValid = true
                    }
                }
            }
        }
        return isValid
    }

    fun isAlphanumeric(input: String?): Boolean {
        // Check if the input is blank or has more than 25 characters
        if (input.isNullOrBlank() || input.length > 25) {
            return false
        }

        // Regular expression to match alphanumeric characters
        val regex = Regex("^[a-zA-Z0-9]*\$")
        return regex.matches(input)
    }

    fun isValidUrl(url: String?): Boolean {
        // Validation only parses the string with java.net.URL and converts it to a URI; no network
        // access takes place. A string without a known protocol fails at the URL constructor.
        return if (url.isNullOrEmpty()) {
            false  // Handle empty or null input
        } else {
            try {
                URL(url).toURI()
                true  // Valid URL
            } catch (e: Exception) {
                false  // Invalid URL if an exception occurs
            }
        }
    }

    fun getEmiBankOptions(emiThreeOption : EMIOption) : ArrayList<PaymentOption>{
        // Finds the EMI group for the option's type in PaymentOptionsManager.emiOptions, then the
        // bank entry whose name matches, ignoring case. If several banks match, the last one with
        // a non-empty list wins because the loop does not stop early. No match gives an empty
        // list, never null.
        var emiBankOptions : ArrayList<PaymentOption> = ArrayList()
        val emiOptions = PaymentOptionsManager.emiOptions
        val emiType = emiThreeOption.emiType
        val emiOptionsList = getEmiOptionsByType(emiType, emiOptions)
        if (!emiOptionsList.isNullOrEmpty()) {
            for (emiOption in emiOptionsList) {
                val bankName = emiOption.bankName
                val optionList = emiOption.optionList
                if (bankName.equals(
                        emiThreeOption.bankName,
                        ignoreCase = true
                    ) && !optionList.isNullOrEmpty()
                ) {
                    emiBankOptions = optionList
                }
            }
        }
        return emiBankOptions
    }

    fun getEmiOptionsByType(
        emiType: EmiType?,
        paymentOptions: ArrayList<PaymentOption>?,
    ): ArrayList<PaymentOption>? {
        // Return null if emiType is null or paymentOptions is empty
        if (emiType == null || paymentOptions.isNullOrEmpty()) {
            return null
        }

        // Determine the target bank name based on EmiType
        val targetBankName = when (emiType) {
            EmiType.CC -> "Credit Card"
            EmiType.DC -> "Debit Card"
            EmiType.CARD_LESS -> "Cardless EMI"
        }

        // Iterate through the list and return the matching option list
        for (emiOption in paymentOptions) {
            if (emiOption.bankName.equals(targetBankName, ignoreCase = true)) {
                return emiOption.optionList
            }
        }

        return null // Return null if no match is found
    }

    /**
     * Fills newCardOption in place and returns it. The surcharge and GST values come from the old
     * option's cardBinInfo, not from its own fields, so they are null when that info is null.
     * lookupId and the converted amount and currency come from the arguments.
     */
    fun copyCardOption(newCardOption:CardOption, oldCardOption:CardOption, info:String,amount:String,currency:String):CardOption {
        newCardOption.paymentType = oldCardOption.paymentType
        newCardOption.cardBinInfo = oldCardOption.cardBinInfo
        newCardOption.cardNumber = oldCardOption.cardNumber
        newCardOption.additionalCharge = oldCardOption.cardBinInfo?.additionalCharge
        newCardOption.gstPercentageValue = oldCardOption.cardBinInfo?.gstPercentageValue
        newCardOption.nameOnCard = oldCardOption.nameOnCard
        newCardOption.cvv = oldCardOption.cvv
        newCardOption.expiryMonth = oldCardOption.expiryMonth
        newCardOption.expiryYear = oldCardOption.expiryYear
        newCardOption.shouldSaveCard = oldCardOption.shouldSaveCard
        newCardOption.cardAlias = oldCardOption.cardAlias
        newCardOption.lookupId = info
        newCardOption.convertedAmount = amount
        newCardOption.convertedCurrency = currency
        return newCardOption
    }

    /**
     * True only when the card is not domestic and its scheme name equals one of the listed names,
     * ignoring case. A domestic card, null bin info or an empty list gives false.
     */
    fun isForeignSchemeListed(foreignSchemeList:ArrayList<String>?, cardIdentifierInfo: CardBinInfo?) : Boolean {
        var isForeignSchemeListed = false
        if (!foreignSchemeList.isNullOrEmpty() && cardIdentifierInfo != null) {
            for (scheme in foreignSchemeList) {
                if (!cardIdentifierInfo.isDomestic) {
                    val cardScheme = cardIdentifierInfo.cardScheme?.name
                    if (scheme.equals(cardScheme, ignoreCase = true)) {
                        isForeignSchemeListed = true
                    }
                }
            }
        }
        return  isForeignSchemeListed
    }

    /**
     * Checks for a class through this object's class loader. A null or empty name, or any
     * exception while loading, gives false, and the exception is printed.
     */
    fun isClassAvailable(className: String?): Boolean {
        try {
            if (className.isNullOrEmpty()) return false
            val loader = CommonUtils::class.java.classLoader
            loader?.loadClass(className)
        } catch (ex: Exception) {
            ex.printStackTrace()
            return false
        }
        return true
    }

    fun <T> getMapValue(key: String, map: HashMap<String, Any>?): T? {
        // The cast is unchecked: because of type erasure nothing is verified here, so a value of
        // the wrong type fails with ClassCastException where the caller uses it. A missing key or
        // a null value gives null.
        return if (map != null && map.containsKey(key) && map[key] != null) map[key] as T else null
    }

    fun pickBankOptions(
        paymentModeOptions: ArrayList<PaymentOption>,
        mandatoryOptions: ArrayList<String>,
    ): List<PaymentOption> {
        // Picks up to three options. First comes every mandatory name present, in the order given,
        // then random picks without repetition from the rest. Names must match exactly, and if two
        // options share a name, the later one stands for it. At least three options are needed in
        // total, because nextInt throws for an empty range.
        val random = SecureRandom()
        val copyList = ArrayList(paymentModeOptions)
        val result = ArrayList<PaymentOption>()
        val options = HashMap<String?, PaymentOption>()
        paymentModeOptions.forEach { paymentOption ->
            options[paymentOption.bankName] = paymentOption
        }

        mandatoryOptions.forEach { bankName ->
            if (options.containsKey(bankName)) {
                val index = copyList.indexOf(options[bankName])
                result.add(options[bankName]!!)
                copyList.removeAt(index)
            }
        }

        // Fill up to three entries with random picks from the remaining options
        val remainingOptionsCount = 3 - result.size
        var index = 0
        while (index < remainingOptionsCount) {
            index++
            val nextRandom = random.nextInt(copyList.size)
            result.add(copyList[nextRandom])
            copyList.removeAt(nextRandom)
        }
        return result
    }

    /**
     * The when covers every asset-provider drawable type, so adding a type there needs a new
     * mapping here.
     */
    fun toDrawableType(from: com.payu.assetprovider.enums.DrawableType): DrawableType {
        return when (from) {
            com.payu.assetprovider.enums.DrawableType.PictureDrawable -> DrawableType.PictureDrawable
            com.payu.assetprovider.enums.DrawableType.Bitmap -> DrawableType.Bitmap
        }
    }

    /**
     * Returns the first entry whose short name matches, ignoring case; a null or empty name gives
     * null without scanning.
     */
    fun findEligibleEmiBin(
        bankShortName: String?,
        eligibleEmiBinsList: ArrayList<EligibleEmiBins>,
    ): EligibleEmiBins? {
        if (!bankShortName.isNullOrEmpty()) {
            for (eligibleEmiBin in eligibleEmiBinsList) {
                if (eligibleEmiBin.bankShortName.equals(bankShortName, ignoreCase = true)) {
                    return eligibleEmiBin
                }
            }
        }
        return null
    }

    /**
     * Groups the integer part the Indian way: the last three digits, then pairs. Trace for
     * 1234567.89: reading right to left gives 765, then ,4 and 3, then ,2 and 1, which reversed is
     * 12,34,567, and .89 is appended. Only the parts before and after the first dot are kept.
     */
    fun formatAmountWithCommas(input: String?): String {
        if (input.isNullOrEmpty()) return ""
        var decimalPlaces = ""
        val newNumber = StringBuilder()
        var countDigits = 0
        var countCommas = 0
        var cleanInput = input
        if (input.contains(".")) {
            val inputParts = input.split(".")
            cleanInput = inputParts[0]
            decimalPlaces = inputParts[1]
        }

        val cleanNumber = cleanInput.toCharArray() // Split into digits
        var index = cleanNumber.size - 1

        while (index >= 0) {
            // Add digits until 3 digits are added
            if (countDigits < 3) {
                newNumber.append(cleanNumber[index])
                countDigits++
            } else if (countCommas < 2) {
                // Add a comma after 3 digits
                if (countCommas == 0) {
                    // countCommas only alternates between 0 and 1, so after the first three digits
                    // a comma goes before every second digit.
                    newNumber.append(",")
                    newNumber.append(cleanNumber[index])
                    countCommas++
                } else {
                    // Add digits in groups of 2 for Indian rupee notation
                    newNumber.append(cleanNumber[index])
                    countCommas = 0
                }
            }
            index--
        }

        return if (decimalPlaces.isEmpty()) newNumber.reverse().toString() else (newNumber.reverse().toString()+"."+decimalPlaces)
    }

    fun isInAllowedList(targetApp: String): Boolean {
        // Exact, case-sensitive match against PaymentOptionsManager.supportedAppList; an empty
        // target, or a null or empty list, gives false.
        return if (targetApp.isNotEmpty() && !PaymentOptionsManager.supportedAppList.isNullOrEmpty()) !targetApp.isEmpty() && PaymentOptionsManager.supportedAppList!!.any { targetApp == it }
        else false
    }

    fun getCardAdditionalCharge(cardBinInfo: CardBinInfo?, payuResponse: PayuResponse?): Double {
        var additionalCharge = 0.0
        // cardBinInfo must not be null. VISA and MAST credit cards take the surcharge listed under
        // code CC in the credit-card list. Every other card looks up its scheme name in the credit
        // or debit list that matches its type. A missing type or scheme gives 0.0.
        if (cardBinInfo!!.cardType != null && cardBinInfo.cardScheme != null) {
            val paymentDetailsList =
                if (cardBinInfo.cardType == CardType.CC) payuResponse?.creditCard else payuResponse?.debitCard
            additionalCharge =
                if (cardBinInfo.cardType == CardType.CC && (cardBinInfo.cardScheme?.name == CardScheme.VISA.name || cardBinInfo.cardScheme?.name == CardScheme.MAST.name)) {
                    getBankAdditionalCharge(
                        CardType.CC.name,
                        payuResponse?.creditCard
                    )
                } else {
                    getBankAdditionalCharge(
                        cardBinInfo.cardScheme?.name,
                        paymentDetailsList
                    )
                }
        }
        return additionalCharge
    }

    fun getBankAdditionalCharge(
        selectedBankCode: String?,
        paymentDetailsList: ArrayList<PaymentDetails>?,
    ): Double {
        var bankAdditionalCharge = 0.0
        // Returns the surcharge of the matching bank code, ignoring case, rounded to two decimals
        // with US formatting so the dot separator always parses back; for example, 7.456 becomes
        // 7.46. If several entries match, the last one wins. A value that fails to parse is
        // printed and leaves the previous result, or 0.0 if there is none.
        if (!paymentDetailsList.isNullOrEmpty() && !selectedBankCode.isNullOrEmpty()) {
            for (paymentOption in paymentDetailsList) {
                if (paymentOption.bankCode.equals(selectedBankCode, ignoreCase = true)) {
                    try {
                        bankAdditionalCharge =
                            "%.2f".format(Locale.US, (paymentOption.additionalCharge).toDouble()).toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return bankAdditionalCharge
    }

    fun isBankDown(
        selectedBankCode: String?,
        paymentDetailsList: ArrayList<PaymentDetails>?
    ): Boolean {
        var bankDown = false
        // The last entry whose bank code matches, ignoring case, decides the result; no match or
        // empty input gives false.
        if (!paymentDetailsList.isNullOrEmpty() && !selectedBankCode.isNullOrEmpty()) {
            for (paymentOption in paymentDetailsList) {
                if (paymentOption.bankCode.equals(selectedBankCode, ignoreCase = true)) {
                    try {
                        bankDown = paymentOption.isBankDown

                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        return bankDown
    }

    // Helper function to convert PayUBillingCycle to BillingCycle
    fun toBillingCycle(cycle: PayUBillingCycle?): BillingCycle? = when (cycle) {
        PayUBillingCycle.ADHOC -> BillingCycle.ADHOC
        PayUBillingCycle.DAILY -> BillingCycle.DAILY
        PayUBillingCycle.MONTHLY -> BillingCycle.MONTHLY
        PayUBillingCycle.ONCE -> BillingCycle.ONCE
        PayUBillingCycle.WEEKLY -> BillingCycle.WEEKLY
        PayUBillingCycle.YEARLY -> BillingCycle.YEARLY
        else -> null
    }

// Helper function to convert PayuBillingLimit to BillingLimit
    fun toBillingLimit(limit: PayuBillingLimit?): BillingLimit? = when (limit) {
        PayuBillingLimit.ON -> BillingLimit.ON
        PayuBillingLimit.BEFORE -> BillingLimit.BEFORE
        PayuBillingLimit.AFTER -> BillingLimit.AFTER
        else -> null
    }

// Helper function to convert PayuBillingRule to BillingRule
    fun toBillingRule(rule: PayuBillingRule?): BillingRule? = when (rule) {
        PayuBillingRule.EXACT -> BillingRule.EXACT
        PayuBillingRule.MAX -> BillingRule.MAX
        else -> null
    }

    fun isNetBankingAvailable(amount: Double?, payuResponse: PayuResponse?): Boolean {
        // True for any amount of at least 1.0. Below that, the response's SI net-banking flag
        // decides, and payuResponse must then be non-null. A null amount gives false. Example: 0.5
        // with isNBAvailableFoSI true gives true.
        return amount != null && (!(amount < 1.0) || payuResponse!!.isNBAvailableFoSI)
    }


    fun getBankNamesSummary(paymentMode: PaymentMode, context: Context?): String {
        // Requires at least three BNPL options. LazyPay, when present, is the mandatory pick and
        // so is already first. The loop then rebuilds the text from that name plus everything
        // after the first comma, so the name still leads the summary.
        val punchoutBankName = "LazyPay"
        val pickedOptions =
            pickBankOptions(
                paymentMode.optionDetail!!,
                arrayListOf(punchoutBankName)
            )
        var result =
            "${pickedOptions[0].bankName}, ${pickedOptions[1].bankName}, " +
                    "${pickedOptions[2].bankName}${context?.getString(R.string.and_more)}"

        for (option in pickedOptions) {
            if (option.bankName == punchoutBankName) {
                val index = result.indexOf(',')
                result = punchoutBankName + "," + result.subSequence(index + 1, result.length)
            }
        }

        return result
    }

    fun matchesPaymentFilters(currentParams: HashMap<String, Any>): Boolean {
        // With no enforce maps, every payment passes. Otherwise only entries whose payment_type
        // equals the current one are tried. Params an entry does not list, and null current
        // values, are not checked. Example: an entry {payment_type=CARD, cardType=CC | DC} accepts
        // cardType=DC but not PREPAID, and with no matching entry the result is false.
        if (PaymentOptionsManager.enforceMaps.isNullOrEmpty()) return true
        val enforceMaps = PaymentOptionsManager.enforceMaps

        // The payment passes when one entry of its payment_type accepts every param it lists.
        for (enforceParams in enforceMaps ?: emptyList()) {
            if (enforceParams["payment_type"]?.isNotEmpty() == true) {
                if (currentParams["payment_type"] != null && currentParams["payment_type"] == enforceParams["payment_type"]) {
                    var satisfied = true
                    for (entry in currentParams.entries) {
                        val key = entry.key
                        val value: Any? = entry.value
                        if (key != "payment_type" && enforceParams.containsKey(key)) {
                            // All whitespace is removed before splitting on |. Current values are
                            // compared by their string form, so a number is matched by its text.
                            val acceptableParams = enforceParams[key]?.toCharArray()?.filterNot {
                                it.isWhitespace()
                            }?.joinToString("")?.split("|")
                            if (acceptableParams?.contains("$value") != true && value != null) {
                                satisfied = false
                            }
                        }
                    }
                    if (satisfied) return true
                }
            }
        }
        return false

    }

    fun isUpiHandleSupported(bankCode: String): Boolean {
        var isUpiSupported = false
        val payuResponse = PaymentOptionsManager.payuResponse
        // True once the value ends with any handle from the list; the suffix check is
        // case-sensitive, and a missing list or no match gives false.
        var upiIDList =
            payuResponse?.upiSISupportedHandles ?: OtpSupport.getUpiSiSupportedHandles()        // falls back to the default handles when the response has none
        if (upiIDList != null) {
            for (upiID in upiIDList) {
                if (bankCode.endsWith(upiID)) {  // UPI ID ends with handle
                    isUpiSupported = true
                    break
                }
            }
        }
        return isUpiSupported
    }

    fun getOfferInfoList(
        emiOfferList: ArrayList<EMIOptionInOffers>?,
        isSecondaryPI: Boolean,
    ): ArrayList<PaymentOptionOfferinfo> {
        // Flattens every offer of every EMI bank into one list tagged with that bank's code. As a
        // side effect, each non-null payment code is added to InternalConfig.offerBankListEmi, and
        // for secondary instruments also to noCostEmi. These additions are skipped when those
        // collections are null.
        val paymentOptionOfferInfoList = ArrayList<PaymentOptionOfferinfo>()
        if (!emiOfferList.isNullOrEmpty()) {
            for (eMIOptionInOffers in emiOfferList) {
                for (emiOfferInfo in eMIOptionInOffers.paymentOptionOfferinfoArrayList) {
                    val paymentOptionOffer = PaymentOptionOfferinfo(
                        eMIOptionInOffers.bankCode,
                        emiOfferInfo.title,
                        emiOfferInfo.paymentCode,
                        emiOfferInfo.paymentOptionName
                    )
                    val paymentCode = emiOfferInfo.paymentCode
                    if (isSecondaryPI && paymentCode != null) {
                        InternalConfig.noCostEmi?.add(paymentCode)
                    }
                    paymentCode?.let { InternalConfig.offerBankListEmi?.add(it) }
                    paymentOptionOfferInfoList.add(paymentOptionOffer)
                }
            }
        }
        return paymentOptionOfferInfoList
    }

    fun buildSkuCartDetails(payUPaymentParams: PayUPaymentParams): Pair<String, JSONObject>? {
        // Builds one JSON item per SKU and sums skuAmount times quantity. The pair is returned
        // only when that sum equals the amount exactly as doubles; a null amount or any mismatch
        // gives null. Example: 100 x 2 plus 50 x 1 against amount 250 returns the total quantity 3
        // and the sku_details array.
        val skuItemsList = JSONArray()
        var calculatedAmount = 0.0
        var quantity = 0
        for (sku in (payUPaymentParams.skuDetails?.skus ?: emptyList())) {
            val skuItem = JSONObject()
            try {
                skuItem.put("sku_id", sku.skuId)
                skuItem.put("amount_per_sku", sku.skuAmount)
                skuItem.put("quantity", sku.quantity)
                skuItem.put("sku_name", sku.skuName)
                skuItem.put("offer_key", sku.offerKeys)
                skuItem.put("offer_auto_apply", true)
            } catch (e: JSONException) {
                Log.d(
                    CommonUtils::class.java.simpleName,
                    "JSONException ${e.message}"
                )
            }
            skuItemsList.put(skuItem)
            // A null skuAmount counts as zero, but its item is still included in the list.
            calculatedAmount += (sku.skuAmount?.toDouble() ?: 0.0) * sku.quantity
            quantity += sku.quantity
        }

        return if (calculatedAmount.toDouble() == payUPaymentParams.amount?.toDouble()) {
            val skuCartDetails = JSONObject()
            skuCartDetails.put("sku_details", skuItemsList)
            Pair(quantity.toString(), skuCartDetails)
        } else {
            null
        }

    }

    fun getUserAccountNames(userAccountInfoList: List<UserAccountInfo>): String? {
        // Masks each account as its first five digits, XXXXX, then its last four, joined with |.
        // An empty list gives an empty string, and a null part prints as null.
        return userAccountInfoList.joinToString(separator = "|") { info ->
            info.accountNumberFirst5.toString() + "XXXXX" + info.accountNumberLast4.toString()
        }
    }

    fun getUserAccountIds(userAccountInfoList: List<UserAccountInfo>): String? {
        // IFSC codes in the same order and with the same separator as getUserAccountNames, so the
        // two strings line up entry by entry.
        return userAccountInfoList.joinToString(separator = "|") { info ->
            info.ifsc.toString()
        }
    }

    fun isBeneficiaryValid(payUBeneficiaryDetail: PayUBeneficiaryDetail): Boolean {
        val beneficiaryIFSC = payUBeneficiaryDetail.beneficiaryIfsc
        val accountNumber = payUBeneficiaryDetail.beneficiaryAccountNumber
        // Both the IFSC and the account number must be non-null and non-empty; no format check is
        // made.
        return !beneficiaryIFSC.isNullOrEmpty() && !accountNumber.isNullOrEmpty()
    }

    /**
     * cc and dc both map to CARD, and cashcard maps to WALLET. Any other string is upper-cased and
     * compared with the enum names, so nb gives NB, and no match gives null.
     */
    fun toPaymentType(pt: String) = when (pt) {
            "cc" -> PaymentType.CARD
            "dc" -> PaymentType.CARD
            "cashcard" -> PaymentType.WALLET
            else -> PaymentType.entries.find { it.name == pt.uppercase() }
        }
}
