/*
 * Turns merchant-supplied PayUPaymentParams into validated PaymentParams, builds hash requests for
 * checkout commands, and derives display text, charges and lookups for payment options.
 * createPaymentParams checks and copies the fields, writes udf defaults back into the caller's
 * additionalParams, and publishes the result to PaymentModeProvider. generateHash later reads
 * those same additionalParams to assemble pipe-separated hash strings, which it passes to a
 * BaseTransactionListener. The description, EMI, charge and filter helpers read shared
 * PaymentModeProvider state: SI mode, EMI options, allowed codes and enforced params. Until that
 * state is filled they fall back to empty strings, empty lists, false or 0.0.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.checkoutpro.R
import com.payu.checkoutpro.factory.CheckoutFactory
import com.payu.checkoutpro.models.BaseCheckoutRequest
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.paymentparamhelper.siparams.enums.BillingLimit
import com.payu.paymentparamhelper.siparams.enums.BillingRule
import java.net.URL
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton holding no per-call state apart from checkoutFactory; createPaymentParams writes to
 * PaymentModeProvider, and several helpers read from it.
 */
object PaymentUtils {

    @JvmField
    var checkoutFactory: CheckoutFactory? = null

    /*
     * Prepares and returns PaymentParams based on the given PayUPaymentParams.
     */
    fun createPaymentParams(payUPaymentParams: PayUPaymentParams, context: Context): PaymentParams {

        // Fields are copied one at a time after each check, so the first failing check throws a
        // RuntimeException and no PaymentParams is returned or published.
        val paymentParams = PaymentParams()
        // A side effect on shared provider state that happens before any validation, so it is set
        // even when a later check throws.
        PaymentModeProvider.defaultAvailable = payUPaymentParams.isProduction

        // Mandatory Variables
        if (isNonEmpty(payUPaymentParams.key))
            // isNonEmpty rejects both null and "", so an empty key fails here.
            paymentParams.key = payUPaymentParams.key
        else throw RuntimeException("Mandatory param key is missing")

        // The amount must parse as a number, and it must be at least 1 unless SI params are
        // present. For example, "0.5" is rejected for a normal payment but accepted when
        // payUSIParams is set, and "abc" is always rejected.
        if (payUPaymentParams.amount != null &&
            payUPaymentParams.amount.toDoubleOrNull() != null &&
            (payUPaymentParams.payUSIParams != null || payUPaymentParams.amount.toDouble() >= 1)
        )
            paymentParams.amount = payUPaymentParams.amount
        else
            throw RuntimeException(context.getString(R.string.payu_invalid_amount_error))

        // productInfo needs a non-empty value, while firstName and email below are only checked
        // for null, so "" passes for those two.
        if (isNonEmpty(payUPaymentParams.productInfo))
            paymentParams.productInfo = payUPaymentParams.productInfo
        else throw RuntimeException("Mandatory param product info is missing")

        if (payUPaymentParams.firstName != null)
            paymentParams.firstName = payUPaymentParams.firstName
        else throw RuntimeException("Mandatory param firstname is missing")

        if (payUPaymentParams.email != null)
            paymentParams.email = payUPaymentParams.email
        else throw RuntimeException("Mandatory param email is missing")

        // userToken is optional; when it is null, PaymentParams keeps its own default.
        if (payUPaymentParams.userToken != null)
            paymentParams.userToken = payUPaymentParams.userToken

        // Surl
        if (isNonEmpty(payUPaymentParams.surl)) {
            if (isValidUrl(payUPaymentParams.surl)) {
                paymentParams.surl = payUPaymentParams.surl
            } else
                throw RuntimeException("surl should be something like https://www.merchant.example/txnstatus")
        } else
            throw RuntimeException("Mandatory param surl is missing")

        // Furl
        if (isNonEmpty(payUPaymentParams.furl)) {
            if (isValidUrl(payUPaymentParams.furl)) {
                paymentParams.furl = payUPaymentParams.furl
            } else
                throw RuntimeException("furl should be something like https://www.merchant.example/txnstatus")
        } else
            throw RuntimeException("Mandatory param furl is missing")

        // Additional Params
        val additionalParams = payUPaymentParams.additionalParams?.takeIf { it.isNotEmpty() } ?: hashMapOf()
        // getOrCreateString also puts "" into additionalParams for any udf or SodexoSourceId key
        // that is missing or not a String, so each of these fields ends up non-null.
        paymentParams.apply {
            udf1 = getOrCreateString(additionalParams, "udf1")
            udf2 = getOrCreateString(additionalParams, "udf2")
            udf3 = getOrCreateString(additionalParams, "udf3")
            udf4 = getOrCreateString(additionalParams, "udf4")
            udf5 = getOrCreateString(additionalParams, "udf5")
            sodexoSourceId = getOrCreateString(additionalParams, "SodexoSourceId")
        }

        // Stores the possibly new map back on the caller's object. This lets generateHash, which
        // reads the udf keys from payUPaymentParams.additionalParams, see the same "" defaults
        // that were put into PaymentParams.
        payUPaymentParams.additionalParams = additionalParams

        // Phone is optional, but when given it must be exactly ten ASCII-class digits with nothing
        // else: "9876543210" passes, while "+919876543210" or "98765 43210" throw.
        if (payUPaymentParams.phone != null) {
            val regexStr = "^\\d{10}$"
            if (!Pattern.compile(regexStr).matcher(payUPaymentParams.phone).matches())
                throw java.lang.RuntimeException(context.getString(R.string.payu_invalid_phone_number))
            else
                paymentParams.phone = payUPaymentParams.phone
        }

        // The transaction id is checked after the udf defaults and phone, so a missing txnid is
        // reported only when everything before it is valid.
        if (isNonEmpty(payUPaymentParams.transactionId))
            paymentParams.txnId = payUPaymentParams.transactionId
        else
            throw RuntimeException("Mandatory param txnid is missing")

        // Notify url
        paymentParams.notifyURL = paymentParams.surl

        // SI params
        payUPaymentParams.payUSIParams?.let {
            // Converted only when SI params exist; the PayU enum values are mapped by the
            // extension converters at the end of this object, and a null or unmapped value becomes
            // null.
            val siParams = SIParams()
            siParams.free_trial = it.isFreeTrial

            val siParamsDetails = SIParamsDetails().apply {
                billingAmount = it.billingAmount
                billingCurrency = it.billingCurrency
                billingCycle = it.billingCycle?.toBillingCycle()
                billingInterval = it.billingInterval
                paymentStartDate = it.paymentStartDate
                paymentEndDate = it.paymentEndDate
                remarks = it.remarks
                billingLimit = it.billingLimit?.toBillingLimit()
                billingRule = it.billingRule?.toBillingRule()
            }
            siParams.si_details = siParamsDetails
            paymentParams.siParams = siParams
        }

        // User Credentials
        paymentParams.userCredentials = payUPaymentParams.userCredential

        // SDK Platform Data
        val source = additionalParams["analyticsData"] as? String
        // Builds a JSON array of platform descriptors. A caller-supplied analyticsData object,
        // when present and parseable, comes first, and this SDK's own entry is always appended
        // last.
        var sdkPlatformData = JSONArray()
        // Unparseable analyticsData is logged and dropped, so the array then holds only the SDK
        // entry instead of failing the payment setup.
        if (!source.isNullOrEmpty()) {
            try {
                sdkPlatformData.put(JSONObject(source))
            } catch (exception: JSONException) {
                exception.printStackTrace()
            }
        }
        sdkPlatformData.put(JSONObject().apply {
            put("name", "PayUCheckoutPro")
            put("platform", "android")
            put("version", "1.8.7")

        })

        // Stored as the array's JSON text, for example
        // [{...caller...},{"name":...,"platform":"android",...}].
        paymentParams.sdkPlatformData = sdkPlatformData.toString()


        // Publishes the finished params to shared provider state; only reached when every check
        // above passed.
        PaymentModeProvider.paymentParams = paymentParams

        return paymentParams
    }

    /**
     * Returns the String stored under key. If the value is missing or of another type, it writes
     * "" under that key (replacing any non-String value) and returns "", so the map is always
     * modified on a miss.
     */
    fun getOrCreateString(hashMap: HashMap<String, Any>, key: String) =
        (hashMap[key] as? String) ?: "".also { hashMap[key] = it }

    /*
     * Prepares and returns CardScheme based on the given String representation.
     */
    fun getCardScheme(cardSchemeString: String?) = when {
        (cardSchemeString.equals(
            "MASTERCARD",
            ignoreCase = true
        )) -> CardScheme.MAST
        (cardSchemeString.equals("MAST", ignoreCase = true)) -> CardScheme.MAST
        (cardSchemeString.equals("MAES", ignoreCase = true)) -> CardScheme.MAES
        (cardSchemeString.equals("SMAE", ignoreCase = true)) -> CardScheme.SMAE
        (cardSchemeString.equals("VISA", ignoreCase = true)) -> CardScheme.VISA
        (cardSchemeString.equals("AMEX", ignoreCase = true)) -> CardScheme.AMEX
        (cardSchemeString.equals("MAES", ignoreCase = true)) -> CardScheme.MAES
        (cardSchemeString.equals("JCB", ignoreCase = true)) -> CardScheme.JCB
        (cardSchemeString.equals("RUPAY", ignoreCase = true)) -> CardScheme.RUPAY
        (cardSchemeString.equals("RUPAYCC", ignoreCase = true)) -> CardScheme.RUPAYCC
        (cardSchemeString.equals("DINR", ignoreCase = true)) -> CardScheme.DINR
        (cardSchemeString.equals("DINERS", ignoreCase = true)) -> CardScheme.DINR
        (cardSchemeString.equals("DISCOVER", ignoreCase = true)) -> CardScheme.DISCOVER
        else -> CardScheme.UNKNOWN
    }


    /*
     * Checks whether the given bankcode is present in the list of PaymentDetails.
     */
    fun containsBankCode(bankCode: String, list: ArrayList<PaymentDetails>): Boolean {

        // The match ignores case, so "hdfb" finds an entry with bankCode "HDFB". An empty code or
        // empty list returns false without scanning.
        var isAvailable = false

        if (bankCode.isNotEmpty() && list.isNotEmpty()) {
            list.forEach {
                if (it.bankCode.equals(bankCode, ignoreCase = true)) {
                    isAvailable = true
                }
            }
        }

        return isAvailable
    }

    /*
     * Prepares and returns appropriate Payment Mode Description based on the given PayuResponse and the current flow.
     */
    fun getPaymentModeDescription(
        context: Context?, paymentMode: PaymentMode, payuResponse: PayuResponse,
        hasUPI: Boolean
    ): String? {
        // Starts as "", so any type or flag combination not handled below returns an empty string
        // rather than null.
        var paymentModeDescription: String? = ""
        // SI (standing instruction) mode is read from shared provider state, and it decides which
        // availability flags of PayuResponse are consulted.
        val isSIMode = PaymentModeProvider.standingInstructionsMode
        when (paymentMode.type) {

            /* Card */
            PaymentType.CARD -> {
                // Branch order matters: both card kinds together are checked before each one
                // alone. If neither kind is available, the description stays "".
                when {
                    ((isSIMode.not() && payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable) ||
                            (isSIMode && payuResponse.isDebitCardAvailableFoSI && payuResponse.isCreditCardAvailableFoSI)) -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_using_debit_card_or_credit_card)
                    }

                    ((isSIMode.not() && payuResponse.isDebitCardAvailable) || (isSIMode && payuResponse.isDebitCardAvailableFoSI)) -> {
                        paymentModeDescription = context?.getString(R.string.pay_using_debit_card)
                    }

                    ((isSIMode.not() && payuResponse.isCreditCardAvailable) || (isSIMode && payuResponse.isCreditCardAvailableFoSI)) -> {
                        paymentModeDescription = context?.getString(R.string.pay_using_credit_card)
                    }
                }
            }

            /* EMI */
            PaymentType.EMI -> {
                // If context is null, the right side returns the current value (""), so the method
                // returns "" before any suffix is appended.
                paymentModeDescription = context?.getString(R.string.payu_pay_in_easy_installments_with) ?: return paymentModeDescription

                // Suffix rules: CC and DC with cardless gives " credit, debit and cardless EMI",
                // CC and DC without cardless gives " credit and debit cards", CC without DC gives
                // " credit cards" whatever the cardless flag is, DC alone gives " debit cards",
                // and anything else gives " cardless EMI".
                when {
                    payuResponse.isCCEmiAvailable -> {
                        when {
                            payuResponse.isDCEmiAvailable -> {
                                if (payuResponse.isCardLessEmiAvailable)
                                    paymentModeDescription += " credit, debit and cardless EMI"
                                else paymentModeDescription += " credit and debit cards"
                            }
                            else -> paymentModeDescription += " credit cards"
                        }
                    }

                    payuResponse.isDCEmiAvailable -> paymentModeDescription += " debit cards"
                    else -> paymentModeDescription += " cardless EMI"
                }
            }

            /* Wallet */
            PaymentType.WALLET -> {
                val optionList = paymentMode.optionDetail

                // optionDetail must be non-null here. With more than three wallets, three distinct
                // ones are chosen at random, so the text can differ between calls, and the
                // and_more string is appended.
                if (optionList!!.size > 3) {
                    val options = pickRandomOptions(optionList)
                    paymentModeDescription = options[0].bankName.plus(", ")
                        .plus(options[1].bankName)
                        .plus(", ")
                        .plus(options[2].bankName)
                        .plus(context?.getString(R.string.and_more))

                } else {
                    // Joins up to three names. For [A, B, C]: i=0 gives "A, ", i=1 gives "A, B",
                    // i=2 gives "A, B" + and + "C". For [A, B]: "A" then "A" + and + "B". For [A]
                    // the result is just "A".
                    for (i in 0 until optionList.size) {

                        paymentModeDescription = if (i == optionList.size - 1) {
                            if (optionList.size == 1) {
                                optionList[i].bankName
                            } else {
                                paymentModeDescription.plus(context?.getString(R.string.and))
                                    .plus(optionList[i].bankName)
                            }
                        } else {
                            if (i == optionList.size - 2) {
                                paymentModeDescription.plus(optionList[i].bankName)
                            } else {
                                paymentModeDescription.plus(optionList[i].bankName)
                                    .plus(", ")
                            }
                        }
                    }
                }
            }

            /* Net banking */
            PaymentType.NB -> {
                // Counts banks whose isBankDown is not true, so null counts as up.
                val totalUpSize =
                    paymentMode.optionDetail!!.count { (it.isBankDown) != true }
                // Above ten, the count is rounded down to a multiple of ten with a "+": 57 becomes
                // "50+" and 20 becomes "20+". Exactly 10 or fewer is shown as the exact number, so
                // 10 stays "10".
                val totalUp = when {
                    totalUpSize > 10 -> (totalUpSize - (totalUpSize % 10)).toString() + '+'
                    else -> totalUpSize.toString()
                }

                // The result reads as pay_using_any_of + ' ' + count + banks_supported.
                paymentModeDescription = context?.getString(R.string.pay_using_any_of)
                    .plus(' ')
                    .plus(totalUp)
                    .plus(context?.getString(R.string.banks_supported))
            }

            /* L1 option */
            PaymentType.L1_OPTION -> {
                // An exact, case-sensitive match on the mode name against five fixed names, each
                // with its own string resource; any other name leaves the description "".
                when (paymentMode.name) {
                    "Sodexo" -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_directly_from_sodexo)
                    }
                    "Paytm" -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_using_paytm_wallet_or_upi)
                    }
                    "Google Pay" -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_directly_from_google_pay)
                    }
                    "PhonePe" -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_directly_from_your_phonepe_account)
                    }
                    "LazyPay" -> {
                        paymentModeDescription =
                            context?.getString(R.string.pay_directly_from_lazy_pay)
                    }
                }
            }

            /* UPI */
            PaymentType.UPI -> {

                // The SI UPI text is the resource followed by four fixed app names in a fixed
                // order.
                if (isSIMode && payuResponse.isUPIAvailableFoSI) {
                    paymentModeDescription = context?.getString(R.string.payu_using_your_vpa_si)
                    // The loop appends " X," for indexes 0 and 1, " Y or" for index 2 and " Z" for
                    // index 3, giving "<resource> W, X, Y or Z".
                    val array = arrayOf("BHIM", "Google Pay", "Paytm", "Phonepe")
                    for (i in array.indices) {
                        paymentModeDescription = when (i) {
                            3 ->
                                paymentModeDescription.plus(' ').plus(array[i])
                            2 -> paymentModeDescription.plus(' ')
                                .plus(array[i])
                                .plus(" or")
                            else ->
                                paymentModeDescription.plus(' ').plus(array[i])
                                    .plus(',')
                        }
                    }
                } else {
                    // Every branch below needs non-SI mode, so SI mode without UPI-for-SI support
                    // leaves the description "". The optionDetail index chosen depends on the
                    // flags: 2 when the omni flag is also set, 1 when only UPI is available, 0
                    // when it is not.
                    when {
                        (isSIMode.not() && hasUPI && payuResponse.isUpiAvailable && payuResponse.isGoogleTezOmniAvailable) -> {
                            // optionDetail must have at least three entries here, and the one at
                            // index 2 must carry a non-null optionList.
                            val optionList = paymentMode.optionDetail!![2].optionList

                            if (optionList!!.size > 3) {
                                val options = pickRandomOptions(optionList)
                                paymentModeDescription = options[0].bankName.plus(", ")
                                    .plus(options[1].bankName)
                                    .plus(", ")
                                    .plus(options[2].bankName)
                                    .plus(context?.getString(R.string.or_any_other_upi_app))
                            } else {
                                // Here every name except the last gets ", ", so [A, B, C] becomes
                                // "A, B, " + or + "C" + upi_app, and a single entry becomes "A" +
                                // upi_app.
                                for (i in 0 until optionList.size) {

                                    paymentModeDescription = if (i == optionList.size - 1) {
                                        if (optionList.size == 1) {
                                            optionList[i].bankName.plus(context?.getString(R.string.upi_app))
                                        } else {
                                            paymentModeDescription.plus(context?.getString(R.string.or))
                                                .plus(optionList[i].bankName)
                                                .plus(context?.getString(R.string.upi_app))
                                        }
                                    } else {
                                        paymentModeDescription.plus(optionList[i].bankName)
                                            .plus(", ")
                                    }
                                }
                            }
                        }

                        (isSIMode.not() && hasUPI && payuResponse.isUpiAvailable) -> {
                            // Same layout as the branch above, but the app names come from
                            // optionDetail index 1.
                            val optionList = paymentMode.optionDetail!![1].optionList

                            if (optionList!!.size > 3) {
                                val options = pickRandomOptions(optionList)
                                paymentModeDescription = options[0].bankName.plus(", ")
                                    .plus(options[1].bankName)
                                    .plus(", ")
                                    .plus(options[2].bankName)
                                    .plus(context?.getString(R.string.or_any_other_upi_app))
                            } else {
                                for (i in 0 until optionList.size) {
                                    paymentModeDescription = if (i == optionList.size - 1) {
                                        if (optionList.size == 1) {
                                            optionList[i].bankName.plus(context?.getString(R.string.upi_app))
                                        } else {
                                            (paymentModeDescription.plus(context?.getString(R.string.or)))
                                                .plus(optionList[i].bankName)
                                                .plus(context?.getString(R.string.upi_app))
                                        }
                                    } else {
                                        paymentModeDescription.plus(optionList[i].bankName)
                                            .plus(", ")
                                    }
                                }
                            }
                        }

                        (isSIMode.not() && hasUPI && payuResponse.isUpiAvailable.not()) -> {
                            // Reads index 0. When more than three apps are listed, the first three
                            // are taken in list order rather than chosen at random.
                            val optionList = paymentMode.optionDetail!![0].optionList

                            if (optionList!!.size > 3) {
                                paymentModeDescription = optionList[0].bankName.plus(", ")
                                    .plus(optionList[1].bankName)
                                    .plus(", ")
                                    .plus(optionList[2].bankName)
                                    .plus(context?.getString(R.string.or_any_other_upi_app))
                            } else {
                                for (i in 0 until optionList.size) {
                                    paymentModeDescription = if (i == optionList.size - 1) {
                                        if (optionList.size == 1) {
                                            optionList[i].bankName.plus(context?.getString(R.string.upi_app))
                                        } else {
                                            (paymentModeDescription.plus(context?.getString(R.string.or)))
                                                .plus(optionList[i].bankName)
                                                .plus(context?.getString(R.string.upi_app))
                                        }
                                    } else {
                                        paymentModeDescription.plus(optionList[i].bankName)
                                            .plus(", ")
                                    }
                                }
                            }
                        }

                        (isSIMode.not() && hasUPI.not() && payuResponse.isUpiAvailable) -> {
                            // Without the hasUPI flag, only the generic UPI ID/VPA text is shown,
                            // and no app names are listed.
                            paymentModeDescription =
                                context?.getString(R.string.payu_using_your_upi_id_or_vpa)
                        }
                    }
                }
            }

            /* NEFT/RTGS */
            PaymentType.NEFTRTGS -> {
                // The Elvis operator gives "" when context is null instead of null.
                paymentModeDescription = context?.getString(R.string.payu_pay_with_neft_rtgs) ?: ""
            }

            else -> {
            }
        }

        // Can still be null where a context?.getString assignment ran with a null context, such as
        // the card, L1 option and SI UPI cases.
        return paymentModeDescription
    }

    /**
     * Needs at least three elements, since nextInt(0) throws once the working copy is empty; the
     * callers above only pass lists longer than three. The caller's list is copied, so it is left
     * unchanged.
     */
    fun pickRandomOptions(list: ArrayList<PaymentOption>): List<PaymentOption> {
        val rnd = Random()
        val shuffledList = ArrayList(list)
        val pickedList = ArrayList<PaymentOption>()

        // Each picked element is removed from the copy, so the three results are distinct
        // positions of the original list.
        for (i in 0..2) {
            val randomIndex = rnd.nextInt(shuffledList.size)
            pickedList.add(shuffledList[randomIndex])
            shuffledList.removeAt(randomIndex)
        }
        return pickedList
    }

    /**
     * Builds a map with "hashString" and "hashName" (plus "postSalt" for split payments) for the
     * command named by baseCheckoutRequest.hashName(), then hands it to the listener's
     * generateHash. An empty map is passed when the needed inputs are missing.
     */
    fun generateHash(
        payUPaymentParams: PayUPaymentParams,
        payuBaseActivity: BaseTransactionListener?,
        baseCheckoutRequest: BaseCheckoutRequest
    ) {
        // With no listener there is nobody to receive the hash, so nothing is built.
        if (payuBaseActivity == null) return

        val hash: Map<String, Any> = when (baseCheckoutRequest.hashName()) {

            "payment_source" -> {
                // The udf values are read from additionalParams; after createPaymentParams has
                // run, each udf key holds at least "".
                if (payUPaymentParams.additionalParams == null) HashMap<String, Any>()
                else {
                    val udf1 = payUPaymentParams.additionalParams["udf1"] as? String
                    val udf2 = payUPaymentParams.additionalParams["udf2"] as? String
                    val udf3 = payUPaymentParams.additionalParams["udf3"] as? String
                    val udf4 = payUPaymentParams.additionalParams["udf4"] as? String
                    val udf5 = payUPaymentParams.additionalParams["udf5"] as? String

                    HashMap<String, Any>().apply {
                        // Layout is
                        // key|txnid|amount|productinfo|firstname|email|udf1|udf2|udf3|udf4|udf5||||||.
                        // For example, with five empty udfs, the text after email is "|||||"
                        // followed by the six trailing pipes.
                        put(
                            "hashString",
                            StringBuilder()
                                .append(payUPaymentParams.key).append("|")
                                .append(payUPaymentParams.transactionId).append("|")
                                .append(payUPaymentParams.amount).append("|")
                                .append(payUPaymentParams.productInfo).append("|")
                                .append(payUPaymentParams.firstName).append("|")
                                .append(payUPaymentParams.email).append("|")
                                .append(udf1).append("|")
                                .append(udf2).append("|")
                                .append(udf3).append("|")
                                .append(udf4).append("|")
                                .append(udf5).append("||||||")
                                .toString()
                        )
                        put("hashName", baseCheckoutRequest.hashName())
                        // Split payment details are passed separately as "postSalt", prefixed with
                        // "|".
                        if (payUPaymentParams.splitPaymentDetails != null) {
                            put(
                                "postSalt",
                                StringBuilder().append("|")
                                    .append(payUPaymentParams.splitPaymentDetails).toString()
                            )
                        }
                    }
                }
            }

            "lookup_api_hash" -> {
                if (payUPaymentParams.additionalParams.isNullOrEmpty()) HashMap<String, Any>()
                else {
                    // The hash string is the caller's lookup_post_data as is. The `as String` cast
                    // throws if that key is missing or holds another type.
                    val lookupPostData =
                        payUPaymentParams.additionalParams["lookup_post_data"] as String

                    HashMap<String, Any>().apply {
                        put("hashString", lookupPostData)
                        put("hashName", baseCheckoutRequest.hashName())
                    }
                }
            }

            "si_payment_source" -> {
                // Needs both a non-empty additionalParams and SI params; otherwise an empty map is
                // sent.
                if (payUPaymentParams.additionalParams.isNullOrEmpty() || payUPaymentParams.payUSIParams == null) HashMap<String, Any>()
                else {
                    val udf1 = payUPaymentParams.additionalParams["udf1"] as? String
                    val udf2 = payUPaymentParams.additionalParams["udf2"] as? String
                    val udf3 = payUPaymentParams.additionalParams["udf3"] as? String
                    val udf4 = payUPaymentParams.additionalParams["udf4"] as? String
                    val udf5 = payUPaymentParams.additionalParams["udf5"] as? String

                    // Add SI params in json object
                    val additionalPgObj = JSONObject()
                    // The SI details are serialized into a JSON object whose text becomes part of
                    // the hash string. remarks is added only when non-empty.
                    payUPaymentParams.payUSIParams?.let { siParams ->
                        additionalPgObj.apply {
                            put("billingAmount", siParams.billingAmount)
                            put("billingCurrency", siParams.billingCurrency)
                            put("billingCycle", siParams.billingCycle)
                            put("billingInterval", siParams.billingInterval)
                            put("paymentStartDate", siParams.paymentStartDate)
                            put("paymentEndDate", siParams.paymentEndDate)

                            if (siParams.remarks.isNullOrEmpty().not()) {
                                put("remarks", siParams.remarks)
                            }

                            // billingLimit and billingRule go into the JSON only when
                            // additionalParams has isUPISI set to Boolean true and the enum's name
                            // is non-empty.
                            val isUpiSi =
                                payUPaymentParams.additionalParams["isUPISI"] as? Boolean
                            if (isUpiSi == true) {
                                if (siParams.billingLimit?.name.isNullOrEmpty().not())
                                    put("billingLimit", siParams.billingLimit)
                                if (siParams.billingRule?.name.isNullOrEmpty().not())
                                    put("billingRule", siParams.billingRule)
                            }
                        }
                    }

                    // A non-empty enach_amount replaces the regular amount in this hash string
                    // only; the amount in PaymentParams is unchanged.
                    val enachAmount =
                        payUPaymentParams.additionalParams["enach_amount"] as? String
                    val amount =
                        if (enachAmount.isNullOrEmpty()) payUPaymentParams.amount else enachAmount

                    // Same layout as payment_source, then the SI JSON and "|", then "1|" only for
                    // a free trial, for example "...||||||{...}|1|".
                    HashMap<String, Any>().apply {
                        put(
                            "hashString",
                            StringBuilder()
                                .append(payUPaymentParams.key).append("|")
                                .append(payUPaymentParams.transactionId).append("|")
                                .append(amount).append("|")
                                .append(payUPaymentParams.productInfo).append("|")
                                .append(payUPaymentParams.firstName).append("|")
                                .append(payUPaymentParams.email).append("|")
                                .append(udf1).append("|")
                                .append(udf2).append("|")
                                .append(udf3).append("|")
                                .append(udf4).append("|")
                                .append(udf5).append("||||||")
                                .append(additionalPgObj).append("|")
                                .append(if (payUPaymentParams.payUSIParams?.isFreeTrial == true) "1|" else "")
                                .toString()
                        )
                        put("hashName", baseCheckoutRequest.hashName())
                        if (payUPaymentParams.splitPaymentDetails != null) {
                            put(
                                "postSalt",
                                StringBuilder().append("|")
                                    .append(payUPaymentParams.splitPaymentDetails).toString()
                            )
                        }
                    }
                }
            }

            else -> {
                // For every other command the string is key|command|var1|. var1 is chosen per
                // command below, and no entries are put when it is null.
                HashMap<String, Any>().apply {
                    val hashNameString = when (baseCheckoutRequest.hashName()) {
                        "payment_related_details_for_mobile_sdk",
                        "delete_payment_instrument" -> {
                            // Falls back to the literal "default" when userCredential is null or
                            // empty.
                            if (payUPaymentParams.userCredential.isNullOrEmpty()) "default" else payUPaymentParams.userCredential
                        }

                        "vas_for_mobile_sdk",
                        "eligibleBinsForEMI" -> "default"

                        "get_checkout_details" -> {
                            // check_eligibility_var1 takes priority over
                            // get_checkout_details_var1; if both are empty or missing, var1 is
                            // null and the map stays empty.
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else {
                                val checkEligibilityVar =
                                    payUPaymentParams.additionalParams["check_eligibility_var1"] as? String
                                val checkoutDetailsVar =
                                    payUPaymentParams.additionalParams["get_checkout_details_var1"] as? String
                                when {
                                    !checkEligibilityVar.isNullOrEmpty() -> checkEligibilityVar
                                    !checkoutDetailsVar.isNullOrEmpty() -> checkoutDetailsVar
                                    else -> null
                                }
                            }
                        }

                        "check_balance" -> {
                            // For this and the following commands, the `as String` cast throws if
                            // the named key is missing from a non-empty additionalParams.
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["check_balance_var1"] as String
                        }

                        "check_offer_details" -> {
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["offerKeys"] as String
                        }

                        "validateVPA" -> {
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["validateVPA"] as String
                        }

                        "check_isDomestic" -> {
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["card_bin"] as String
                        }

                        "getEmiAmountAccordingToInterest" -> payUPaymentParams.amount

                        "get_eligible_payment_options" -> {
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["get_eligible_payment_options"] as String
                        }

                        "get_sdk_configuration" -> "GET"

                        "getBinInfo" ->{
                            if (payUPaymentParams.additionalParams.isNullOrEmpty()) null
                            else payUPaymentParams.additionalParams["var1"] as String
                        }

                        else -> null
                    }

                    // Unknown commands, and known ones without their input, leave the map empty;
                    // the listener still receives it.
                    if (hashNameString != null) {
                        put(
                            "hashString",
                            StringBuilder().append(payUPaymentParams.key).append("|")
                                .append(baseCheckoutRequest.hashName()).append("|")
                                .append(hashNameString).append("|").toString()
                        )
                        put("hashName", baseCheckoutRequest.hashName())
                    }
                }
            }
        }
        // Always reached once a listener exists, whichever branch produced the map.
        payuBaseActivity.generateHash(hash, baseCheckoutRequest)
    }

    /*
     * Returns whether the given string is non null and length greater than zero.
     */
    fun isNonEmpty(string: String?) = string != null && string.isNotEmpty()

    /*
     * Returns whether the given string URL is valid.
     */
    fun isValidUrl(url: String?) = url != null && url.isNotEmpty() && try {
        // The result is discarded; only whether the URL builds and converts to a URI without an
        // exception matters.
        URL(url).toURI()
        true
    } catch (e: Exception) {
        false
    }

    /**
     * Two-level lookup: first the EMI group whose bankName matches the EMI type, then the bank
     * inside that group whose name matches emiOption.bankName, ignoring case.
     */
    fun getEmiBankOptions(emiOption: EMIOption): ArrayList<PaymentOption> {

        var emiBankOptions = ArrayList<PaymentOption>()

        val emiType = emiOption.emiType
        // Reads shared provider state; a null or empty list gives an empty result.
        val emiOptions = PaymentModeProvider.emiOptions

        if (emiType != null && emiOptions != null && emiOptions.isNotEmpty()) {

            val emiList: ArrayList<PaymentOption>? = when (emiType) {

                EmiType.CARD_LESS -> {
                    emiOptions.find { paymentOption ->
                        paymentOption.bankName.equals("Cardless EMI", true)
                    }?.optionList
                }

                EmiType.DC -> {
                    emiOptions.find { paymentOption ->
                        paymentOption.bankName.equals("Debit Card", true)
                    }?.optionList
                }

                EmiType.CC -> {
                    emiOptions.find { paymentOption ->
                        paymentOption.bankName.equals("Credit Card", true)
                    }?.optionList
                }
            }

            // When several entries match, the last one wins. The returned list is the matched
            // option's own optionList object, not a copy.
            if (emiList != null && emiList.isNotEmpty()) {
                emiList.forEach { paymentOption ->
                    val options = paymentOption.optionList
                    if (paymentOption.bankName.equals(emiOption.bankName, true) && options != null && options.isNotEmpty()) {
                        emiBankOptions = options
                    }
                }
            }
        }

        return emiBankOptions
    }

    /**
     * Mutates and returns the same cardOption instance, copying card details from source and
     * setting the lookup and currency-conversion values.
     */
    fun fillCardOption(
        cardOption: CardOption,
        source: CardOption,
        lookupId: String,
        convertedAmount: String,
        convertedCurrency: String
    ): CardOption {
        cardOption.paymentType = source.paymentType
        cardOption.cardBinInfo = source.cardBinInfo
        cardOption.cardNumber = source.cardNumber
        // The charge and GST come from source.cardBinInfo, not from source's own fields, so they
        // are null when that bin info is null.
        cardOption.additionalCharge = source.cardBinInfo?.additionalCharge
        cardOption.gst = source.cardBinInfo?.gst
        cardOption.nameOnCard = source.nameOnCard
        cardOption.cvv = source.cvv
        cardOption.expiryMonth = source.expiryMonth
        cardOption.expiryYear = source.expiryYear
        cardOption.shouldSaveCard = source.shouldSaveCard
        cardOption.cardAlias = source.cardAlias
        cardOption.lookupId = lookupId
        cardOption.convertedAmount = convertedAmount
        cardOption.convertedCurrency = convertedCurrency

        return cardOption
    }

    /**
     * Checks presence via this object's class loader. A null or empty name returns false at once,
     * and a class that cannot be loaded is logged and returns false.
     */
    fun isClassAvailable(className: String? ): Boolean
    {
        return try
        {
            if(className.isNullOrEmpty()) return false
            PaymentUtils::class.java.classLoader?.loadClass(className)
            true
        }
        catch (exception : Exception)
        {
            exception.printStackTrace()
            false
        }
    }

    /**
     * The cast to T is unchecked because of type erasure, so a stored value of another type is not
     * caught here but where the caller uses it as T. A missing key or null value returns null.
     */
    fun <T> getMapValue(key: String, hashMap: HashMap<String, Any>?) =
        if (hashMap?.containsKey(key) == true && hashMap[key] != null) {
            hashMap[key] as T?
        } else {
            null
        }

    /**
     * Groups the integer part as the last three digits, then pairs: "1234567" becomes "12,34,567"
     * and "1234.50" becomes "1,234.50". Null or empty input returns "".
     */
    fun formatAmount(amount: String?): String {

        // Check if the input string is null or empty
        if (amount.isNullOrEmpty()) {
            return ""
        }

        val formattedAmount = StringBuilder()

        // Default fraction value of the input amount string
        var fractionalValue = ""

        // Integral value of the input amount string
        var inputAmount = amount

        // Separate fractional part if present
        if (amount.contains(".")) {
            // Splits on the first "."; the digits after it are kept as typed, and anything after a
            // second "." is dropped.
            inputAmount = amount.split(".")[0]

            fractionalValue = amount.split(".")[1]
        }


        // Convert the input amount string to character array
        val inputAmountArray = inputAmount.toCharArray()

        // counts the first three digits from the right of the integral part
        var digitCount1 = 0

        // flag == 1 means a comma has been added in the current interval
        var digitCount2 = 0

        // iterate from right to left of the char array and append digits to the formatted amount
        for (i in inputAmountArray.indices.reversed()) {
            when {
                // Digits are appended right to left, so the three lowest digits go in first
                // without commas.
                digitCount1 < 3 -> {
                    formattedAmount.append(inputAmountArray[i])
                    digitCount1++
                }
                // After the first three digits, digitCount2 toggles between 0 and 1. A comma comes
                // before the digit when it is 0, so the commas fall every two digits.
                digitCount2 < 2 -> {
                    when (digitCount2) {
                        0 -> {
                            formattedAmount.append(",")
                            formattedAmount.append(inputAmountArray[i])
                            digitCount2++
                        }
                        else -> {
                            formattedAmount.append(inputAmountArray[i])
                            digitCount2 = 0
                        }
                    }
                }
            }
        }
        // The builder holds the digits in reverse order, so it is reversed once before any
        // fractional part is added.
        return if (fractionalValue.isEmpty())
            formattedAmount.reverse().toString()
        else
            formattedAmount.reverse().toString() + '.' + fractionalValue
    }

    /**
     * An exact, case-sensitive comparison against PaymentModeProvider.allowedCodes; an empty code
     * or null or empty list returns false.
     */
    fun isInKnownList(bankCode: String): Boolean {

        var isFound = false
        val knownList = PaymentModeProvider.allowedCodes

        if (bankCode.isNotEmpty() && knownList != null && knownList.isNotEmpty()) {

            knownList.forEach { code ->
                if (bankCode == code) isFound = true
            }
        }
        return isFound
    }

    /**
     * Returns 0.0 unless both card type and scheme are known.
     */
    fun getCardCharge(cardBinInfo: CardBinInfo?, payuResponse: PayuResponse?) : Double{
        val charge = 0.0
        if(cardBinInfo?.cardType != null && cardBinInfo.cardScheme != null) {
            val paymentDetails =
                if ((cardBinInfo.cardType == CardType.CC)) payuResponse?.creditCard else payuResponse?.debitCard
            // Credit cards of scheme VISA or MAST are looked up under bank code "CC" in the credit
            // card list. Any other card is looked up by its scheme name in the credit or debit
            // list that matches its type.
            return if (cardBinInfo.cardType == CardType.CC && (cardBinInfo.cardScheme?.name == CardScheme.VISA.name || cardBinInfo.cardScheme?.name == CardScheme.MAST.name)) {
                getAdditionalChargeForBank(CardType.CC.name, payuResponse?.creditCard)
            } else {
                getAdditionalChargeForBank(cardBinInfo.cardScheme?.name, paymentDetails)
            }
        }
        return charge
    }

    /**
     * A non-CC card type uses the DC tax value. taxSpecification must be non-null once the
     * response is present, and a null card type or response returns 0.0.
     */
    fun getTaxValue(cardBinInfo: CardBinInfo?, payuResponse: PayuResponse?) : Double{

        val taxValue = 0.0
        if(cardBinInfo?.cardType != null && payuResponse != null)
        {
            return if (cardBinInfo.cardType == CardType.CC) {
                payuResponse.taxSpecification!!.ccTaxValue.toDouble()
            } else {
                payuResponse.taxSpecification!!.dcTaxValue.toDouble()
            }
        }

        return taxValue
    }

    fun getAdditionalChargeForBank(bankCode : String?,paymentDetailsList: java.util.ArrayList<PaymentDetails>?) : Double{

        var additionalCharge = 0.0
        if(!paymentDetailsList.isNullOrEmpty() && !bankCode.isNullOrEmpty())
        {
            paymentDetailsList.forEach {
                if(it.bankCode.equals(bankCode,true)) {
                    try {
                        // When several entries match, the last one wins. A charge that fails to
                        // parse is logged and leaves the previous value, starting from 0.0.
                        additionalCharge = java.lang.String.format(Locale.US, "%.2f", it.additionalCharge.toDouble()).toDouble()
                    } catch (exception: java.lang.Exception) {
                        exception.printStackTrace()
                    }
                }
            }
        }
        return additionalCharge
    }

    /**
     * Case-insensitive bank code match; with duplicates the last match decides. A null or empty
     * list or code returns false.
     */
    fun isBankDown(bankCode: String?, paymentDetailsList: java.util.ArrayList<PaymentDetails>?): Boolean {

        var isBankDown = false
        if(!paymentDetailsList.isNullOrEmpty() && !bankCode.isNullOrEmpty())
        {
            paymentDetailsList.forEach {

                if(it.bankCode.equals(bankCode,true)) {
                    try {
                        isBankDown = it.isBankDown
                    }
                    catch (exception: java.lang.Exception) {
                        exception.printStackTrace()
                    }
                }
            }
        }

        return isBankDown
    }

    /**
     * Maps each PayU billing cycle to the same-named enum; a null receiver gives null.
     */
    fun PayUBillingCycle?.toBillingCycle(): BillingCycle? {
        return when (this) {
            PayUBillingCycle.ADHOC -> BillingCycle.ADHOC
            PayUBillingCycle.DAILY -> BillingCycle.DAILY
            PayUBillingCycle.MONTHLY -> BillingCycle.MONTHLY
            PayUBillingCycle.ONCE -> BillingCycle.ONCE
            PayUBillingCycle.WEEKLY -> BillingCycle.WEEKLY
            PayUBillingCycle.YEARLY -> BillingCycle.YEARLY
            else -> null
        }
    }

    /**
     * Same-name mapping for billing limits; a null receiver gives null.
     */
    fun PayuBillingLimit?.toBillingLimit(): BillingLimit? {
        return when (this) {
            PayuBillingLimit.ON -> BillingLimit.ON
            PayuBillingLimit.BEFORE -> BillingLimit.BEFORE
            PayuBillingLimit.AFTER -> BillingLimit.AFTER
            else -> null
        }
    }

    /**
     * Same-name mapping for billing rules; a null receiver gives null.
     */
    fun PayuBillingRule?.toBillingRule(): BillingRule? {
        return when (this) {
            PayuBillingRule.EXACT -> BillingRule.EXACT
            PayuBillingRule.MAX -> BillingRule.MAX
            else -> null
        }
    }

    /*
     * Checks the given card filter values against the enforced payment params of the same payment type.
     */
    fun matchesPaymentFilter(cardFilterObject: HashMap<String, Any>): Boolean {
        // Enforced params come from shared provider state; with none set, every card passes.
        val enforcePaymentList = PaymentModeProvider.enforceIbiboParams
        var filter = false
        if (enforcePaymentList.isNullOrEmpty()) return true
        // For each filter key, every enforced entry with the same payment_type overwrites filter,
        // so the last matching entry decides that key. The filter object must contain payment_type
        // whenever an enforced entry has one, or the `!!` throws.
        for ((key, value) in cardFilterObject) {
            for (nparam in enforcePaymentList!!) {
                // filter is not reset per key, so a key that no entry checks keeps the previous
                // key's result, starting from false.
                if (nparam?.get("payment_type")?.isNotEmpty() == true) {
                    if (cardFilterObject["payment_type"]!! == nparam["payment_type"]) {
                        if (key != "payment_type" && nparam.containsKey(key)) {
                            // Enforced values are stripped of whitespace and split on "|". With
                            // "CC | DC" enforced, a card_type of "DC" passes and "NB" fails. A
                            // null filter value always passes.
                            if (nparam[key]?.filterNot { it.isWhitespace() }?.split("|")
                                    ?.contains(value.toString()) != true &&
                                value != null
                            ) {
                                filter = false
                            } else filter = true
                        } else filter = true
                    }
                }
            }
            // Stops at the first key that ends up false; the method returns true only if every key
            // ends true.
            if (!filter) return filter
        }
        return filter
    }

    fun String.endsWithUpiHandle(): Boolean {
        return listOf("@paytm", "@upi", "@axl", "@ibl", "@ybl", "@okhdfcbank", "@okaxis").any {
            this.endsWith(it)
        }
    }
}
