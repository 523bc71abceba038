/*
 * Fetches a user's quick-pay options from the global vault and turns them into the quick-options
 * model handed to an OnGVQuickPayListener. callApi sends a request built from the payment params
 * and the user's mobile number and token, passing this object as both hash listener and vault
 * listener. onQuickPayResponse then merges the vault's saved options with cached closed-loop and
 * Sodexo modes, and resolves recommended options against PaymentModeBuilder's cached per-type
 * option maps. Signing runs in two steps: generateSignature must store the completion listener
 * before onHashGenerated can forward a hash. The handler overwrites
 * PaymentModeBuilder.paymentModes, shared state that it also reads at the start of each success
 * response.
 */
package com.payu.checkoutpro.models

import android.text.TextUtils
import android.util.Log
import com.payu.base.listeners.OnGVQuickPayListener
import com.payu.base.models.BnplOption
import com.payu.base.models.CardOption
import com.payu.base.models.ErrorResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.RECoverter.CardOptionConverter
import com.payu.checkoutpro.RECoverter.UpiOptionConverter
import com.payu.checkoutpro.factory.PaymentHashFactory
import com.payu.checkoutpro.utils.CardBinUtils
import com.payu.checkoutpro.utils.PaymentModeBuilder
import com.payu.india.Interfaces.GlobalVaultListener
import com.payu.india.Interfaces.HashCompletionListener
import com.payu.india.Interfaces.HashGenerationListener
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPayRequest
import com.payu.india.Tasks.V2ApiTask
import com.payu.paymentparamhelper.PaymentParams
import com.payu.ui.model.models.QuickOptionsModel

internal class QuickPayHandler(
    private val bizParams: PaymentParams,
    private val paymentParams3: PayUPaymentParams,
    private val userParams: HashMap<String, String>,
    private val quickPayListener: OnGVQuickPayListener
) : AbstractApiTask(paymentParams3, bizParams, quickPayListener),
    HashGenerationListener, GlobalVaultListener {

    /**
     * Log tag for the callApi and response traces.
     */
    private val tag: String = QuickPayHandler::class.java.simpleName
    /**
     * Set by generateSignature and read by onHashGenerated; while it is still null,
     * onHashGenerated forwards nothing.
     */
    private var signatureListener: HashCompletionListener? = null

    /**
     * The returned name is the same key that onHashGenerated reads, so the hash for this task is
     * looked up under quickPayEvent.
     */
    override fun getEventName(): String {
        return "quickPayEvent"
    }

    /**
     * Forwards the whole hash map only when it holds a non-empty value under quickPayEvent and a
     * completion listener was stored. A map with only other keys, or an empty string under
     * quickPayEvent, is dropped without any callback.
     */
    override fun onHashGenerated(hashMap: HashMap<String, String>) {
        // Read into a local so the null check below still holds at the call, even though the field
        // is mutable.
        val hashCompletionListener = signatureListener
        val hash = hashMap["quickPayEvent"]
        if (!TextUtils.isEmpty(hash) && hashCompletionListener != null) {
            hashCompletionListener.onSignatureGenerated(hashMap)
        }
    }

    /**
     * Builds a quick-pay request and sends it through V2ApiTask; the result comes back to
     * onQuickPayResponse on this same object.
     */
    override fun callApi() {
        Log.d(tag, " callApi")
        // Phone and user token come from the mobileNumber and userToken entries of the user params
        // and are null when those entries are absent.
        val quickPayRequest: QuickPayRequest = QuickPayRequest.Builder()
            .setAmount(bizParams.amount.toDouble())
            .setPhone(userParams["mobileNumber"])
            .setUserToken(userParams["userToken"])
            .setEmail(bizParams.email)
            .setRequestId("123122323")
            .setRequestType("quickpay")
            .build()
        V2ApiTask(paymentParams.key, config).getQuickPayOptions(quickPayRequest, this, this)
    }

    /**
     * Turns a vault response into a QuickOptionsModel. Any status other than success, compared
     * case-insensitively, goes to notifyError; a missing status also goes there, because a null
     * status never equals success.
     */
    override fun onQuickPayResponse(payuResponse: PayuResponse) {
        Log.d(tag, "payuResponse test $payuResponse")
        if (payuResponse.responseStatus?.status.equals("success", ignoreCase = true)) {

            // Quick options are collected in this order: cached closed-loop wallet and Sodexo
            // modes first, then every saved option from the vault.
            val savedOptions = ArrayList<PaymentMode>()
            val paymentOptions =
                PaymentModeBuilder.paymentModes
            if (paymentOptions != null) {
                for (paymentOption in paymentOptions) {
                    // Only these two types carry over from the cached mode list; every other
                    // cached mode is left out of the new list.
                    if (paymentOption.type === PaymentType.CLOSED_LOOP_WALLET || paymentOption.type === PaymentType.SODEXO) {
                        savedOptions.add(paymentOption)
                    }
                }
            }

            val gvPaymentModes = payuResponse.savedOption
            if (gvPaymentModes != null && gvPaymentModes.isNotEmpty()) {
                for (quickPaySavedOption in gvPaymentModes) {
                    // Each saved option becomes a new mode. Paymode cc and dc both map to CARD;
                    // any other paymode is matched to an enum name after upper-casing, so nb
                    // becomes NB and upi becomes UPI. An unmatched paymode gets a null type and no
                    // option detail, but the mode is still added.
                    val paymentMode = PaymentMode()

                    // Set the payment type based on the paymode
                    paymentMode.type = when (quickPaySavedOption.paymentType) {
                        "cc", "dc" -> PaymentType.CARD
                        else -> PaymentType.values().firstOrNull { it.name == quickPaySavedOption.paymentType.uppercase() }
                    }

                    // Handle specific payment modes
                    when (paymentMode.type) {
                        // Cards here, and UPI below, are converted from the vault option by shared
                        // converters.
                        PaymentType.CARD -> {
                            val cardSavedOption = quickPaySavedOption
                            paymentMode.optionDetail =
                                CardOptionConverter.convert(cardSavedOption)
                        }

                        // Net banking is built by hand as a single PaymentOption: pg is fixed to
                        // nb, bankCode carries the ibibo code, and bank-down is the inverse of
                        // isPgUP.
                        PaymentType.NB -> {
                            val paymentOption = PaymentOption()
                            val savedOption: ArrayList<PaymentOption> =
                                ArrayList<PaymentOption>()
                            paymentOption.bankName =
                                quickPaySavedOption.getPgTitle()
                            val bankCode = quickPaySavedOption.getIbiboCode()
                            val otherParams = HashMap<String, String>().apply {
                                put("pg", "nb")
                                put("bankCode", bankCode)
                            }
                            paymentOption.otherParams = otherParams
                            paymentOption.isBankDown = !quickPaySavedOption.isPgUP
                            paymentOption.paymentType = PaymentType.NB
                            paymentOption.subText = quickPaySavedOption.getPgDetails()
                            savedOption.add(paymentOption)

                            paymentMode.optionDetail = savedOption
                        }

                        PaymentType.UPI -> {
                            val upiOption = quickPaySavedOption
                            paymentMode.optionDetail =
                                UpiOptionConverter.convert(upiOption)
                        }

                        else -> {

                            // Handle other payment types or no specific handling required
                        }
                    }
                    // Marks modes that come from the vault, which separates them from the cached
                    // closed-loop entries in the same list.
                    paymentMode.isGlobalVaultPaymentMode = true
                    savedOptions.add(paymentMode)
                }
            }

            // Replaces the shared cached mode list with this merged list, so the next success
            // response starts from the closed-loop and Sodexo entries kept here.
            PaymentModeBuilder.paymentModes = savedOptions

            // The model holds the same list object now stored in PaymentModeBuilder.paymentModes,
            // so a later change to either one is seen through both.
            val quickOptionsModel = QuickOptionsModel().apply {
                this.quickOptionsList = savedOptions
            }

            // Stays null when the response has no recommended options; in that case the model's
            // recommended list is never assigned.
            var recommendedOptionsList: MutableList<PaymentMode?>? = null

            val recommendedOptionsFromResponse = payuResponse.recommendedOptions
            if (recommendedOptionsFromResponse != null && recommendedOptionsFromResponse.isNotEmpty()) {
                recommendedOptionsList = ArrayList<PaymentMode?>()
                for (recommendedOptions in recommendedOptionsFromResponse) {
                    val paymentMode = PaymentMode()
                    // Set the payment type based on the paymode
                    paymentMode.type = when (recommendedOptions.paymode) {
                        "cc", "dc" -> PaymentType.CARD
                        else -> PaymentType.values()
                            .firstOrNull { it.name == recommendedOptions.paymode.uppercase() }
                    }
                    // The literal strings NA and null mean that no value was sent, so the mode
                    // keeps its default name or subtext.
                    if (!(recommendedOptions.title.equals("NA") || recommendedOptions.title.equals("null"))) {
                        paymentMode.name = recommendedOptions.title
                    }
                    if (!(recommendedOptions.msg.equals("NA") || recommendedOptions.msg.equals("null"))) {
                        paymentMode.l1OptionSubText = recommendedOptions.msg
                    }

                    // Handle specific payment modes
                    when (paymentMode.type) {
                        // Each recommended type looks up its cached option by ibibo code in the
                        // map for that type. The option is kept only if its otherParams is a
                        // HashMap with a non-empty bankCode; a missing map, a missing key or a
                        // failed check leaves an empty detail list.
                        PaymentType.CARD -> {
                            val cardSavedOptions: MutableList<Any?> =
                                ArrayList<Any?>()
                            val cardOptionsMap =
                                PaymentModeBuilder.paymentTypeOptions.get(PaymentType.CARD)
                            val paymentOption: CardOption? =
                                cardOptionsMap?.get(recommendedOptions.ibiboCode) as CardOption?

                            val map = paymentOption?.otherParams as? HashMap<String, String>

                            val b = map?.get("bankCode")
                            if (map != null && b != null) {
                                if (b.isNotEmpty()) {
                                    cardSavedOptions.add(paymentOption)
                                }
                            }
                            paymentMode.optionDetail = cardSavedOptions
                        }

                        PaymentType.NB -> {
                            val nbSavedOptions: MutableList<Any?> =
                                ArrayList<Any?>()
                            val paymentOption =
                                PaymentModeBuilder.paymentTypeOptions
                                    .get(PaymentType.NB)?.get(recommendedOptions.ibiboCode) as PaymentOption?
                            if (paymentOption != null) {
                                val map = paymentOption.otherParams as? HashMap<String, String>
                                val b = map?.get("bankCode")
                                if (map != null && b != null) {
                                    if (b.isNotEmpty()) {
                                        nbSavedOptions.add(paymentOption)
                                    }
                                }
                            }

                            paymentMode.optionDetail = nbSavedOptions
                        }

                        PaymentType.UPI -> {
                            val upiSavedOptions: MutableList<Any?> =
                                ArrayList<Any?>()
                            val upipaymentOption =
                                PaymentModeBuilder.paymentTypeOptions
                                    .get(PaymentType.UPI)
                                    ?.get(recommendedOptions.ibiboCode) as UPIOption?
                            if (upipaymentOption != null) {
                                val map = upipaymentOption.otherParams as? HashMap<String, String>

                                val b = map?.get("bankCode")

                                if (map != null && b != null) {
                                    if (b.isNotEmpty()) {
                                        upiSavedOptions.add(upipaymentOption)
                                    }
                                }
                            }
                            paymentMode.optionDetail = upiSavedOptions
                        }

                        PaymentType.WALLET -> {
                            val walletSavedOptions: MutableList<Any?> =
                                ArrayList<Any?>()
                            val walletOption =
                                PaymentModeBuilder.paymentTypeOptions
                                    .get(PaymentType.WALLET)
                                    ?.get(recommendedOptions.ibiboCode) as WalletOption?
                            if (walletOption != null) {
                                val map = walletOption.otherParams as? HashMap<String, String>
                                val bankCode = map?.get("bankCode")

                                if (map != null && bankCode != null) {
                                    if (bankCode.isNotEmpty()) {
                                        walletSavedOptions.add(walletOption)
                                    }
                                }
                            }
                            paymentMode.optionDetail = walletSavedOptions
                        }

                        PaymentType.BNPL -> {

                            val bnplSavedOptions: MutableList<Any?> =
                                ArrayList<Any?>()
                            val bnplPaymentOption =
                                PaymentModeBuilder.paymentTypeOptions
                                    .get(PaymentType.BNPL)
                            // Only this branch checks the per-type map for null before looking up
                            // the ibibo code.
                            if (bnplPaymentOption != null) {
                                val bnplOption = bnplPaymentOption.get(recommendedOptions.ibiboCode) as BnplOption?
                                // Work on a copy so the cached option keeps its eligibility
                                val option = bnplOption?.clone() as BnplOption?

                                option?.isEligible = recommendedOptions.eligibilityCheck

                                val map = option?.otherParams as? HashMap<String, String>
                                val b = map?.get("bankCode")

                                if (map != null && b != null) {
                                    if (b.isNotEmpty()) {
                                        // The recommendation carries the copy with its updated
                                        // eligibility, not the cached option.
                                        bnplSavedOptions.add(option)
                                    }
                                }
                            }

                            paymentMode.optionDetail = bnplSavedOptions
                        }

                        else -> {

                            // Handle other payment types or no specific handling required
                        }
                    }

                    paymentMode.isGlobalVaultPaymentMode = true

                    // A mode whose type fell to the else branch keeps a null detail, and a mode
                    // whose cached option failed the bankCode check has an empty one; both are
                    // dropped here.
                    val optionDetails = paymentMode.optionDetail
                    if (optionDetails != null && optionDetails.isNotEmpty()) {
                        recommendedOptionsList.add(paymentMode)
                    }
                }
                // Assigned only when the response carried recommendations, and it can be an empty
                // list if none of them survived the checks.
                quickOptionsModel.recommendedOptionsList = recommendedOptionsList
            }

            // Success needs at least one recommended mode or one quick option. Because the quick
            // options include cached closed-loop and Sodexo modes, a response with no vault data
            // can still succeed: no saved or recommended options plus one cached SODEXO mode still
            // calls onSuccess with a single quick option.
            if (!(quickOptionsModel.recommendedOptionsList == null || quickOptionsModel.recommendedOptionsList.isEmpty()) || savedOptions.isNotEmpty()) {
                quickPayListener.onSuccess(quickOptionsModel)
            } else {
                notifyError(payuResponse)
            }
        } else {
            notifyError(payuResponse)
        }
    }

    /**
     * Stores the completion listener for onHashGenerated. When the map has signing_string, it also
     * installs a PaymentHashFactory carrying that string as CardBinUtils.hashFactory. The listener
     * itself is not called here.
     */
    override fun generateSignature(hashMap: HashMap<String, String>, hashCompletionListener: HashCompletionListener?) {
        signatureListener = hashCompletionListener
        val signingString = hashMap["signing_string"]
        if (signingString != null) {
            CardBinUtils.hashFactory = PaymentHashFactory(paymentParams3).apply {
                this.hashValue = signingString
            }
        }
    }

    /**
     * Reports the response status result and code through the listener as an ErrorResponse; both
     * are null when the response has no status.
     */
    fun notifyError(payuResponse: PayuResponse) {
        val errorResponse = ErrorResponse().apply {
            this.errorMessage = payuResponse.responseStatus?.result
            this.errorCode = payuResponse.responseStatus?.code
        }
        quickPayListener.onError(errorResponse)
    }
}
