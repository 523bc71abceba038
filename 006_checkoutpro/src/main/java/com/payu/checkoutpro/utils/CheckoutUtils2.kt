/*
 * Validates merchant payment input and turns it into PaymentParams, builds the subtitle shown
 * under each payment mode, maps raw codes to enums, and looks up EMI, offer, bank-status and
 * UPI-handle data for the checkout screens. Many methods read shared state from PaymentModeBuilder
 * (siMode, isEnabled, emiOptions, bankCodeList, payuResponse, enforceIbiboCodes).
 * buildPaymentParams writes isEnabled and paymentParams there, so getPayuConfig reflects the
 * merchant's flag only when called after it. requestHash records a pending request and a start
 * time per command in this object's maps, logs an analytics event, then hands the hash inputs to
 * the listener wrapped in a CheckoutHashListener. Because this is a Kotlin object, its maps and
 * fields are single instances shared by every caller.
 */
package com.payu.checkoutpro.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUBillingCycle
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PayUSIParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.PayuBillingLimit
import com.payu.base.models.PayuBillingRule
import com.payu.checkoutpro.R
import com.payu.checkoutpro.factory.PayUHashBuilder
import com.payu.checkoutpro.models.HashApiRequest
import com.payu.checkoutpro.listeners.HashCompletionCallback
import com.payu.checkoutpro.models.StringUtils
import com.payu.india.Model.EMIOptionInOffers
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PaymentOptionOfferinfo
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuResponse
import com.payu.paymentparamhelper.PaymentParams
import com.payu.paymentparamhelper.Products
import com.payu.paymentparamhelper.siparams.SIParams
import com.payu.paymentparamhelper.siparams.SIParamsDetails
import com.payu.paymentparamhelper.siparams.enums.BillingCycle
import com.payu.paymentparamhelper.siparams.enums.BillingLimit
import com.payu.paymentparamhelper.siparams.enums.BillingRule
import com.payu.ui.model.listeners.PayUCheckoutProListener
import com.payu.ui.model.utils.AnalyticsHandler
import com.payu.ui.model.utils.AnalyticsUtils

import java.math.BigDecimal
import java.net.URL
import java.security.SecureRandom
import java.util.Locale
import java.util.regex.Pattern

import kotlin.text.Regex

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object CheckoutUtils2 {

    /**
     * Keyed by HashApiRequest.getCommand(); requestHash puts the request here before asking the
     * listener, so a second request for the same command replaces the first entry, and a null
     * command is itself a usable key.
     */
    @JvmField
    val pendingHashRequests = HashMap<String?, HashCompletionCallback?>()

    @JvmField
    var checkoutProListener: PayUCheckoutProListener? = null

    /**
     * Millisecond wall-clock time stored by requestHash under the same command key as
     * pendingHashRequests; a repeated command overwrites the earlier time.
     */
    @JvmField
    val hashRequestTimes = HashMap<String?, Long>()

    @JvmField
    var hashFactory: PayUHashBuilder? = null

    /**
     * Builds the subtitle for a payment mode. When siMode is set, the SI
     * availability flags are used in place of the regular ones. Returns "" when nothing applies,
     * and can return null where a string is asked of a null context.
     */
    fun getPaymentModeLabel(
        context: Context?,
        paymentMode: PaymentMode,
        payuResponse: PayuResponse
    ): String? {
        // Read once, so every branch below sees the same SI setting for the whole call even if
        // PaymentModeBuilder changes meanwhile.
        val isSiMode =
            PaymentModeBuilder.siMode
        // Starts as "" so the WALLET, BNPL and UPI branches can append to it, and any type or flag
        // combination that matches nothing returns "".
        var labelToShow: String? = ""
        Log.d("CommonUtils", "PaymentType =" + paymentMode.getType())
        when (paymentMode.getType()) {
            PaymentType.CARD -> {
                // The SI flags are used only when isSiMode is true, and the regular ones only when
                // it is false. Example: siMode false, debit available, credit not available → the
                // first test fails, the second gives the debit-only text; with neither card kind
                // available the label stays "".
                if (((!isSiMode && payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable) || (isSiMode && payuResponse.isDebitCardAvailableFoSI && payuResponse.isCreditCardAvailableFoSI))) {
                    labelToShow = context?.getString(R.string.pay_using_debit_card_or_credit_card)
                } else if ((!isSiMode && payuResponse.isDebitCardAvailable) || (isSiMode && payuResponse.isDebitCardAvailableFoSI)) {
                    labelToShow = context?.getString(R.string.pay_using_debit_card)
                } else if ((!isSiMode && payuResponse.isCreditCardAvailable) || (isSiMode && payuResponse.isCreditCardAvailableFoSI)) {
                    labelToShow = context?.getString(R.string.pay_using_credit_card)
                }
            }

            PaymentType.EMI -> {
                // A null context leaves the EMI label as "". The cardless flag is consulted only
                // when both credit and debit EMI are available; otherwise the text depends on the
                // two card flags alone.
                if (context != null) {
                    if (payuResponse.isCCEmiAvailable) {
                        labelToShow = if (payuResponse.isDCEmiAvailable) {
                            if (payuResponse.isCardLessEmiAvailable) {
                                context.getString(R.string.credit_debit_cardless)
                            } else {
                                context.getString(R.string.credit_debit)
                            }
                        } else {
                            context.getString(R.string.credit)
                        }
                    } else if (payuResponse.isDCEmiAvailable) {
                        labelToShow = context.getString(R.string.debit)
                    } else {
                        labelToShow = context.getString(R.string.cardless)
                    }
                }
            }

            PaymentType.WALLET -> {
                // With more than three options, selectDisplayBanks picks three (preferred names
                // first, then random ones), their names are joined with ", " and the "and more"
                // string is appended. getOptionDetail() must be non-null here, or !! throws.
                if (paymentMode.getOptionDetail()?.size!! > 3) {
                    val list = selectDisplayBanks(
                        paymentMode.getOptionDetail(),
                        arrayListOf<String?>("Paytm", "PhonePe", "Amazon Pay")
                    )
                    labelToShow =
                        list[0].getBankName() + ", " + list[1].getBankName() + ", " + list[2].getBankName() + context?.getString(
                            R.string.and_more
                        )
                } else {
                    // Three or fewer options are joined in order. Trace for [A, B, C]: i=0 → "A,
                    // "; i=1 (size-2) → "A, B"; i=2 → "A, B" + and-string + "C". Two options give
                    // "A" + and-string + "B", one gives just its name, and an empty list leaves
                    // "".
                    for (i in 0..<paymentMode.getOptionDetail()!!.size) {
                        if (i == paymentMode.getOptionDetail()!!.size - 1) {
                            labelToShow = if (paymentMode.getOptionDetail()?.size == 1) {
                                paymentMode.getOptionDetail()?.get(i)?.getBankName()
                            } else labelToShow + context?.getString(R.string.and) + paymentMode.getOptionDetail()?.get(i)?.getBankName()
                        } else if (i == paymentMode.getOptionDetail()!!.size - 2) {
                            labelToShow = labelToShow + paymentMode.getOptionDetail()?.get(i)?.getBankName()
                        } else {
                            labelToShow = labelToShow + (paymentMode.getOptionDetail()?.get(i)?.getBankName() + ", ")
                        }
                    }
                }
            }

            PaymentType.BNPL -> {
                // Same shape as the wallet label but with one preferred name, which
                // selectDisplayBanks places at index 0 when it is present.
                if (paymentMode.getOptionDetail()?.size!! > 3) {
                    val displayBanks:
                            ArrayList<PaymentOption> = selectDisplayBanks(
                        paymentMode.getOptionDetail(),
                        arrayListOf<String?>("LazyPay")
                    )

                    var bnplLabel =
                        displayBanks[0].getBankName() + ", " + displayBanks[1].getBankName() + ", " + displayBanks[2].getBankName() + context?.getString(
                            R.string.and_more
                        )

                    // Move LazyPay to the front of the label when it was picked
                    for (i in 0..2) {
                        // On a match, everything before the first comma is replaced by the name
                        // plus a comma and the rest of the text is kept. Since the preferred entry
                        // is placed first, the label starts with that name either way.
                        if (displayBanks[i].getBankName() == "LazyPay") {
                            bnplLabel = "LazyPay," + bnplLabel.subSequence(
                                bnplLabel.indexOf(',') + 1,
                                bnplLabel.length
                            )
                        }
                    }
                    labelToShow = bnplLabel
                } else {
                    // Same joining rule as the wallet branch: ", " between leading names, the
                    // and-string before the last, a single option shown alone.
                    for (i in 0..<paymentMode.getOptionDetail()!!.size) {
                        if (i == paymentMode.getOptionDetail()!!.size - 1) {
                            labelToShow = if (paymentMode.getOptionDetail()?.size == 1) {
                                paymentMode.getOptionDetail()?.get(i)?.getBankName()
                            } else labelToShow + context?.getString(R.string.and) + paymentMode.getOptionDetail()?.get(i)?.getBankName()
                        } else if (i == paymentMode.getOptionDetail()!!.size - 2) {
                            labelToShow = labelToShow + paymentMode.getOptionDetail()?.get(i)?.getBankName()
                        } else {
                            labelToShow = labelToShow + (paymentMode.getOptionDetail()?.get(i)?.getBankName() + ", ")
                        }
                    }
                }
            }

            PaymentType.NB -> {
                // Only options whose isBankDown is false are counted. Traced through the rounding
                // below: 7 → "7", 10 → "10", 23 → "20+", 40 → "40+". getOptionDetail() must be
                // non-null or !! throws.
                var availableBanks = 0
                for (option in paymentMode.getOptionDetail()!!) {
                    if (!option.isBankDown) {
                        availableBanks++
                    }
                }
                // Counts above 10 are rounded down to the nearest ten, e.g. "20+"
                val bankCount = if (availableBanks > 10) {
                    "${availableBanks - availableBanks % 10}+"
                } else {
                    availableBanks.toString()
                }
                // The count is prepended with no separator, so any space must come from the
                // banks_supported resource; a null context yields the count followed by "null"
                // through string concatenation.
                labelToShow = bankCount + context?.getString(R.string.banks_supported)
            }

            PaymentType.L1_OPTION -> {
                // Exact, case-sensitive match on the mode name; any other name, including null,
                // gives "".
                labelToShow = when (paymentMode.getName()) {
                    "Paytm" -> context?.getString(R.string.pay_using_paytm_wallet_or_upi)
                    "Google Pay" -> context?.getString(R.string.pay_directly_from_google_pay)
                    "PhonePe" -> context?.getString(R.string.pay_directly_from_your_phonepe_account)
                    "LazyPay" -> context?.getString(R.string.pay_directly_from_lazy_pay)
                    else -> ""
                }
            }

            PaymentType.UPI -> {
                // SI UPI starts from the SI text and lists app names taken from the response's
                // upiSISupportedApps, or from UpiBankUtils.getBankNames() when the response has
                // none.
                if (isSiMode && payuResponse.isUPIAvailableFoSI) {
                    labelToShow = context?.getString(R.string.payu_using_your_vpa_si)
                    val upiApps = payuResponse.upiSISupportedApps ?: UpiBankUtils.getBankNames()
                    // With no app list, or more than four apps, a fixed text is returned at once;
                    // here context must be non-null or !! throws.
                    if (upiApps == null) {
                        return context!!.getString(R.string.payu_using_your_vpa_app)
                    }
                    if (upiApps.size > 4) {
                        return context!!.getString(R.string.payu_using_your_vpa_app)
                    }
                    // Trace for [A, B, C]: " A," then " B or" then " C", giving base + " A, B or
                    // C"; one app gives base + " A".
                    for (i in 0..<upiApps.size) {
                        labelToShow = if (i == upiApps.size - 1) {
                            labelToShow + ' ' + upiApps[i]
                        } else if (i == upiApps.size - 2) {
                            labelToShow + ' ' + upiApps[i] + " or"
                        } else {
                            labelToShow + ' ' + upiApps[i] + ','
                        }
                    }
                } else if (!isSiMode && payuResponse.isUpiAvailable) {
                    // Non-SI UPI uses the VPA text. In SI mode without SI UPI support, and in
                    // non-SI mode without UPI, the label stays "".
                    labelToShow = context?.getString(R.string.payu_using_your_upi_id_or_vpa)
                }
            }

            PaymentType.NEFTRTGS -> {
                // A null context gives "" instead of a null label.
                labelToShow = if (context != null) context.getString(R.string.payu_pay_with_neft_rtgs) else ""
            }

            else -> {
                // Every other payment type, and a null type, yields "".
                labelToShow = if (paymentMode.getType() == null) "" else ""
            }
        }
        return labelToShow
    }

    /**
     * Returns three entries: first each preferred name found in the list, in the order of
     * preferredBankCodes, then random picks from the remaining entries without repeats.
     * originalBankList must be non-null (!! throws), and the random fill needs enough entries
     * left, because nextInt(0) throws once the pool is empty.
     */
    fun selectDisplayBanks(
        originalBankList: ArrayList<PaymentOption>?, preferredBankCodes: ArrayList<String?>
    ): ArrayList<PaymentOption> {
        val random = SecureRandom()
        // The working copy is the pool that picks are removed from, so the caller's list is never
        // shortened.
        val bankList = ArrayList<PaymentOption?>(originalBankList!!)

        // Keyed by bank name; when two options share a name, the later one overwrites the earlier
        // in this map.
        val bankMap: MutableMap<String?, PaymentOption?> = HashMap<String?, PaymentOption?>()
        for (bank in originalBankList) {
            bankMap.put(bank.getBankName(), bank)
        }

        val selectedBanks = ArrayList<PaymentOption?>()

        for (preferredBankCode in preferredBankCodes) {
            if (bankMap.containsKey(preferredBankCode)) {
                // indexOf uses PaymentOption equality to find the chosen entry, which is then
                // removed from the pool so the random fill cannot pick it again.
                val index = bankList.indexOf(bankMap.get(preferredBankCode))
                selectedBanks.add(bankMap.get(preferredBankCode))
                bankList.removeAt(index)
            }
        }

        // Example: one preferred name found → 3 - 1 = 2 random picks; if none are found, all three
        // are random.
        val additionalBankIndexes =
            3 - selectedBanks.size
        for (i in 0..<additionalBankIndexes) {
            // SecureRandom picks a fresh index each call, so the same list can produce a different
            // label on each call.
            val index = random.nextInt(bankList.size)
            selectedBanks.add(bankList[index])
            bankList.removeAt(index)
        }

        // Every entry comes from the non-null elements of originalBankList, so the list holds no
        // nulls when cast.
        return selectedBanks as ArrayList<PaymentOption>
    }


    /**
     * Checks the inputs in order and throws RuntimeException at the first bad mandatory value.
     * Besides returning PaymentParams, it sets PaymentModeBuilder.isEnabled and
     * PaymentModeBuilder.paymentParams and writes payUPaymentParams.additionalParams back.
     */
    fun buildPaymentParams(
        payUPaymentParams: PayUPaymentParams?, activity: Activity, insuranceSdkFlow: Boolean
    ): PaymentParams {
        val paymentParams = PaymentParams()

        // Set before any validation, so a call that later throws still leaves
        // PaymentModeBuilder.isEnabled updated; payUPaymentParams must be non-null or !! throws.
        PaymentModeBuilder.isEnabled = payUPaymentParams!!.isProduction

        if (isNotEmpty(payUPaymentParams.key)) {
            paymentParams.setKey(payUPaymentParams.key)
        } else {
            throw RuntimeException("Mandatory param key is missing")
        }

        val amount = payUPaymentParams.amount
        // A non-null SI block lifts the minimum-amount rule below.
        val isSi =
            payUPaymentParams.payUSIParams != null
        val isAmountValid: Boolean
        // In the insurance flow the amount may be null or any numeric string. Otherwise it must be
        // numeric and at least 1.0 unless SI is set. Examples: "0.5" fails without SI and passes
        // with it; "abc" fails in both flows; a null amount passes only in the insurance flow.
        if (insuranceSdkFlow) {
            isAmountValid =
                (amount == null) || (amount.toDoubleOrNull() != null)
        } else {
            isAmountValid =
                amount != null && amount.toDoubleOrNull() != null && (isSi || (amount.toDouble() >= 1.0))
        }
        if (isAmountValid) {
            paymentParams.setAmount(payUPaymentParams.amount)
        } else {
            throw RuntimeException(activity.getString(R.string.payu_invalid_amount_error))
        }


        val productInfo = payUPaymentParams.productInfo
        if (isNotEmpty(productInfo)) {
            // Up to 100 characters inclusive is accepted; 101 throws.
            if (productInfo!!.length <= 100) {
                paymentParams.setProductInfo(productInfo)
            } else {
                throw RuntimeException("product info greater than 100 characters")
            }
        } else {
            throw RuntimeException("Mandatory param product info is missing")
        }

        val firstName = payUPaymentParams.firstName
        if (isNotEmpty(firstName)) {
            // Up to 60 characters inclusive is accepted.
            if (firstName!!.length <= 60) {
                paymentParams.setFirstName(firstName)
            } else {
                throw RuntimeException("firstname greater than 60 characters")
            }
        } else {
            throw RuntimeException("Mandatory param firstname is missing")
        }

        // Only null is rejected; an empty email string is accepted.
        if (payUPaymentParams.email != null) {
            paymentParams.setEmail(payUPaymentParams.email)
        } else {
            throw RuntimeException("Mandatory param email is missing")
        }

        if (payUPaymentParams.userToken != null) {
            paymentParams.setUserToken(payUPaymentParams.userToken)
        }

        val surl = payUPaymentParams.surl
        if (isNotEmpty(surl)) {
            // isValidUrl requires a value that java.net.URL parses and converts to a URI, so a
            // value with no scheme is rejected.
            if (isValidUrl(surl)) {
                paymentParams.setSurl(surl)
            } else {
                throw RuntimeException("surl should be something like https://www.payu.in/txnstatus")
            }
        } else {
            throw RuntimeException("Mandatory param surl is missing")
        }

        val furl = payUPaymentParams.furl
        if (isNotEmpty(furl)) {
            if (isValidUrl(furl)) {
                paymentParams.setFurl(furl)
            } else {
                throw RuntimeException("furl should be something like https://www.payu.in/txnstatus")
            }
        } else {
            throw RuntimeException("Mandatory param furl is missing")
        }

        // A null or empty map is replaced by a new HashMap that is written back to
        // payUPaymentParams further down, so callers later see the same map, including the
        // defaults added by getStringOrEmpty.
        var additionalParams = payUPaymentParams.additionalParams
        if (additionalParams == null || additionalParams.isEmpty()) {
            additionalParams = HashMap()
        }


        // Each getStringOrEmpty call also stores "" in the map for a missing or non-String value,
        // so afterwards all six keys hold Strings.
        paymentParams.setUdf1(getStringOrEmpty("udf1", additionalParams))
        paymentParams.setUdf2(getStringOrEmpty("udf2", additionalParams))
        paymentParams.setUdf3(getStringOrEmpty("udf3", additionalParams))
        paymentParams.setUdf4(getStringOrEmpty("udf4", additionalParams))
        paymentParams.setUdf5(getStringOrEmpty("udf5", additionalParams))
        paymentParams.setSodexoSourceId(
            getStringOrEmpty(
                "SodexoSourceId", additionalParams
            )
        )
        payUPaymentParams.additionalParams = additionalParams



        // Phone is optional; when present it must be exactly ten digits 0–9, so a value with a
        // country prefix, spaces or a plus sign throws.
        if (payUPaymentParams.phone != null) {
            val pattern = Pattern.compile("^\\d{10}$")

            if (pattern.matcher(payUPaymentParams.phone)
                    .matches()
            ) {
                paymentParams.setPhone(payUPaymentParams.phone)
            } else {
                throw RuntimeException(activity.getString(R.string.payu_invalid_phone_number))
            }
        }

        val txnId = payUPaymentParams.transactionId
        // The transaction id must be non-blank, at most 25 characters and only ASCII letters and
        // digits: "TXN123" passes, "TXN-123" throws.
        if (!txnId.isNullOrBlank() &&
            txnId.length <= 25 &&
            Regex("^[a-zA-Z0-9]*$").matches(txnId)
        ) {
            paymentParams.setTxnId(payUPaymentParams.transactionId)
        } else {
            throw RuntimeException("InValid transactionId")
        }

        // The notify URL always mirrors the success URL.
        paymentParams.setNotifyURL(paymentParams.getSurl())

        // The SI block is copied into SIParams field by field; each enum is mapped by matching
        // name, and a null or unlisted value leaves that field set to null.
        if (payUPaymentParams.payUSIParams != null) {
            val payUSIParams: PayUSIParams = payUPaymentParams.payUSIParams!!
            val siParams = SIParams()

            siParams.setFree_trial(payUSIParams.isFreeTrial)

            val siParamsDetails = SIParamsDetails()
            siParamsDetails.setBillingAmount(payUSIParams.billingAmount)
            siParamsDetails.setBillingCurrency(payUSIParams.billingCurrency)

            var billingCycle: BillingCycle? = null
            when (payUSIParams.billingCycle) {
                PayUBillingCycle.YEARLY -> {
                    billingCycle = BillingCycle.YEARLY
                }

                PayUBillingCycle.ONCE -> {
                    billingCycle = BillingCycle.ONCE
                }

                PayUBillingCycle.ADHOC -> {
                    billingCycle = BillingCycle.ADHOC
                }

                PayUBillingCycle.DAILY -> {
                    billingCycle = BillingCycle.DAILY
                }

                PayUBillingCycle.MONTHLY -> {
                    billingCycle = BillingCycle.MONTHLY
                }

                PayUBillingCycle.WEEKLY -> {
                    billingCycle = BillingCycle.WEEKLY
                }

                else -> {}
            }
            siParamsDetails.setBillingCycle(billingCycle)

            siParamsDetails.setBillingInterval(payUSIParams.billingInterval)
            siParamsDetails.setPaymentStartDate(payUSIParams.paymentStartDate)
            siParamsDetails.setPaymentEndDate(payUSIParams.paymentEndDate)
            siParamsDetails.setRemarks(payUSIParams.remarks)

            var billingLimit: BillingLimit? = null
            when (payUSIParams.billingLimit) {
                PayuBillingLimit.BEFORE -> {
                    billingLimit = BillingLimit.BEFORE
                }

                PayuBillingLimit.ON -> {
                    billingLimit = BillingLimit.ON
                }

                PayuBillingLimit.AFTER -> {
                    billingLimit = BillingLimit.AFTER
                }

                else -> {}
            }
            siParamsDetails.setBillingLimit(billingLimit)

            var billingRule: BillingRule? = null
            when (payUSIParams.billingRule) {
                PayuBillingRule.EXACT -> {
                    billingRule = BillingRule.EXACT
                }

                PayuBillingRule.MAX -> {
                    billingRule = BillingRule.MAX
                }

                else -> {}
            }
            siParamsDetails.setBillingRule(billingRule)

            siParamsDetails.setPreAuthorize(payUSIParams.isPreAuthTxn)
            siParamsDetails.setBillingDate(payUSIParams.billingDate)

            siParams.setSi_details(siParamsDetails)

            paymentParams.setSiParams(siParams)
        }

        // buildSkuCartDetails returns null when the item totals do not match the amount; in that
        // case, or on a JSON error, no cart details are set and no error is raised.
        if (payUPaymentParams.skuDetails != null) {
            var jsonObject: JSONObject? = null
            try {
                val skuDetails = buildSkuCartDetails(
                    payUPaymentParams
                )
                jsonObject = skuDetails?.second
                // The cart object gets the order amount and the total item count (the first value
                // of the pair) next to its sku_details array.
                jsonObject?.put("amount", payUPaymentParams.amount)
                jsonObject?.put("items", skuDetails?.first)
            } catch (e: JSONException) {
                Log.d(
                    CheckoutUtils2::class.java.getSimpleName(),
                    "JSONException " + e.message
                )
                jsonObject = null
            }
            if (jsonObject != null) {
                paymentParams.setSkuCartDetails(jsonObject.toString())
            }
        }

        paymentParams.setUserCredentials(payUPaymentParams.userCredential)

        // analyticsData is used only when it is a String holding one JSON object; a malformed
        // string is printed and dropped, and non-String values are ignored.
        val analyticsJsonObject = additionalParams["analyticsData"]
        val analyticsJsonString = if (analyticsJsonObject is String) analyticsJsonObject else null
        val analyticsJsonArray = JSONArray()
        if (!analyticsJsonString.isNullOrEmpty()) {
            try {
                analyticsJsonArray.put(JSONObject(analyticsJsonString))
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        val platformLibraryVersionData = JSONObject()
        platformLibraryVersionData.put("name", "PayUCheckoutPro")
        platformLibraryVersionData.put("platform", "android")
        platformLibraryVersionData.put("version", "3.1.0")

        // The platform object always goes last in the array, after any merchant analytics object.
        analyticsJsonArray.put(platformLibraryVersionData)
        paymentParams.setSdkPlatformData(analyticsJsonArray.toString())

        // The same PaymentParams object is stored, so the charges, products and address set below
        // are also visible through PaymentModeBuilder.paymentParams.
        PaymentModeBuilder.paymentParams = paymentParams

        paymentParams.setAdditionalCharges(payUPaymentParams.additionalCharges)
        paymentParams.setPercentageAdditionalCharges(payUPaymentParams.percentageAdditionalCharges)

        // Wealth products are copied field by field into the helper's Products type; the list is
        // set only when there is at least one product.
        if (!payUPaymentParams.payUWealthProducts.isNullOrEmpty()) {
            val productsList =
                ArrayList<com.payu.paymentparamhelper.Products>()
            for (payUProduct in payUPaymentParams.payUWealthProducts ?: emptyList()) {
                val products = Products()

                products.setAmount(payUProduct.amount)
                products.setType(payUProduct.type)
                products.setPlan(payUProduct.plan)
                products.setScheme(payUProduct.scheme)
                products.setFolio(payUProduct.folio)
                products.setMfAmcCode(payUProduct.mfAmcCode)
                products.setMfInvestmentType(payUProduct.mfInvestmentType)
                products.setMfMemberId(payUProduct.mfMemberID)
                products.setMfPartner(payUProduct.mfPartner)
                products.setMfUserId(payUProduct.mfUserID)
                products.setOption(payUProduct.option)
                products.setReceipt(payUProduct.receipt)

                productsList.add(products)
            }
            paymentParams.setProductsList(productsList)
        }

        // Address fields are copied only when addressDetails is present; otherwise they stay
        // unset.
        payUPaymentParams.addressDetails?.let {
            paymentParams.setLastName(it.lastName)
            paymentParams.setAddress1(it.address1)
            paymentParams.setAddress2(it.address2)
            paymentParams.setCity(it.city)
            paymentParams.setState(it.state)
            paymentParams.setCountry(it.country)
            paymentParams.setZipCode(it.zipcode)
        }
        return paymentParams
    }

    /**
     * The host app's versionName, or "" when the package cannot be found.
     */
    fun getAppVersionCode(context: Context): String {
        return try {
            // A null versionName also gives "".
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /**
     * Depends on PaymentModeBuilder.isEnabled, which buildPaymentParams sets. Call this
     * after it so the environment matches the merchant's production flag.
     */
    @JvmStatic
    fun getPayuConfig(): PayuConfig {
        val payuConfig: PayuConfig?
        payuConfig = PayuConfig()
        // A new PayuConfig is built on each call; production true selects environment 0, anything
        // else selects 2.
        if (PaymentModeBuilder.isEnabled) {
            payuConfig.setEnvironment(0)
        } else {
            payuConfig.setEnvironment(2)
        }
        return payuConfig
    }

    /**
     * Two-level lookup in PaymentModeBuilder.emiOptions: first the group whose bank name equals
     * the label for the option's EmiType (ignoring case), then, inside it, the entry whose bank
     * name equals emiOption's bank name. That entry's option list is returned; otherwise the
     * result is an empty list.
     */
    fun getEmiOptionsForType(
        emiOption: EMIOption
    ): ArrayList<PaymentOption> {
        var emiOptions = ArrayList<PaymentOption>()
        val emiType = emiOption.getEmiType()
        val emiOptionsString: String
        var emiOptionsObject: ArrayList<PaymentOption>? = null
        val emis = PaymentModeBuilder.emiOptions
        if (emiType != null && emis != null && emis.isNotEmpty()) {
            // The when covers every EmiType value, which lets the compiler treat emiOptionsString
            // as definitely assigned before the loop.
            when (emiType) {
                EmiType.CC -> {
                    emiOptionsString = "Credit Card"
                }

                EmiType.DC -> {
                    emiOptionsString = "Debit Card"
                }

                EmiType.CARD_LESS -> {
                    emiOptionsString = "Cardless EMI"
                }
            }
            // The first matching group wins because of the break.
            for (emiOptionData in emis) {
                if (emiOptionData.getBankName().equals(emiOptionsString, true)) {
                    emiOptionsObject = emiOptionData.getOptionList()
                    break
                }
            }
        }
        if (emiOptionsObject != null) {
            if (emiOptionsObject.isNotEmpty()) {
                // No break here, so if several entries share the bank name, the last one with a
                // non-empty option list wins; empty or null lists never replace a previous result.
                for (emiObject in emiOptionsObject) {
                    if (emiObject.getBankName().equals(emiOption.getBankName(), true)) {
                        val optionList = emiObject.getOptionList()
                        if (optionList != null && optionList.isNotEmpty()) {
                            emiOptions = optionList
                        }
                    }
                }
            }
        }
        return emiOptions
    }

    /**
     * Writes the selected card's fields into cardOption in place and returns that same instance.
     * The additional charge and GST value come from cardBinInfo and are null when it is absent;
     * lookupId and the converted amount and currency come from the arguments.
     */
    fun copyCardOption(
        cardOption: CardOption, selectedCardOption: CardOption,
        lookupId: String, convertedAmount: String, convertedCurrency: String
    ): CardOption {
        cardOption.setPaymentType(selectedCardOption.paymentType)
        cardOption.setCardBinInfo(selectedCardOption.cardBinInfo)
        cardOption.setCardNumber(selectedCardOption.cardNumber)
        cardOption.setAdditionalCharge(selectedCardOption.cardBinInfo?.additionalCharge)
        cardOption.setGstPercentageValue(selectedCardOption.cardBinInfo?.gstPercentageValue)
        cardOption.setNameOnCard(selectedCardOption.nameOnCard)
        cardOption.setCvv(selectedCardOption.cvv)
        cardOption.setExpiryMonth(selectedCardOption.expiryMonth)
        cardOption.setExpiryYear(selectedCardOption.expiryYear)
        cardOption.setShouldSaveCard(selectedCardOption.shouldSaveCard)
        cardOption.setCardAlias(selectedCardOption.cardAlias)
        cardOption.setLookupId(lookupId)
        cardOption.setConvertedAmount(convertedAmount)
        cardOption.setConvertedCurrency(convertedCurrency)
        return cardOption
    }

    /**
     * Tries to load the class through this object's class loader: true when loading succeeds,
     * false for a null or empty name or any exception such as ClassNotFoundException, which is
     * printed first.
     */
    fun isClassAvailable(className: String?): Boolean {
        try {
            if (className != null && !className.isEmpty()) {
                val classLoader = CheckoutUtils2::class.java.getClassLoader()
                classLoader?.loadClass(className)
                return true
            }

            return false
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    fun getMapValue(key: String, map: Map<out String?, *>?): Any? {
        // A missing key and a key mapped to null both give null, so callers cannot tell the two
        // apart.
        return if (map == null || !map.containsKey(key)) null else map[key]
    }

    // Formats the integer part with Indian digit grouping, e.g. 1234567 -> 12,34,567
    fun formatAmountWithCommas(amount: String?): String {
        if (amount == null || amount.isEmpty()) return ""

        var amount: String = amount
        var decimalPart = ""

        // Only the text before the first dot is grouped; the part after it is appended unchanged,
        // e.g. "1234.50" → "1,234.50".
        if (amount.contains(".")) {
            decimalPart =
                amount.split(".")[1]
            amount =
                amount.split(".")[0]
        }

        val result = StringBuilder()
        var count = 0
        var isCommaPlaced = false

        // The digits are walked from the right. The first three are copied, then a comma goes
        // before every second digit. Trace "1234567": 7,6,5 → "765", then ",4", "3", ",2", "1" →
        // "765,43,21", reversed to "12,34,567".
        for (i in amount.length - 1 downTo 0) {
            if (count < 3) {
                result.append(amount[i])
                count++
            } else {
                if (!isCommaPlaced) {
                    result.append(",").append(amount[i])
                    isCommaPlaced = true
                } else {
                    result.append(amount[i])
                    isCommaPlaced = false
                }
            }
        }
        return if (decimalPart.isEmpty()) result.reverse().toString() else result.reverse()
            .toString() + "." + decimalPart
    }

    /**
     * "cc" and "dc" map to CARD and "cashcard" to WALLET, matched case-sensitively. Any other
     * input is upper-cased in a locale-independent way and matched against enum names, e.g. "upi"
     * → UPI; no match gives null.
     */
    fun toPaymentType(input: String): PaymentType? {
        when (input) {
            "cc", "dc" -> {
                return PaymentType.CARD
            }

            "cashcard" -> {
                return PaymentType.WALLET
            }
        }
        val normalized =
            input.uppercase()
        for (paymentType in PaymentType.entries) {
            if (paymentType.name == normalized) {
                return paymentType
            }
        }
        return null
    }

    /**
     * Case-insensitive; "MASTERCARD" and "DINERS" are aliases of MAST and DINR, and any unlisted
     * input gives UNKNOWN.
     */
    fun toCardScheme(input: String): CardScheme {
        if (input.equals("MASTERCARD", ignoreCase = true)) return CardScheme.MAST
        if (input.equals("MAST", ignoreCase = true)) return CardScheme.MAST
        if (input.equals("MAES", ignoreCase = true)) return CardScheme.MAES
        if (input.equals("SMAE", ignoreCase = true)) return CardScheme.SMAE
        if (input.equals("VISA", ignoreCase = true)) return CardScheme.VISA
        if (input.equals("AMEX", ignoreCase = true)) return CardScheme.AMEX
        if (input.equals("MAES", ignoreCase = true)) return CardScheme.MAES
        if (input.equals("JCB", ignoreCase = true)) return CardScheme.JCB
        if (input.equals("RUPAY", ignoreCase = true)) return CardScheme.RUPAY
        if (input.equals("RUPAYCC", ignoreCase = true)) return CardScheme.RUPAYCC
        if (input.equals("DINR", ignoreCase = true)) return CardScheme.DINR
        if (input.equals("DINERS", ignoreCase = true)) return CardScheme.DINR
        if (input.equals("DISCOVER", ignoreCase = true)) return CardScheme.DISCOVER
        return CardScheme.UNKNOWN
    }


    /**
     * True when any entry's bankCode equals the constant ignoring case; null entries and null
     * codes never match, and an empty list gives false.
     */
    fun containsPaytmBank(
        paymentDetailsList: ArrayList<PaymentDetails?>
    ): Boolean {
        val bankCode = "PAYTM"

        if (bankCode.isNotEmpty() && paymentDetailsList.isNotEmpty()) {
            for (paymentDetails in paymentDetailsList) {
                if (paymentDetails?.bankCode.equals(bankCode, true)) {
                    return true
                }
            }
            return false
        }
        return false
    }

    /**
     * Builds a new two-entry map under the keys "pg" and "bankCode" on each call.
     */
    fun buildPgBankMap(pg: String, bankCode: String): HashMap<String, String> {
        val map = HashMap<String, String>()
        map["pg"] = pg
        map["bankCode"] = bankCode
        return map
    }

    fun requestHash(
        activity: Activity?, payuPaymentParams: PayUPaymentParams,
        payUCheckoutProListener: PayUCheckoutProListener?, hashApiRequest: HashApiRequest
    ) {
        // The pending entry and the start time are both recorded before generateHash is called.
        pendingHashRequests[hashApiRequest.getCommand()] = hashApiRequest

        val hashFactory = PayUHashBuilder(payuPaymentParams)
        val hashDetails = hashFactory.buildHashParams(hashApiRequest.getCommand())
        // A missing "hashString" entry gives null; a non-String value there would throw
        // ClassCastException.
        val hashString = hashDetails["hashString"] as String?

        hashRequestTimes[hashApiRequest.getCommand()] = System.currentTimeMillis()

        val hashJSON = AnalyticsUtils.getAnalyticsJsonWithBasicProperties(
            activity,
            StringUtils.concat(
                "CP_HASH:",
                hashApiRequest.getCommand()
            ),
            "com.payu.checkoutpro",
            "PayUCheckoutProWrapper",
            "3.1.0"
        )
        val hashValueJson = JSONObject()
        hashValueJson.put("hashString", hashString)
        // The hash string is nested as a JSON string inside event_value, and the event is tagged
        // as low-severity info.
        hashJSON.put("event_value", hashValueJson.toString())
        hashJSON.put(
            "event_type",
            EventType.Info
        )
        hashJSON.put(
            "event_severity",
            EventSeverity.Low
        )

        // Without an activity the event is added through the context-free logging path; otherwise
        // it goes through AnalyticsHandler with the activity.
        if (activity == null) AnalyticsUtils.addLogInLogListWithoutContext(hashJSON)
        else AnalyticsHandler.logKibanaData(activity, hashJSON)

        // With a null listener nothing is requested, but the pending entry and time recorded above
        // remain in the maps.
        payUCheckoutProListener?.generateHash(
            hashDetails,
            CheckoutHashListener(
                hashApiRequest, activity, payUCheckoutProListener
            )
        )
    }

    /**
     * Flattens each bank's offer list into base-model offer entries carrying the bank code. As a
     * side effect, every non-null payment code is added to InternalConfig.offerBankListEmi, and
     * also to noCostEmi when fromStoredCard is true; the ?. skips either collection when it is
     * null. Null or empty input gives an empty list.
     */
    fun extractEmiOfferInfo(
        emiOptionsList: ArrayList<EMIOptionInOffers>?,
        fromStoredCard: Boolean
    ): ArrayList<com.payu.base.models.PaymentOptionOfferinfo?> {
        val emiOffersList = ArrayList<com.payu.base.models.PaymentOptionOfferinfo?>()
        if (emiOptionsList != null && emiOptionsList.isNotEmpty()) {
            for (emiOptionInOffer in emiOptionsList) {
                for (offerInfo: PaymentOptionOfferinfo in emiOptionInOffer.getPaymentOptionOfferinfoArrayList()) {
                    val paymentOptionOfferInfo = com.payu.base.models.PaymentOptionOfferinfo(
                        emiOptionInOffer.getBankCode(),
                        offerInfo.title,
                        offerInfo.paymentCode,
                        offerInfo.getPaymentOptionName()
                    )

                    val paymentCode = offerInfo.paymentCode

                    if (fromStoredCard && paymentCode != null) {
                        InternalConfig.noCostEmi?.add(paymentCode)
                    }

                    paymentCode?.let { InternalConfig.offerBankListEmi?.add(it) }

                    emiOffersList.add(paymentOptionOfferInfo)
                }
            }
        }

        return emiOffersList
    }

    /**
     * Requires exact, case-sensitive equality with an entry of bankCodeList. Gives false when
     * that list is absent or either side is empty.
     */
    fun containsSupportedHandle(upi: String): Boolean {
        val supportedHandles = PaymentModeBuilder.bankCodeList ?: return false

        if (upi.isNotEmpty() && supportedHandles.isNotEmpty()) {
            for (handle in supportedHandles) {
                if (upi == handle) {
                    return true
                }
            }
            return false
        }
        return false
    }

    fun getAdditionalCharge(bankCodeIn: String?, paymentDetailsList: ArrayList<PaymentDetails?>?): Double {
        if (paymentDetailsList != null && paymentDetailsList.isNotEmpty() && bankCodeIn != null && bankCodeIn.isNotEmpty()) {
            var additionalCharge = 0.0
            for (paymentDetails in paymentDetailsList) {
                if (paymentDetails?.bankCode.equals(bankCodeIn, true)) {
                    try {
                        additionalCharge = java.lang.String.format(
                            Locale.ROOT, "%.2f", paymentDetails!!.additionalCharge.toDouble()
                        ).toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return additionalCharge
        }
        return 0.0
    }

    fun isNotEmpty(str: String?): Boolean {
        return str != null && str.isNotEmpty()
    }

    /**
     * java.net.URL rejects a missing or unknown protocol and toURI rejects invalid URI syntax; any
     * such exception, like null or empty input, gives false.
     */
    fun isValidUrl(url: String?): Boolean {
        try {
            if (url == null || url.isEmpty()) {
                return false
            }
            return !(URL(url).toURI() == null)
        } catch (_: Exception) {
            return false
        }
    }

    /**
     * Only beneficiaries with both a non-empty IFSC and a non-empty account number are kept, their
     * IFSC upper-cased; when none qualify the result is null rather than an empty list.
     */
    fun getBeneficiaryIfscList(payUPaymentParams: PayUPaymentParams): ArrayList<String>? {
        val beneficiaryIfscList = ArrayList<String>()
        val ifscList = payUPaymentParams.beneficiaryDetailList
        for (bene in ifscList ?: emptyList()) {
            if (!bene.beneficiaryIfsc.isNullOrEmpty() && !bene.beneficiaryAccountNumber.isNullOrEmpty()) bene.beneficiaryIfsc?.let {
                beneficiaryIfscList.add(it.uppercase())
            }
        }
        if (beneficiaryIfscList.isEmpty()) return null
        return beneficiaryIfscList
    }

    /**
     * Mutates the map passed in: a missing key or a non-String value is replaced by "" under that
     * key.
     */
    fun getStringOrEmpty(key: String, map: HashMap<String, Any?>): String {
        val value = map[key]
        return if (value is String) value else "".also {
            map[key] = it
        }
    }

    /**
     * Returns (total quantity, {"sku_details": [...]}) only when the decimal sum of skuAmount ×
     * quantity equals amount. For example, 2 × 49.5 + 1 × 1 = 100.0 matches "100"; any other
     * total gives null.
     */
    fun buildSkuCartDetails(payUPaymentParams: PayUPaymentParams): Pair<String?, JSONObject?>? {
        var totalSkuAmount = BigDecimal.ZERO
        var totalItems = 0
        val skuDetails = payUPaymentParams.skuDetails
        val skuArray = JSONArray()
        val skus = skuDetails?.skus ?: emptyList()

        for (skuDetail in skus) {
            val skuObject = JSONObject()
            // A JSON failure is logged, and the partly filled object is still added to the array.
            try {
                skuObject.put("sku_id", skuDetail.skuId)
                skuObject.put("amount_per_sku", skuDetail.skuAmount)
                skuObject.put("quantity", skuDetail.quantity)
                skuObject.put("sku_name", skuDetail.skuName)
                skuObject.put("offer_key", skuDetail.offerKeys)
                skuObject.put("offer_auto_apply", true)
            } catch (e: JSONException) {
                Log.d(
                    CheckoutUtils2::class.java.getSimpleName(),
                    "JSONException " + e.message
                )
            }
            skuArray.put(skuObject)

            // A null skuAmount counts as 0. Double.toBigDecimal goes through the Double's string
            // form, so 49.5 stays exactly 49.5 and the sum stays decimal-exact.
            val skuAmount = skuDetail.skuAmount?.toDouble() ?: 0.0
            totalSkuAmount += skuAmount.toBigDecimal() * skuDetail.quantity.toBigDecimal()
            totalItems += skuDetail.quantity
        }

        // compareTo ignores scale, so 100 and 100.0 compare equal; a null amount makes the
        // comparison null, which is not 0, so null is returned.
        if (payUPaymentParams.amount?.toDouble()?.toBigDecimal()?.compareTo(totalSkuAmount) == 0) {
            val cartJson = JSONObject()
            cartJson.put("sku_details", skuArray)
            return Pair<String?, JSONObject>(totalItems.toString(), cartJson)
        } else {
            return null
        }
    }

    /**
     * Handles come from the stored response's SI list, otherwise from
     * UpiBankUtils.getUpiHandles(); with neither the result is false. The match is a
     * case-sensitive suffix test, e.g. an address ending in a listed handle.
     */
    fun endsWithSupportedUpiHandle(upi: String): Boolean {
        val payUResponseToExtractUpiHandles = PaymentModeBuilder.payuResponse
        val upiHandles = payUResponseToExtractUpiHandles?.upiSISupportedHandles ?: UpiBankUtils.getUpiHandles() ?: return false

        for (handle in upiHandles) {
            if (upi.endsWith(handle)) {
                return true
            }
        }
        return false
    }

    /**
     * The bank code is matched ignoring case and the last matching entry decides; no match, a null
     * or empty code, or an empty list gives false.
     */
    fun isBankDown(bankCode: String?, paymentDetailsList: ArrayList<PaymentDetails?>?): Boolean {
        if (paymentDetailsList != null && paymentDetailsList.isNotEmpty() && bankCode != null && bankCode.isNotEmpty()) {
            var isBankDown = false
            for (paymentDetails in paymentDetailsList) {
                if (paymentDetails?.bankCode.equals(bankCode, true)) {
                    try {
                        isBankDown = paymentDetails!!.isBankDown
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
            return isBankDown
        }
        return false
    }


    /**
     * With no restriction rules every stored card is allowed. Otherwise each rule whose
     * payment_type equals the stored payment_type is tried; all other stored keys that the rule
     * also lists must have their value in that rule's set. The first fully matching rule returns
     * true; when none matches the result is false.
     */
    fun matchesStoredParams(storedParams: Map<String, Any?>): Boolean {
        val payuResponseRestrictionMap = PaymentModeBuilder.enforceIbiboCodes

        if (payuResponseRestrictionMap.isNullOrEmpty()) {
            return true
        } else {
            val paymentType = storedParams["payment_type"]

            payuResponseRestrictionMap.forEach {
                val key = it["payment_type"] as String?

                if (!key.isNullOrEmpty() && paymentType != null && paymentType == key) {
                    var allParamsMatch = true
                    storedParams.entries.forEach { (config, param) ->
                        if (config != "payment_type") {
                            if (it.containsKey(config)) {

                                // Whitespace is stripped before splitting on "|", so "VISA | MAST"
                                // becomes ["VISA", "MAST"]. Example: stored card_scheme "MAST"
                                // passes that rule, "RUPAY" fails it.
                                val supportedValuesList: List<String?>? = (it[config] as String?)
                                    ?.filter { c -> !c.isWhitespace() }
                                    ?.split("|")

                                // The stored value is compared through toString, so a number 5
                                // must appear as "5" in the rule.
                                val storedParamValue = param?.toString()

                                // Null stored values, and stored keys the rule does not list,
                                // never make a rule fail.
                                if (param != null) {
                                    if ((storedParamValue == null) || (supportedValuesList == null) || !(supportedValuesList.contains(
                                            storedParamValue
                                        ))
                                    ) {
                                        allParamsMatch = false
                                        // This only ends the lambda for the current entry. Later
                                        // entries are still visited, but allParamsMatch cannot turn back
                                        // to true.
                                        return@forEach
                                    }
                                }
                            }
                        }
                    }

                    // This return is inside the inline forEach, so it returns true from
                    // matchesStoredParams itself.
                    if (allParamsMatch) return true
                }
            }
        }
        return false
    }
}
