/*
 * Builds and prices the payment-mode lists a checkout screen shows from a gateway PayuResponse,
 * and holds helpers for hashing, parameter checks, offers and EMI data. The add*Mode and
 * addL1Option builders append PaymentMode objects to a list the caller passes in. Each mode
 * carries PaymentOption entries whose otherParams map holds "pg" and "bankCode". Later steps such
 * as applyChargesToModes, resolveFlowState and applyEmiInterest read "bankCode" back out of that
 * map. Shared state lives in mutable static fields: applyChargesToModes reads allPaymentModes and
 * sets currentResponse, which getCardCharge then uses, and addEmiMode fills emiOptions, which
 * buildEmiOptionsByInterest later sorts and edits in place.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.core.graphics.drawable.toBitmap
import com.payu.base.listeners.BaseTransactionListener
import com.payu.base.models.ApiResponse
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.PayUOfferDetails
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentFlowState
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentModel
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentState
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.models.PaymentAppType
import com.payu.checkoutpro.models.PaymentRequest
import com.payu.india.Model.EligibleEmiBins
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuConfig
import com.payu.india.Model.PayuEmiAmountAccordingToInterest
import com.payu.india.Model.PayuOffer
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.PayuUserOffer
import com.payu.paymentparamhelper.PaymentParams
import java.io.UnsupportedEncodingException
import java.net.URLEncoder
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object PaymentUtils {

    /**
     * Exposed to Java as a plain static field; the builders in this object take their own list
     * parameter rather than writing here.
     */
    @JvmField
    var paymentModes: ArrayList<PaymentMode>? = null

    /**
     * The full mode list that applyChargesToModes walks; that method edits the options inside it
     * in place and returns this same list, and returns null while it is null or empty.
     */
    @JvmField
    var allPaymentModes: ArrayList<PaymentMode>? = null


    /**
     * Set by applyChargesToModes and read by getCardCharge, so card charges come back as 0.0 until
     * applyChargesToModes has run with at least one mode in allPaymentModes.
     */
    @JvmField
    var currentResponse: PayuResponse? = null

    /**
     * Appends at most one shortcut (L1_OPTION) mode for a named wallet or UPI app, and returns
     * without adding anything when the response or device does not support it. Wallet names are
     * matched exactly ("PhonePe", "PAYTM"), "Google Pay" ignoring case; any other name or payment
     * type adds nothing.
     */
    fun addL1Option(
        context: Context?,
        name: String,
        paymentType: PaymentType,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>,
    ) {
        when (paymentType) {
            PaymentType.WALLET -> {
                when (name) {
                    "PhonePe" -> {
                        if (!payuResponse.isPhonePeIntentAvailable) {
                            return
                        }
                        // The PPINTENT code is used when the optional PhonePe wrapper class can be
                        // loaded at runtime; otherwise the PHONEPE code is sent.
                        val paymentId = if (isClassAvailable("com.payu.phonepe.PhonePeWrapper")) {
                            "PPINTENT"
                        } else {
                            "PHONEPE"
                        }
                        paymentModes.add(
                            buildSingleOptionMode(
                                "PhonePe", PaymentType.L1_OPTION, PaymentType.WALLET, WalletOption(), "CASH", paymentId, false
                            )
                        )
                    }
                    "PAYTM" -> {
                        // Paytm needs the cash card group to be enabled and a PAYTM entry in it;
                        // containsBankCode matches that code ignoring case.
                        if (!payuResponse.isCashCardAvailable || !containsBankCode("PAYTM", payuResponse.cashCard)) {
                            return
                        }
                        paymentModes.add(
                            buildSingleOptionMode(
                                "Paytm", PaymentType.L1_OPTION, PaymentType.WALLET, WalletOption(), "CASH", "PAYTM", false
                            )
                        )
                    }
                }
            }
            PaymentType.UPI -> {
                if (name.equals("Google Pay", true)) {
                    if (payuResponse.isGoogleTezAvailable) {
                        // With the Google Pay wrapper class present, a TEZ option of type UPI is
                        // built. Without it the generic UPI intent is used, which needs both the
                        // generic intent flag and the Google Pay package installed on the device.
                        val mode = if (isClassAvailable("com.payu.gpay.GPayWrapper")) {
                            buildSingleOptionMode(
                                "Google Pay", PaymentType.L1_OPTION, PaymentType.UPI, UPIOption(), "upi", "TEZ", false
                            )
                        } else {
                            if (!payuResponse.isGenericIntentAvailable ||
                                !isUpiAppInstalled(context, "com.google.android.apps.nbu.paisa.user")
                            ) {
                                return
                            }
                            // These extra params are set before buildSingleOptionMode runs, and
                            // that method adds pg and bankCode into this same map instead of
                            // replacing it, so isL1Option and upiAppName survive.
                            val upiOption = UPIOption().apply {
                                packageName = "com.google.android.apps.nbu.paisa.user"
                                val params = HashMap<String, Any>()
                                params["isL1Option"] = true
                                params["upiAppName"] = "google_pay"
                                otherParams = params
                            }
                            buildSingleOptionMode(
                                "Google Pay", PaymentType.L1_OPTION, PaymentType.UPI_INTENT, upiOption, "upi", "INTENT", false
                            )
                        }
                        paymentModes.add(mode)
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * Returns the String stored under param. When the key is missing or holds a non-String value,
     * that entry is overwritten with "" and "" is returned. buildPaymentParams relies on this
     * write-back so the map it stores holds all five udf keys as strings.
     */
    fun getStringParam(extras: HashMap<String, Any>, param: String): String {
        return if (extras[param] as? String != null) extras[param] as String else {
            extras[param] = ""
            ""
        }
    }

    /**
     * Adds one EMI mode whenever the response reports EMI, even if no bank passes the filter. Only
     * entries with a non-empty bank name whose bank code is in EmiCodes' list become options.
     */
    fun addEmiMode(context: Context?, payuResponse: PayuResponse, paymentModes: ArrayList<PaymentMode>) {
        if (payuResponse.isEmiAvailable) {

            val emiPaymentMode = PaymentMode().apply {
                name = "EMI"
                type = PaymentType.EMI
            }

            val emis = arrayListOf<PaymentOption>()

            val bankCodes = EmiCodes.instance.emiCodes

            // Keyed by the response's bank name. A bank name not listed here leaves the option's
            // bankName null, while bankShortName keeps the raw value.
            val emiSupportedBanks = hashMapOf(
                "AXIS" to "Axis Bank",
                "KOTAK" to "Kotak Mahindra Bank",
                "SCB" to "Standard Chartered Bank",
                "CITI" to "Citibank",
                "AMEX" to "American Express",
                "HSBC" to "HSBC Bank",
                "ICICI" to "ICICI Bank",
                "INDUS" to "IndusInd Bank",
                "YES" to "Yes Bank",
                "HDFC" to "HDFC Bank",
                "SBI" to "State Bank of India",
                "BOB" to "Bank of Baroda",
                "RBL" to "RBL Bank"
            )

            for (emi in payuResponse.emi) {
                if (!emi.bankName.isNullOrEmpty() && bankCodes.contains(emi.bankCode)) {
                    emis.add(EMIOption().apply {
                        bankShortName = emi.bankName
                        bankName = emiSupportedBanks[emi.bankName]
                        paymentType = PaymentType.EMI
                        otherParams = buildOtherParams("EMI", emi.bankCode)
                    })
                }
            }

            // The same list is stored in the shared field that buildEmiOptionsByInterest later
            // reads, and it is also handed to the mode's optionDetail.
            emiOptions = emis
            emiPaymentMode.optionDetail = emiOptions
            // EMI gets a fixed localized sub text here instead of going through getSubText.
            emiPaymentMode.l1OptionSubText = context?.getString(R.string.pay_in_easy_installments_with_cc)

            paymentModes.add(emiPaymentMode)
        }
    }

    /**
     * Returns a fresh mutable map with the two keys every option carries. Other methods read
     * "bankCode" back through getMapValue to find charges, flow states and EMI figures.
     */
    fun buildOtherParams(pg: String, bankCode: String): HashMap<String, Any> {
        val otherParams = HashMap<String, Any>()
        otherParams["pg"] = pg
        otherParams["bankCode"] = bankCode
        return otherParams
    }

    /**
     * Set by addEmiMode; buildEmiOptionsByInterest returns null while this is still null.
     */
    @JvmField
    var emiOptions: ArrayList<PaymentOption>? = null

    /**
     * Builds the Wallets mode from the response's cash card list when that group is available. One
     * option is made per remaining entry, and the options are sorted by display name.
     */
    fun addWalletMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>,
    ) {
        if (payuResponse.isCashCardAvailable) {

            val walletMode = PaymentMode().apply {
                name = "Wallets"
                type = PaymentType.WALLET
            }

            val walletOptionList: ArrayList<WalletOption> = arrayListOf()

            // Entries with these three codes are left out of the wallet list.
            val unSupportedWallets: ArrayList<String?> = ArrayList()
            unSupportedWallets.add("PPINTENT")
            unSupportedWallets.add("PPINAPP")
            unSupportedWallets.add("PPSDKLES")

            for (wallet in payuResponse.cashCard) {
                if (unSupportedWallets.contains(wallet.bankCode)) {
                    continue
                }
                // fillOptionDetails swaps the codes PHONEPE, PAYZ and OLAM for fixed display
                // names; other wallets keep the response's bank name.
                walletOptionList.add(
                    fillOptionDetails(
                        WalletOption(),
                        PaymentType.WALLET, wallet.bankName, wallet.bankCode, "CASH", false
                    )
                )
            }

            // The sort ignores case, so a lower-case name lands among the capitalised ones rather
            // than after them all.
            val sortedWalletList = walletOptionList.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.bankName })
            walletMode.optionDetail = ArrayList(sortedWalletList)

            // getSubText has no WALLET branch, so it returns an empty string for this mode.
            walletMode.l1OptionSubText = getSubText(
                context = context,
                paymentMode = walletMode,
                payuResponse = payuResponse,
                isIntentFlow = false
            )

            paymentModes.add(walletMode)
        }
    }

    /**
     * Builds the one-line summary under a mode, chosen by the mode's type. Each branch appends
     * localized pieces to one StringBuilder. EMI returns from inside its branch, the others fall
     * through to the final toString, and types with no branch give an empty string.
     */
    fun getSubText(
        context: Context?,
        paymentMode: PaymentMode,
        payuResponse: PayuResponse,
        isIntentFlow: Boolean,
    ): String {
        var subText = StringBuilder()
        when (paymentMode.type) {
            PaymentType.EMI -> {
                val emiOptions = paymentMode.optionDetail
                // With more than three EMI banks, three distinct names are picked at random from a
                // copy of the list. The summary can therefore differ between calls, while the
                // option order stays unchanged.
                if ((emiOptions?.size ?: 0) > 3) {
                    val randomThreeOptions = pickRandomThreeOptions(ArrayList(emiOptions!!))
                    subText = StringBuilder("${ randomThreeOptions[0].bankName }, ${ randomThreeOptions[1].bankName }, ${randomThreeOptions[2].bankName}")
                    subText.append(context?.getString(R.string.and_more))
                } else {
                    // Up to three names are joined with commas and the localized "and" before the
                    // last one: one bank gives "A", two give "A" + and + "B", and three give "A,
                    // B" + and + "C". Each append returns the same builder, so reassigning subText
                    // keeps one buffer.
                    for (i in 0 until (emiOptions?.size ?: 0)) {
                        subText = if (i == ((paymentMode.optionDetail?.size ?: 0) - 1)) {
                            if (paymentMode.optionDetail?.size ?: 0 == 1) {
                                subText.append(paymentMode.optionDetail?.get(i)?.bankName)
                            } else {
                                subText.append(context?.getString(R.string.and)).append(paymentMode.optionDetail?.get(i)?.bankName)
                            }
                        } else if (i == ((paymentMode.optionDetail?.size ?: 0) - 2)) {
                            subText.append(paymentMode.optionDetail?.get(i)?.bankName)
                        } else {
                            subText.append(paymentMode.optionDetail?.get(i)?.bankName).append(", ")
                        }
                    }
                }
                return subText.toString()
            }
            PaymentType.NB -> {
                // Counts banks not marked down. Above ten, the count is rounded down to a multiple
                // of ten and a plus is added, so 27 banks show "20+" while exactly 10 shows "10".
                var netBankingCount = 0
                paymentMode.optionDetail?.forEach {
                    if (!it.isBankDown) {
                        netBankingCount += 1
                    }
                }
                var formattedNetBankingCount = if (netBankingCount > 10) {
                    val netBankingCountTrunked = netBankingCount - netBankingCount.rem(10)
                    "$netBankingCountTrunked+"
                } else {
                    "$netBankingCount"
                }
                subText.append(context?.getString(R.string.pay_using_any_of)).append(" ").append(
                    formattedNetBankingCount
                ).append(context?.getString(R.string.banks_supported))
            }
            PaymentType.L1_OPTION -> {
               // Names are matched exactly and must equal the names buildSingleOptionMode receives
               // in addL1Option. "LazyPay" has its own text, and any other name gives an empty
               // string.
               when(paymentMode.name){
                   "PhonePe" -> {
                       subText.append(context?.getString(R.string.pay_directly_from_your_phonepe_account))
                   }
                   "Paytm" -> {
                       subText.append(context?.getString(R.string.pay_using_paytm_wallet_or_upi))
                   }
                   "Google Pay" -> {
                       subText.append(context?.getString(R.string.pay_directly_from_google_pay))
                   }
                   "LazyPay" -> {
                       subText.append(context?.getString(R.string.pay_directly_from_lazy_pay))
                   }
                   else -> { subText.append("")}
               }
            }
            PaymentType.CARD -> {
                when {
                    // Checked in this order, so two available card kinds give the combined text;
                    // with neither available nothing is appended.
                    payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable -> subText.append(
                        context?.getString(R.string.pay_using_debit_card_or_credit_card)
                    )
                    payuResponse.isDebitCardAvailable -> subText.append(
                        context?.getString(R.string.pay_using_debit_card)
                    )
                    payuResponse.isCreditCardAvailable -> subText.append(
                        context?.getString(R.string.pay_using_credit_card)
                    )
                }
            }
            PaymentType.UPI -> {
                // Index 1 is read because addUpiMode puts the plain collect option first whenever
                // isUpiAvailable is true, followed by the intent entry whose nested optionList
                // holds the installed apps.
                if (isIntentFlow&&payuResponse.isUpiAvailable) {
                    // With more than three apps, three random names are followed by the "or any
                    // other UPI app" text. Otherwise names are joined with commas, "or" goes
                    // before the last, and the UPI app suffix comes after it. Two apps give "A, "
                    // + or + "B" + suffix.
                    if ((paymentMode.optionDetail?.get(1)?.optionList?.size ?: 0) > 3) {
                        val randomThreeOptions =
                            pickRandomThreeOptions(paymentMode.optionDetail?.get(1)?.optionList as ArrayList<PaymentOption>)
                        subText = StringBuilder("${ randomThreeOptions[0].bankName }, ${ randomThreeOptions[1].bankName }, ${randomThreeOptions[2].bankName}")
                        subText.append(context?.getString(R.string.or_any_other_upi_app))
                    } else {
                        for (i in 0 until (paymentMode.optionDetail?.get(1)?.optionList ?.size ?: 0)) {
                            val sizeCurrent = paymentMode.optionDetail?.get(1)?.optionList?.size ?:0
                            subText = if (i == (sizeCurrent - 1)) {
                                if (sizeCurrent  == 1) {
                                    subText.append(paymentMode.optionDetail?.get(1)?.optionList?.get(i)?.bankName).append(context?.getString(R.string.upi_app))
                                } else {
                                    subText.append(context?.getString(R.string.or)).append(paymentMode.optionDetail?.get(1)?.optionList?.get(i)?.bankName).append(context?.getString(R.string.upi_app))
                                }
                            } else {
                                subText.append(paymentMode.optionDetail?.get(1)?.optionList?.get(i)?.bankName).append(", ")
                            }
                        }
                    }
                } else if (isIntentFlow && !payuResponse.isUpiAvailable) {
                    // Without collect flow the intent option is the only entry
                    val appOptions = paymentMode.optionDetail?.get(0)?.optionList
                    // Here the first three apps in their sorted order are named rather than three
                    // random ones; fewer apps are joined as in the branch above.
                    if ((appOptions?.size ?: 0) > 3) {
                        subText = StringBuilder("${ appOptions?.get(0)?.bankName }, ${ appOptions?.get(1)?.bankName }, ${appOptions?.get(2)?.bankName}")
                        subText.append(context?.getString(R.string.or_any_other_upi_app))
                    } else {
                        for (i in 0 until (appOptions?.size ?: 0)) {
                            val sizeCurrent = appOptions?.size ?: 0
                            subText = if (i == (sizeCurrent - 1)) {
                                if (sizeCurrent == 1) {
                                    subText.append(appOptions?.get(i)?.bankName).append(context?.getString(R.string.upi_app))
                                } else {
                                    subText.append(context?.getString(R.string.or)).append(appOptions?.get(i)?.bankName).append(context?.getString(R.string.upi_app))
                                }
                            } else {
                                subText.append(appOptions?.get(i)?.bankName).append(", ")
                            }
                        }
                    }
                } else if (payuResponse.isUpiAvailable) {
                    // Collect-only UPI with no intent apps gets the VPA text; when neither flow
                    // applies, nothing is appended.
                    subText.append(context?.getString(R.string.payu_using_your_upi_id_or_vpa))
                }
            }
            else -> {
                /**
                 * Nothing to do here
                 */
            }
        }
        return subText.toString()
    }

    /**
     * Draws three distinct entries without replacement by removing each pick from a shallow copy,
     * so the caller's list keeps its order and contents. The list must hold at least three entries
     * because Random.nextInt throws on a zero bound; both callers only call it above three.
     */
    fun pickRandomThreeOptions(options: ArrayList<PaymentOption>): List<PaymentOption> {
        val random = Random()
        val numberOfElementsToPick = 3
        val remainingOptions = options.clone() as ArrayList<PaymentOption>
        val selectedOptions = ArrayList<PaymentOption>()

        repeat(numberOfElementsToPick) {
            val randomIndex = random.nextInt(remainingOptions.size)
            selectedOptions.add(remainingOptions[randomIndex])
            remainingOptions.removeAt(randomIndex)
        }

        return selectedOptions
    }

    /**
     * Wraps one option in a mode of its own. The mode gets the name, the type and paymentId set to
     * the bank code. The option gets the mode's name as bankName plus its own payment type. An
     * existing otherParams on the option is updated in place and must be a HashMap; otherwise a
     * new map from buildOtherParams is set.
     */
    fun buildSingleOptionMode(
        name: String,
        type: PaymentType,
        paymentType: PaymentType,
        paymentOption: PaymentOption,
        pg: String,
        bankCode: String,
        isBankDown: Boolean
    ): PaymentMode {
        val mode = PaymentMode().apply {
            this.name = name
            this.type = type
            paymentId = bankCode
        }

        val optionList = arrayListOf<PaymentOption>().apply {
            paymentOption.apply {
                bankName = name
                this.paymentType = paymentType
                this.isBankDown = isBankDown
                if (otherParams != null) {
                    val params = otherParams as? HashMap<String, Any>
                    params!!["pg"] = pg
                    params["bankCode"] = bankCode
                } else {
                    otherParams = buildOtherParams(pg, bankCode)
                }

            }
            add(paymentOption)
        }

        // optionDetail receives a list holding exactly this one option.
        mode.optionDetail = ArrayList(optionList)

        return mode
    }

    /**
     * Adds a UPI mode when collect (VPA) or generic intent payments are enabled. optionDetail
     * holds up to two entries in a fixed order: first the plain option with bank code "upi", then
     * one INTENT option whose optionList nests one entry per installed UPI app. getSubText depends
     * on this order.
     */
    fun addUpiMode(
        payuResponse: PayuResponse,
        context: Context?,
        paymentModes: ArrayList<PaymentMode>,
    ) {
        if (payuResponse.isUpiAvailable || payuResponse.isGenericIntentAvailable) {
            val upiMode = PaymentMode().apply {
                name = "UPI"
                type = PaymentType.UPI
            }

            val optionList = arrayListOf<PaymentOption>()
            var appsList: ArrayList<PaymentOption>? = null

            if (payuResponse.isUpiAvailable) {
                val plainUpiOption = fillOptionDetails(
                    UPIOption(), PaymentType.UPI, "upi", "upi", "upi", false
                )
                optionList.add(plainUpiOption)

            }

            if (payuResponse.isGenericIntentAvailable) {
                appsList = queryUpiApps(context)
                if (appsList != null && appsList.isNotEmpty()) {
                    val intentOption = fillOptionDetails(
                        UPIOption(), PaymentType.UPI_INTENT, "upi", "INTENT", "upi", false
                    )
                    val innerList = arrayListOf<PaymentOption>()

                    // Each app keeps its label, package and icon from queryUpiApps, but
                    // fillOptionDetails gives it new otherParams with bank code INTENT and pg upi.
                    appsList.forEach { app ->
                        val upiApp = fillOptionDetails(
                            app as UPIOption, PaymentType.UPI_INTENT, app.bankName, "INTENT", "upi", false
                        )
                        innerList.add(upiApp)
                    }

                    // compareValues sorts by bankName with case taken into account, unlike the
                    // case-insensitive wallet and bank sorts. getSubText's non-random branch shows
                    // names in this order.
                    innerList.sortWith(Comparator { first, second -> compareValues(first.bankName, second.bankName) })
                    intentOption.optionList = innerList
                    optionList.add(intentOption)
                }
            }

            upiMode.optionDetail = optionList

            // No UPI & no apps → mark unavailable
            if (!payuResponse.isUpiAvailable &&
                payuResponse.isGenericIntentAvailable &&
                (appsList == null || appsList.isEmpty())
            ) {
                // In an intent-only setup with no app installed, the mode is still added, but it
                // is flagged down with a "no UPI apps installed" text.
                upiMode.isPaymentModeDown = true
                upiMode.l1OptionSubText = context?.getString(R.string.payu_no_upi_apps_installed)
            } else {
                // isIntentFlow is true only when the intent entry was added. getSubText therefore
                // finds that entry at index 1 when collect is on and at index 0 otherwise.
                val isIntentFlow = payuResponse.isGenericIntentAvailable && !(appsList.isNullOrEmpty())
                upiMode.l1OptionSubText = getSubText(context, upiMode, payuResponse, isIntentFlow)
            }

            paymentModes.add(upiMode)
        }
    }

    /**
     * Sets the payment type, display name, down flag and a fresh otherParams map on the given
     * option, then returns the same object typed as the caller's subclass. Any otherParams already
     * on the option are replaced, unlike in buildSingleOptionMode, which merges into them.
     */
    fun <T : PaymentOption> fillOptionDetails(
        option: T,
        paymentType: PaymentType,
        bankName: String,
        bankCode: String,
        pg: String,
        isBankDown: Boolean,
    ): T {
        option.apply {
            this.paymentType = paymentType
            val uiCharactersMap = hashMapOf(
                "PHONEPE" to "PhonePe",
                "PAYZ" to "PayZapp",
                "OLAM" to "OlaMoney"
            )
            // For the three listed codes, the code decides the display name: for example, code
            // PAYZ shows "PayZapp" whatever bankName was passed.
            this.bankName = if (bankCode.isNotEmpty() && uiCharactersMap.containsKey(bankCode)) {
                uiCharactersMap[bankCode]
            } else {
                bankName
            }
            this.isBankDown = isBankDown
            otherParams = buildOtherParams(pg, bankCode)
        }
        return option
    }

    fun queryUpiApps(context: Context?): ArrayList<PaymentOption>? {
        context ?: return null
        val upiApps = arrayListOf<PaymentOption>()
        val intent = Intent().apply {
            data = Uri.parse("upi://pay?")
        }

        val resolveInfos = context.packageManager.queryIntentActivities(
            intent,
            PackageManager.MATCH_DEFAULT_ONLY
        )

        resolveInfos.forEach { info ->
            try {
                val packageInfo = context.packageManager.getPackageInfo(
                    info.activityInfo.packageName,
                    0
                )
                val icon = context.packageManager.getApplicationIcon(packageInfo.applicationInfo)
                val name = context.packageManager.getApplicationLabel(packageInfo.applicationInfo)

                val upiApp = UPIOption().apply {
                    bankName = name as String
                    packageName = packageInfo.packageName
                    drawable = icon.toBitmap()
                }
                upiApps.add(upiApp)
            } catch (e: PackageManager.NameNotFoundException) {
                // A package that cannot be found by name at this point is skipped, with only a
                // printed stack trace.
                e.printStackTrace()
            }
        }

        return upiApps
    }

    /**
     * Success needs status equal to "success" in any case and isVPAValid equal to 1.
     * successMessage then holds payerAccountName, or "" when that key is absent or holds the text
     * "null". Every other outcome (empty input, malformed JSON, wrong status or invalid VPA) gives
     * status false and the same "Invalid VPA" message.
     */
    fun parseValidateVpaResponse(response: String): ApiResponse {
        val apiResponse = ApiResponse()
        if (response.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(response)
                if (jsonObject.has("status") && jsonObject.getString("status").equals("success", true)) {
                    // org.json's getInt also accepts a numeric string such as "1" and throws
                    // JSONException for non-numeric values, which lands in the catch below.
                    if (jsonObject.has("isVPAValid") && jsonObject.getInt("isVPAValid") == 1) {
                        apiResponse.status = true
                        if (jsonObject.has("payerAccountName") &&
                            !jsonObject.getString("payerAccountName").equals("null", true)
                        ) {
                            apiResponse.successMessage = jsonObject.optString("payerAccountName")
                        } else {
                            apiResponse.successMessage = ""
                        }
                    } else {
                        apiResponse.status = false
                        apiResponse.errorMessage = "Invalid VPA"
                    }
                } else {
                    apiResponse.status = false
                    apiResponse.errorMessage = "Invalid VPA"
                }
            } catch (e: JSONException) {
                apiResponse.status = false
                apiResponse.errorMessage = "Invalid VPA"
            }
        } else {
            apiResponse.status = false
            apiResponse.errorMessage = "Invalid VPA"
        }
        return apiResponse
    }

    /**
     * Read in this object only by hasOfferForType, which returns false while this is null or
     * empty.
     */
    @JvmField
    var offerDetails: ArrayList<PayUOfferDetails>? = null

    /**
     * Fills additionalCharge on every option of every non-card mode in allPaymentModes from the
     * matching charge in the response. It edits those options in place, returns the same list, and
     * returns null when there are no modes or no response. Charges are looked up by each option's
     * "bankCode" param.
     */
    fun applyChargesToModes(payuResponse: PayuResponse?): ArrayList<PaymentMode>? {
        if (allPaymentModes.isNullOrEmpty() || payuResponse == null) return null
        for (mode in allPaymentModes!!) {
            currentResponse = payuResponse
            val options = mode.optionDetail

            // Card modes are skipped here; getCardCharge later prices a card from its CardBinInfo
            // and currentResponse.
            if (mode.type == PaymentType.CARD) continue
            if (options.isNullOrEmpty()) continue
            for (option in options) {
                val bankCode = getMapValue<String>(
                    "bankCode",
                    option.otherParams as? HashMap<String, Any>
                )

                option.additionalCharge = when (option.paymentType) {

                    // Net banking charges come from the SI bank list when siEnabled is set, and
                    // from the regular net bank list otherwise.
                    PaymentType.NB ->
                        if (siEnabled) {
                            getChargeForBank(bankCode, payuResponse.siBankList)
                        } else {
                            getChargeForBank(bankCode, payuResponse.netBanks)
                        }

                    PaymentType.WALLET ->
                        getChargeForBank(bankCode, payuResponse.cashCard)

                    PaymentType.UPI -> {
                        // A TEZ code takes the Google Pay charge; every other UPI option takes the
                        // UPI collect charge.
                        if (bankCode.equals("TEZ", true)) {
                            payuResponse.googleTez.additionalCharge.toDouble()
                        } else {
                            payuResponse.upi.additionalCharge.toDouble()
                        }
                    }

                    PaymentType.UPI_INTENT -> {
                        // The generic intent charge goes on each nested app, while the INTENT
                        // wrapper option itself is set to 0.0.
                        if (!option.optionList.isNullOrEmpty()) {
                            for (appOption in option.optionList!!) {
                                appOption.additionalCharge =
                                    payuResponse.genericIntent.additionalCharge.toDouble()
                            }
                        }
                        0.0
                    }

                    PaymentType.EMI -> {
                        var charge = 0.0

                        // Bank codes match ignoring case and the last matching entry wins. An
                        // unparsable charge keeps the value found so far and prints a stack trace.
                        for (emi in payuResponse.emi) {
                            if (emi.bankCode.equals(bankCode, true)) {
                                try {
                                    charge = emi.additionalCharge.toDouble()
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        }

                        charge
                    }

                    PaymentType.BNPL -> {
                        // Only the lazypay code is priced, from the response's LazyPay list; other
                        // BNPL options cost 0.0.
                        if ("lazypay".equals(bankCode, true)) {
                            getChargeForBank(bankCode, payuResponse.lazyPay)
                        } else {
                            0.0
                        }
                    }

                    else -> 0.0
                }
            }
        }
        return allPaymentModes
    }

    /**
     * Requires a non-null cardBinInfo, since it is dereferenced with !!. A missing card type or
     * scheme gives 0.0. Visa and Mastercard credit cards are looked up under the code "CC" in the
     * credit card list; any other card is looked up by its scheme name in the credit or debit list
     * for its type. For example, a RUPAY debit card searches currentResponse.debitCard for code
     * RUPAY.
     */
    fun getCardCharge(cardBinInfo: CardBinInfo?): Double {
        var savedCardCharge = 0.0
        if (cardBinInfo!!.cardType == null || cardBinInfo.cardScheme == null) {
            return savedCardCharge
        }
        val paymentModes =
            if (cardBinInfo.cardType == CardType.CC) {
                currentResponse?.creditCard
            } else {
                currentResponse?.debitCard
            }

        savedCardCharge =
            if (cardBinInfo.cardType == CardType.CC && (cardBinInfo.cardScheme?.name == CardScheme.VISA.name || cardBinInfo.cardScheme?.name == CardScheme.MAST.name)) {
                getChargeForBank(CardType.CC.name, currentResponse?.creditCard)
            } else {
                getChargeForBank(cardBinInfo.cardScheme?.name, paymentModes)
            }
        return savedCardCharge
    }

    /**
     * Scans the whole list for entries whose bankCode equals name ignoring case and returns the
     * last one's charge rounded to two decimals through a Locale.US format, so "1.236" becomes
     * 1.24. A null or empty list or an empty name gives 0.0. An unparsable charge is skipped with
     * a printed stack trace.
     */
    fun getChargeForBank(name: String?, list: ArrayList<PaymentDetails>?): Double {
        var charge = 0.00
        if (list != null && list.size > 0 && !name.isNullOrEmpty()) {
            for (wallet in list) {
                if (wallet.bankCode.equals(name, true)) {
                    try {
                        val df = String.format(Locale.US, "%.2f", wallet.additionalCharge.toDouble())
                        charge = df.toDouble()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }

        return charge

    }

    /**
     * SI variant of getSubText. It uses the same net banking count format, takes the card text
     * from the FoSI flags, and shows the VPA text when UPI is available for SI; other types give
     * an empty string.
     */
    fun getSiSubText(
        context: Context?,
        paymentMode: PaymentMode,
        payuResponse: PayuResponse,
    ): String {
        val subText = StringBuilder()
        when (paymentMode.type) {
            PaymentType.NB -> {
                var netBankingCount = 0
                paymentMode.optionDetail?.forEach {
                    if (!it.isBankDown) {
                        netBankingCount += 1
                    }
                }
                // Same rounding as in getSubText: 35 active banks show "30+".
                val formattedNetBankingCount = if (netBankingCount > 10) {
                    val netBankingCountTrunked = netBankingCount - netBankingCount.rem(10)
                    "$netBankingCountTrunked+"
                } else {
                    "$netBankingCount"
                }
                subText.append(context?.getString(R.string.pay_using_any_of)).append(" ").append(
                    formattedNetBankingCount
                ).append(context?.getString(R.string.banks_supported))
            }
            PaymentType.CARD -> {
                when {
                    payuResponse.isDebitCardAvailableFoSI && payuResponse.isCreditCardAvailableFoSI -> subText.append(
                        context?.getString(R.string.pay_using_debit_card_or_credit_card)
                    )
                    payuResponse.isDebitCardAvailableFoSI -> subText.append(
                        context?.getString(R.string.pay_using_debit_card)
                    )
                    payuResponse.isCreditCardAvailableFoSI -> subText.append(
                        context?.getString(R.string.pay_using_credit_card)
                    )
                }
            }
            PaymentType.UPI -> {
                if (payuResponse.isUPIAvailableFoSI) {
                    subText.append(context?.getString(R.string.payu_using_your_upi_id_or_vpa))
                }
            }
            else -> {
            }
        }
        return subText.toString()
    }

    /**
     * Queries the package manager again on every call and compares package names ignoring case.
     * Returns false without a context or when no UPI app resolves.
     */
    fun isUpiAppInstalled(context: Context?, packageName: String): Boolean {
        context ?: return false
        val upiApps = queryUpiApps(context)
        if (upiApps.isNullOrEmpty()) return false
        for (app in upiApps) {
            if ((app as? UPIOption)?.packageName.equals(packageName, true)) {
                return true
            }
        }
        return false
    }

    /**
     * Checks whether an optional class is present at runtime by loading it through this object's
     * class loader. Null or empty names, and any Exception from loadClass such as
     * ClassNotFoundException, give false; in the exception case the stack trace is printed.
     */
    fun isClassAvailable(className: String?): Boolean {
        return if (className != null) {
            try {
                if (className.isEmpty()) {
                    return false
                }

                val classLoader = PaymentUtils::class.java.classLoader
                classLoader?.loadClass(className)

                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
        } else {
            false
        }
    }

    /**
     * Chooses an extra step for the selected option from its "bankCode" param: OLAM with the
     * OlaMoney class present leads to PHONE, "upi" with the UPI class present leads to VPA, and
     * any code ending in ENCC (case-sensitive) leads to NBFORM. The new state is returned only
     * when the model is not already in it, so a second call at that step returns null, as do all
     * other codes.
     */
    fun resolveFlowState(paymentModel: PaymentModel): PaymentFlowState? {
        val otherParams = paymentModel.paymentOption?.otherParams as? HashMap<String, Any>
        val paymentId = getMapValue<String>("bankCode",otherParams)
        if (paymentId != null && paymentId.equals("OLAM", true) &&
            isClassAvailable(PaymentAppType.OLAMONEY.className)
        ) {
            if (paymentModel.paymentFlowState?.paymentState != PaymentState.PHONE) {
                return PaymentFlowState().apply {
                    this.paymentState = PaymentState.PHONE
                }
            }
        } else if (paymentId != null && paymentId.equals("upi", true) &&
            isClassAvailable(PaymentAppType.UPI.className)
        ) {
            if (paymentModel.paymentFlowState?.paymentState != PaymentState.VPA) {
                return PaymentFlowState().apply {
                    this.paymentState = PaymentState.VPA
                }
            }
        } else if (paymentId != null && paymentId.endsWith("ENCC")) {
            if (paymentModel.paymentFlowState?.paymentState != PaymentState.NBFORM) {
                return PaymentFlowState().apply {
                    paymentState = PaymentState.NBFORM
                }
            }
        }

        return null
    }

    /**
     * Builds the hash data for the given request and passes it to the listener
     * @param payUPaymentParams
     * @param baseTransactionListener
     * @param paymentRequest
     */
    fun generateHashFor(
        payUPaymentParams: PayUPaymentParams,
        baseTransactionListener: BaseTransactionListener?,
        paymentRequest: PaymentRequest,
    ) {
        // Without a listener nothing is built. Otherwise the listener's generateHash always
        // receives the map. The map stays empty when the command is unknown or its inputs are
        // missing, and otherwise holds hashString and hashName, the command.
        baseTransactionListener ?: return
        val transactionName = paymentRequest.command
        val hashDataMap = HashMap<String, Any>()
        // SI payment source string: key|txnid|amount|productinfo|firstname|email|udf1..udf5, then
        // five empty fields, the SI details JSON and a trailing pipe. The udf values come from
        // additionalParams, where buildPaymentParams stores "" for each missing udf key when it
        // has run first.
        if (transactionName == "si_payment_source") {
            val extraParams = payUPaymentParams.additionalParams
            if (extraParams != null) {
                val udf1 = extraParams["udf1"] as? String
                val udf2 = extraParams["udf2"] as? String
                val udf3 = extraParams["udf3"] as? String
                val udf4 = extraParams["udf4"] as? String
                val udf5 = extraParams["udf5"] as? String

                val siParams = payUPaymentParams.payUSIParams
                // With org.json, putting a null value removes that key, so SI fields that are null
                // are simply absent from this JSON.
                val siDetailsJsonObject = JSONObject()
                siDetailsJsonObject.put("billingAmount", siParams?.billingAmount)
                siDetailsJsonObject.put("billingCurrency", siParams?.billingCurrency)
                siDetailsJsonObject.put("billingCycle", siParams?.billingCycle)
                siDetailsJsonObject.put("billingInterval", siParams?.billingInterval)
                siDetailsJsonObject.put("paymentStartDate", siParams?.paymentStartDate)
                siDetailsJsonObject.put("paymentEndDate", siParams?.paymentEndDate)

                val sb = "${payUPaymentParams.key}|${payUPaymentParams.transactionId}|${payUPaymentParams.amount}|${payUPaymentParams.productInfo}|${payUPaymentParams.firstName}|${payUPaymentParams.email}|${udf1}|${udf2}|${udf3}|${udf4}|${udf5}|||||" + "|" +
                        "${siDetailsJsonObject}|"
                hashDataMap["hashString"] = sb
                hashDataMap["hashName"] = transactionName
            }
        }else if(transactionName == "payment_source"){
            val extraParams = payUPaymentParams.additionalParams
            if (extraParams != null) {
                val udf1 = extraParams["udf1"] as? String
                val udf2 = extraParams["udf2"] as? String
                val udf3 = extraParams["udf3"] as? String
                val udf4 = extraParams["udf4"] as? String
                val udf5 = extraParams["udf5"] as? String

                // Same layout as above without the SI JSON, so the string ends with udf5 followed
                // by six pipes.
                val sb = "${payUPaymentParams.key}|${payUPaymentParams.transactionId}|${payUPaymentParams.amount}|${payUPaymentParams.productInfo}|${payUPaymentParams.firstName}|${payUPaymentParams.email}|${udf1}|${udf2}|${udf3}|${udf4}|${udf5}|||||" + "|"
                hashDataMap["hashString"] = sb
                hashDataMap["hashName"] = transactionName
            }
        }
        else {
            // Every other command hashes key|command|var1|, where var1 depends on the command; for
            // example, key k and command vas_for_mobile_sdk give "k|vas_for_mobile_sdk|default|".
            // Unlisted commands, and listed ones that need extras when the extras are null or
            // empty, leave stringBuilder null and add nothing to the map.
            var stringBuilder: String? = null
            val extraParams: HashMap<String, Any>? = payUPaymentParams.additionalParams
            when (transactionName) {
                "get_eligible_payment_options" -> {
                    if (extraParams != null && extraParams.isNotEmpty()){
                        stringBuilder = extraParams["get_eligible_payment_options"] as String
                    }
                }
                "check_offer_details" -> {
                    if (extraParams != null && extraParams.isNotEmpty()) {
                        stringBuilder = extraParams["offerKeys"] as String
                    }
                }
                "vas_for_mobile_sdk" -> {
                    stringBuilder = "default"
                }
                "delete_user_card" -> {
                    // var1 is the userCredential, or "default" when that is null or empty.
                    stringBuilder =
                        if (payUPaymentParams.userCredential.isNullOrEmpty()) "default" else payUPaymentParams.userCredential
                }
                "payment_related_details_for_mobile_sdk" -> {
                    stringBuilder =
                        if (payUPaymentParams.userCredential.isNullOrEmpty()) "default" else payUPaymentParams.userCredential
                }
                "get_checkout_details" -> {
                    if (extraParams != null && extraParams.isNotEmpty()) {
                        stringBuilder =
                            extraParams["get_checkout_details_var1"] as String
                    }
                }
                "validateVPA" -> {
                    if (extraParams != null && extraParams.isNotEmpty()) {
                        stringBuilder = extraParams["validateVPA"] as String
                    }
                }
                "eligibleBinsForEMI" -> {
                    stringBuilder = "default"
                }
                "getBinInfo" -> {
                    if (extraParams != null && extraParams.isNotEmpty()) {
                        stringBuilder = extraParams["var1"] as String
                    }
                }
                "check_isDomestic" -> {
                    if (extraParams != null && extraParams.isNotEmpty()) {
                        stringBuilder = extraParams["card_bin"] as String
                    }
                }
                "getEmiAmountAccordingToInterest" -> {
                    // For this command the amount string itself is var1.
                    stringBuilder = payUPaymentParams.amount
                }
                else -> {
                }
            }
            if (stringBuilder != null) {
                val sb =
                    "${payUPaymentParams.key}|${transactionName}|${stringBuilder}${"|"}"
                hashDataMap["hashString"] = sb
                hashDataMap["hashName"] = transactionName
            }
        }

        baseTransactionListener.generateHash(hashDataMap, paymentRequest)
    }


    /**
     * Returns the value under key cast to the caller's type, or null when the map is null, the key
     * is absent or its value is null. The cast is unchecked, so a value of another type fails only
     * where the caller uses it.
     */
    fun <T> getMapValue(key: String, map: HashMap<String, Any>?): T? {
        var value: Any? = null
        if (map != null && map.containsKey(key)) {
            if (map[key] != null) {
                value = map[key]
            }
        }
        return value as T?
    }

    /**
     * Checks the merchant's params in a fixed order, copies them into a PaymentParams, and throws
     * RuntimeException at the first failure. Along the way it replaces
     * payUPaymentParams.additionalParams with a map holding udf1 to udf5 as strings. That write
     * happens before the phone and txnid checks, so it stays even when they throw.
     */
    fun buildPaymentParams(
        payUPaymentParams: PayUPaymentParams,
        context: Context,
    ): PaymentParams {
        val paymentParams = PaymentParams()

        // API key validation
        if (!payUPaymentParams.key.isNonEmpty()) {
            throw RuntimeException("Mandatory param key is missing")
        }
        paymentParams.key = payUPaymentParams.key

        // Transaction amount
        if (!payUPaymentParams.amount.isPositiveAmount()) {
            // Reached when the amount is null, not a number, or not above zero: "0" and "abc"
            // fail, while "5.00" passes.
            throw RuntimeException(" Amount should be a Double value example 5.00")
        }
        paymentParams.amount = payUPaymentParams.amount

        // Product info
        if (!payUPaymentParams.productInfo.isNonEmpty()) {
            throw RuntimeException("Mandatory param product info is missing")
        }
        paymentParams.productInfo = payUPaymentParams.productInfo

        // First name
        if (payUPaymentParams.firstName == null) {
            throw RuntimeException("Mandatory param firstname is missing")
        }
        // First name and email are only checked for null, so empty strings are accepted.
        paymentParams.firstName = payUPaymentParams.firstName

        // Email
        if (payUPaymentParams.email == null) {
            throw RuntimeException("Mandatory param email is missing")
        }
        paymentParams.email = payUPaymentParams.email

        // Surl
        if (!payUPaymentParams.surl.isNonEmpty()) {
            throw RuntimeException("Mandatory param surl is missing")
        }
        // Both surl and furl must be non-empty and encodable as UTF-8 by URLEncoder.
        if (!payUPaymentParams.surl.isUrlEncodable()) {
            throw RuntimeException("surl should be something like https://www.shop.example/txnstatus")
        }
        paymentParams.surl = payUPaymentParams.surl

        // Furl
        if (!payUPaymentParams.furl.isNonEmpty()) {
            throw RuntimeException("Mandatory param furl is missing")
        }
        if (!payUPaymentParams.furl.isUrlEncodable()) {
            throw RuntimeException("furl should be something like https://www.shop.example/txnstatus")
        }
        paymentParams.furl = payUPaymentParams.furl

        // Optional params
        var extras: HashMap<String, Any>? = payUPaymentParams.additionalParams
        // Null or empty extras are replaced by a new map, which is written back to
        // payUPaymentParams after the udf reads.
        if (extras == null || extras.isEmpty()) {
            extras = HashMap<String, Any>()
        }
        paymentParams.udf1 = getStringParam(extras, "udf1")
        paymentParams.udf2 = getStringParam(extras, "udf2")
        paymentParams.udf3 = getStringParam(extras, "udf3")
        paymentParams.udf4 = getStringParam(extras, "udf4")
        paymentParams.udf5 = getStringParam(extras, "udf5")
        payUPaymentParams.additionalParams = extras

        // Phone
        if (payUPaymentParams.phone != null) {
            // When a phone is given it must be exactly ten digits and nothing else; a leading + or
            // country code makes it fail with a localized message.
            val pattern = "^\\d{10}$"
            val r = Pattern.compile(pattern)
            val m = r.matcher(payUPaymentParams.phone)
            if (!m.matches()) throw RuntimeException(context.getString(R.string.payu_invalid_phone_number))
            paymentParams.phone = payUPaymentParams.phone
        }

        // Transaction id validation
        if (!payUPaymentParams.transactionId.isNonEmpty()) {
            throw RuntimeException("Mandatory param txnid is missing")
        }
        paymentParams.txnId = payUPaymentParams.transactionId

        // Notify URL is the success URL
        paymentParams.notifyURL = paymentParams.surl

        // User credentials
        paymentParams.userCredentials = payUPaymentParams.userCredential

        //sdk platform data
        val payuPlatformData = extras["analyticsData"] as? String

        //Building json parameters.
        val payuPlatformJsonArray = JSONArray()
        // An analyticsData JSON object string from the extras goes first in the array. If it does
        // not parse, it is dropped with a printed stack trace and only the SDK entry remains.
        if (!payuPlatformData.isNullOrEmpty()) {
            try {
                val jsonObject = JSONObject(payuPlatformData)
                payuPlatformJsonArray.put(jsonObject)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        // The SDK's own entry is appended last, so sdkPlatformData becomes a JSON array string of
        // one or two objects.
        val sdkPlatformDataObject = JSONObject().apply {
            put("name", "PayUCheckoutPro")
            put("platform", "android")
            put("version", "1.3.2")
        }
        payuPlatformJsonArray.put(sdkPlatformDataObject)

        paymentParams.sdkPlatformData = payuPlatformJsonArray.toString()

        return paymentParams
    }

    /**
     * Build the PayuConfig
     * @param payUPaymentParams
     * @return PayuConfig the Object of Payment Configuration
     */
    fun buildPayuConfig(payUPaymentParams: PayUPaymentParams): PayuConfig {
        // Only the environment is set, to 0 for production params and 2 otherwise.
        val payuConfig = PayuConfig()
        if (payUPaymentParams.isProduction) {
            payuConfig.environment = 0
        } else {
            payuConfig.environment = 2
        }
        return payuConfig
    }

    /**
     * Maps a scheme string to a CardScheme ignoring case. MASTERCARD and MAST both give MAST, and
     * DINERS and DINR both give DINR. Null or unrecognised input gives UNKNOWN, because a null
     * receiver compares unequal to every name here.
     */
    fun toCardScheme(cardType: String?): CardScheme = when {
        cardType.equals("MASTERCARD", true) -> CardScheme.MAST
        cardType.equals("MAST", true) -> CardScheme.MAST
        cardType.equals("MAES", true) -> CardScheme.MAES
        cardType.equals("SMAE", true) -> CardScheme.SMAE
        cardType.equals("VISA", true) -> CardScheme.VISA
        cardType.equals("AMEX", true) -> CardScheme.AMEX
        cardType.equals("MAES", true) -> CardScheme.MAES
        cardType.equals("JCB", true) -> CardScheme.JCB
        cardType.equals("RUPAY", true) -> CardScheme.RUPAY
        cardType.equals("RUPAYCC", true) -> CardScheme.RUPAYCC
        cardType.equals("DINR", true) -> CardScheme.DINR
        cardType.equals("DINERS", true) -> CardScheme.DINR // Same mapping as DINR!
        cardType.equals("DISCOVER", true) -> CardScheme.DISCOVER
        else -> CardScheme.UNKNOWN
    }

    /**
     * Anything other than CC or DC, including an empty string, is treated as a debit card.
     */
    fun toCardType(cardType: String): CardType = when {
        cardType.equals(CardType.CC.name, true) -> CardType.CC
        cardType.equals(CardType.DC.name, true) -> CardType.DC
        else -> CardType.DC // Defaulting to debit card
    }

    /**
     * Tests bank codes for membership ignoring case; false for an empty code or an empty list. The
     * loop does not stop at the first hit, but the result only says whether any entry matched.
     */
    fun containsBankCode(bankCode: String, list: ArrayList<PaymentDetails>): Boolean {
        var found = false
        if (bankCode.isNotEmpty() && list.isNotEmpty()) {
            for (wallet in list) {
                if (wallet.bankCode.equals(bankCode, true)) {
                    found = true
                }
            }
        }
        return found
    }

    /**
     * Read by applyChargesToModes to take net banking charges from the SI bank list.
     */
    @JvmField
    var siEnabled = false

    fun setSiEnabled(value: Boolean) {
        siEnabled = value
    }

    /**
     * Consulted only for UPI, by isIntentFlowEnabled.
     */
    @JvmField
    var intentFlowEnabled = false

    /**
     * Returns intentFlowEnabled for UPI and false for every other type or null.
     */
    fun isIntentFlowEnabled(paymentType: PaymentType?): Boolean {
        var enabled = false
        if (paymentType != null) {
            enabled = when (paymentType) {
                PaymentType.UPI -> intentFlowEnabled
                else -> false
            }
        }
        return enabled
    }

    /**
     * Scans the whole list and returns the last mode of the given type, or null when none matches
     * or an input is missing.
     */
    fun getPaymentModeForType(
        paymentModes: ArrayList<PaymentMode>?,
        paymentType: PaymentType?,
    ): PaymentMode? {
        if (paymentModes.isNullOrEmpty() || paymentType == null) return null
        var paymentMode: PaymentMode? = null
        for (mode in paymentModes) {
            if (mode.type == paymentType) {
                paymentMode = mode
            }
        }
        return paymentMode
    }

    /**
     * Turns a group of PaymentDetails into one mode with an option per entry. All options share
     * the given pg and list type and are sorted by display name ignoring case.
     */
    fun buildModeFromDetails(name: String,
                             listItemType: PaymentType,
                             pg: String,
                             paymentGroup: ArrayList<PaymentDetails>,
                             siDetails: HashMap<String, Int>?) : PaymentMode {
        val paymentModeOption = PaymentMode().apply {
            this.name = name
            this.type = listItemType
        }

        val paymentOptions = arrayListOf<PaymentOption>()

        for (bank in paymentGroup) {
            var isBankDown = false
            // Only net banking uses siDetails. A bank whose entry is present but not 1 is marked
            // down, so a value of 0 marks it down, while a bank missing from the map, or a null
            // map, stays up.
            if (listItemType == PaymentType.NB) {
                val siBank = siDetails?.get(bank.bankCode)
                isBankDown = (siBank != null && siBank != 1)
            }

            val paymentOption = fillOptionDetails(
                PaymentOption(),
                listItemType,
                bank.bankName,
                bank.bankCode,
                pg,
                isBankDown
            )

            paymentOptions.add(paymentOption)
        }

        val optionList = ArrayList(paymentOptions.sortedWith(compareBy(String.CASE_INSENSITIVE_ORDER) { it.bankName }))
        paymentModeOption.optionDetail = optionList

        return paymentModeOption
    }

    /**
     * Builds a card option whose CardBinInfo carries only the card type; the other BIN fields keep
     * whatever CardBinInfo() sets.
     */
    fun buildCardOption(bank: PaymentDetails, cardType: CardType, pg: String): CardOption {
        val cardOption = fillOptionDetails(
            CardOption(),
            PaymentType.CARD, bank.bankName, bank.bankCode, pg, false
        )
        val cardBinInfo = CardBinInfo()
        cardBinInfo.cardType = cardType
        cardOption.cardBinInfo = cardBinInfo

        return cardOption
    }

    fun String?.isNonEmpty(): Boolean {
        return this != null && this.isNotEmpty()
    }

    /**
     * True only for strings that parse as a Double above zero, so "0.00", "-1" and "" are
     * rejected.
     */
    fun String?.isPositiveAmount(): Boolean {
        return this != null && this.toDoubleOrNull() != null && this.toDouble() > 0
    }

    /**
     * False for null or empty strings; otherwise true unless URLEncoder reports the charset as
     * unsupported.
     */
    fun String?.isUrlEncodable(): Boolean {
        return try {
            if (isNullOrEmpty()) false else {
                URLEncoder.encode(this, "UTF-8")
                true
            }
        } catch (ex: UnsupportedEncodingException) {
            false
        }
    }

    /**
     * True when any entry in offerDetails lists the given payment type; false for a null type or
     * when there are no offers.
     */
    fun hasOfferForType(paymentType: PaymentType?): Boolean {
        if (paymentType == null || offerDetails.isNullOrEmpty()) return false
        var hasOffer = false
        for (offer in offerDetails!!) {
            if (!offer.offerPaymentTypes.isNullOrEmpty() && offer.offerPaymentTypes.contains(
                    paymentType
                )
            ) {
                hasOffer = true
            }
        }
        return hasOffer
    }

    /**
     * Finds the user offer whose stored card token matches ignoring case and that has at least one
     * card offer with a non-null discount. The matching entry's availableCardOffers is overwritten
     * with the filtered list, so the caller's object changes. An entry whose offers all lack a
     * discount is skipped and the search goes on.
     */
    fun findUserOfferByToken(
        cardToken: String,
        offerList: ArrayList<PayuUserOffer>,
    ): PayuUserOffer? {
        if (cardToken.isEmpty() || offerList.isEmpty()) {
            return null
        }
        for (userOffer in offerList) {
            if (userOffer.storedCard.cardToken.equals(cardToken, true)) {
                // Filter only valid card offers (discount != null)
                val validOffers = userOffer.availableCardOffers
                    ?.filter { it.discount != null }
                    ?.let { ArrayList(it) } // Convert to ArrayList

                if (!validOffers.isNullOrEmpty()) {
                    userOffer.availableCardOffers = validOffers
                    return userOffer
                }
            }
        }
        return null
    }

    /**
     * A discount counts when it is non-empty, parses as a Double and is not zero; negative values
     * still pass.
     */
    private fun PayuOffer.hasValidDiscount(): Boolean {
        return discount.isNullOrEmpty().not() &&
                discount.toDoubleOrNull() != null &&
                discount.toDouble() != 0.0
    }

    /**
     * Returns the offer with the largest valid discount, or null when none is valid. On a tie the
     * earlier offer is kept, because the comparison is strict.
     */
    fun getBestOffer(payuOfferList: ArrayList<PayuOffer>): PayuOffer? {
        var bestOffer: PayuOffer? = null
        for (offer in payuOfferList) {
            if (offer.hasValidDiscount() &&
                (bestOffer == null || offer.discount.toDouble() > bestOffer.discount.toDouble())
            ) {
                bestOffer = offer
            }
        }
        return bestOffer
    }

    /**
     * Works like getBestOffer, but only offers whose allowedOn contains the card category compete.
     */
    fun getBestOfferForCard(
        payuOfferList: ArrayList<PayuOffer>,
        cardCategory: String?,
    ): PayuOffer? {
        var bestOffer: PayuOffer? = null
        for (offer in payuOfferList) {
            if (offer.hasValidDiscount() &&
                !offer.allowedOn.isNullOrEmpty() &&
                offer.allowedOn.contains(cardCategory) &&
                (bestOffer == null || offer.discount.toDouble() > bestOffer.discount.toDouble())
                ) {
                bestOffer = offer
            }
        }
        return bestOffer
    }

    /**
     * Checks status and category only, not the discount: an offer counts when its status is
     * non-empty and not "0" and its allowedOn contains the category.
     */
    fun hasAllowedOffer(cardCategory: String?, payuOfferList: ArrayList<PayuOffer>): Boolean {
        if (payuOfferList.isEmpty()) return false
        for (offer in payuOfferList) {
            if (!offer.status.isNullOrEmpty() &&
                !offer.status.equals("0", true) &&
                !offer.allowedOn.isNullOrEmpty() &&
                offer.allowedOn.contains(cardCategory)
            ) {
                return true
            }
        }
        return false
    }

    /**
     * Groups the integer part in Indian style, last three digits and then pairs, so "1234567"
     * becomes "12,34,567" and "1234.50" becomes "1,234.50". The text after the first dot is
     * appended unchanged, and null or empty input gives "".
     */
    fun formatAmount(amount: String?): String {
        if (amount.isNullOrEmpty()) return ""
        var decimal: String? = ""
        fun format(value: String?): String {
            val formattedString = StringBuilder()
            var counter = 0
            var isInserted = false
            // Digits are read from the right and appended in reverse order; the builder is
            // reversed once at the end.
            for (i in value!!.toCharArray().indices.reversed()) {
                if (counter < 3) {
                    formattedString.append(value.toCharArray()[i])
                    counter++
                } else {
                    // After the first three digits, a separator goes before every second digit
                    if (!isInserted) {
                        formattedString.append(",")
                        formattedString.append(value.toCharArray()[i])
                        isInserted = true
                    } else {
                        formattedString.append(value.toCharArray()[i])
                        isInserted = false
                    }
                }
            }
            if (decimal.isNullOrEmpty()) {
                return formattedString.reverse().toString()
            } else {
                return formattedString.reverse().toString() + '.' + decimal
            }
        }

        // decimal must be set before format runs, because the local function reads it from the
        // enclosing scope.
        if (amount?.contains(".") == true) {
            decimal = amount.split(".")[1]
            val value = amount.split(".")[0]
            return format(value)
        } else {
            return format(amount)
        }
    }

    /**
     * subType must be an integer string, since toInt throws otherwise. Types 1 and 3 give a plain
     * saving text and type 2 adds an "Offer applied" prefix; any other type or a null offer gives
     * "". For example, discount "1500" with subType 2 yields "Offer applied: Save ₹1,500 on this
     * order".
     */
    fun buildOfferText(subType: String, offer: PayuOffer?): String {
        var offerText = ""
        if (offer != null) {
            val discount = formatAmount(offer.discount)
            when (subType.toInt()) {
                3 -> offerText = "Save \u20B9$discount on this order"
                2 -> offerText = "Offer applied: Save \u20B9$discount on this order"
                1 -> offerText = "Save \u20B9$discount on this order"
                else -> {}
            }
        }
        return offerText
    }

    /**
     * Returns null when the type is null or there are no details. Otherwise it returns the offer
     * keys of every detail listing that type, which may be an empty list.
     */
    fun getOfferKeysForType(
        paymentType: PaymentType?,
        payUOfferDetails: ArrayList<PayUOfferDetails>?,
    ): ArrayList<String>? {
        if (paymentType == null || payUOfferDetails.isNullOrEmpty()) return null
        val offerKeys: ArrayList<String> = ArrayList()
        for (payUOfferDetail in payUOfferDetails) {
            if (!payUOfferDetail.offerPaymentTypes.isNullOrEmpty() && payUOfferDetail.offerPaymentTypes.contains(paymentType)) {
                offerKeys.add(payUOfferDetail.offerKey)
            }
        }
        return offerKeys
    }

    /**
     * Returns the first entry whose bankShortName matches ignoring case, or null. A null or empty
     * name returns null without scanning.
     */
    fun findEligibleBin(
        bankShortName: String?,
        eligibleBinsList: ArrayList<EligibleEmiBins>,
    ): EligibleEmiBins? {
        val result = bankShortName.isNullOrEmpty()
        if (result) return null

        var eligibleBin: EligibleEmiBins? = null

        for (eligibleEmiBin in eligibleBinsList) {
            if (eligibleEmiBin.bankShortName.equals(bankShortName, true)) {
                eligibleBin = eligibleEmiBin
                break
            }
        }
        return eligibleBin
    }

    /**
     * Updates the shared emiOptions from addEmiMode with per-bank EMI figures and returns that
     * same list sorted. Returns null when emiOptions is unset, when the response lacks interest
     * data, or when a tenure entry is not a HashMap; in that last case, options already updated
     * keep their new values.
     */
    fun buildEmiOptionsByInterest(payUResponse: PayuResponse?): ArrayList<PaymentOption>? {
        if (emiOptions == null) return null

        if (payUResponse == null || !payUResponse.isPayuEmiAmountAccordingToInterestAvailable) {
            return null
        }

        val interestMap = payUResponse.payuEmiAmountAccordingToInterest ?: return null

        for (tenureKey in interestMap.keys) {
            val bankMap = interestMap[tenureKey] as? HashMap<String, Any> ?: return null

            for (bankCode in bankMap.keys) {
                // Only bank codes in EmiCodes' list with a non-null entry are applied, and each
                // entry is cast straight to PayuEmiAmountAccordingToInterest.
                if (EmiCodes.instance.emiCodes.contains(bankCode) && bankMap[bankCode] != null) {
                    val emiDetails = bankMap[bankCode] as PayuEmiAmountAccordingToInterest
                    applyEmiInterest(emiOptions!!, bankCode, emiDetails)
                }
            }
        }

        // Sorts by EMI value and then by months, ascending. compareBy puts null keys first, so
        // options without figures and non-EMIOption entries lead.
        emiOptions?.sortWith(
            compareBy<PaymentOption>(
                { (it as? EMIOption)?.emiValue },
                { (it as? EMIOption)?.months }
            )
        )

        return emiOptions
    }

    /**
     * Finds the option whose "bankCode" equals bankCode exactly, with case, and fills its EMI
     * value, interest rate, interest charged and months. A matched option whose figures are
     * missing or do not parse is removed from emiList; if nothing matches, the list is unchanged.
     */
    fun applyEmiInterest(
        emiList: ArrayList<PaymentOption>,
        bankCode: String,
        emiInterest: PayuEmiAmountAccordingToInterest,
    ) {
        var indexToReplace = -1
        var updatedOption: PaymentOption? = null

        for (option in emiList) {
            val optionBankCode = getMapValue<String>("bankCode", option.otherParams as? HashMap<String, Any>)
            if (optionBankCode.equals(bankCode, ignoreCase = false)) {
                if (option is EMIOption) {
                    val emiOption = option
                    indexToReplace = emiList.indexOf(option)

                    val emiValue = emiInterest.emiValue
                    val bankRate = emiInterest.emiBankInterest
                    val tenure = emiInterest.tenure

                    // The tenure may carry the word months in any case, so "12 Months" becomes 12;
                    // a value that is still not an integer after that rejects the whole update.
                    if (!emiValue.isNullOrEmpty() &&
                        emiValue.toDoubleOrNull() != null &&
                        !bankRate.isNullOrEmpty() &&
                        bankRate.toDoubleOrNull() != null &&
                        !tenure.isNullOrEmpty() &&
                        tenure.replace("months", "", true).trim().toIntOrNull() != null
                        ) {

                        emiOption.emiValue = emiValue.toDouble()
                        emiOption.interestRate = bankRate.toDouble()
                        emiOption.interestCharged = emiInterest.emiInterestPaid.toDouble()
                        emiOption.months = tenure.replace("months", "", true).trim().toInt()

                        updatedOption = emiOption
                    }
                }
            }
        }

        // updatedOption is the same object that was edited in place, so assigning it leaves the
        // list order unchanged; a matched option that failed the checks is removed instead.
        if (indexToReplace != -1) {
            if (updatedOption != null) {
                emiList[indexToReplace] = updatedOption
            } else {
                emiList.removeAt(indexToReplace)
            }
        }
    }

}
