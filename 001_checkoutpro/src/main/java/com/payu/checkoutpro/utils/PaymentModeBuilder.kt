/*
 * Builds the payment modes a checkout screen lists, each a PaymentMode whose optionDetail holds
 * its options, from a PayuResponse, and also builds the saved, quick and recommended lists, parses
 * VPA and verify_payment answers and builds the SKU payload. buildPaymentModes is the entry point:
 * it stores the response and API layer, orders the modes by the merchant's order, filters them by
 * enforceIbiboCodes and hands each type to an add…Mode builder that appends to the result. The
 * builders share this object's state: siMode gates most types, paymentParams supplies the amount,
 * and paymentTypeOptions collects options by bank code, which the quick and recommended options
 * read later.
 */
package com.payu.checkoutpro.utils

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.util.Log
import com.payu.assetprovider.enums.ImageType
import com.payu.base.models.ApiResponse
import com.payu.base.models.BnplOption
import com.payu.base.models.CardBinInfo
import com.payu.base.models.CardOption
import com.payu.base.models.CardScheme
import com.payu.base.models.CardType
import com.payu.base.models.EMIOption
import com.payu.base.models.EmiType
import com.payu.base.models.ErrorResponse
import com.payu.base.models.InternalConfig
import com.payu.base.models.PayUApiResponse
import com.payu.base.models.PayUPaymentParams
import com.payu.base.models.PaymentMode
import com.payu.base.models.PaymentOption
import com.payu.base.models.PaymentType
import com.payu.base.models.QuickOptionsModel
import com.payu.base.models.SavedCardOption
import com.payu.base.models.SodexoCardOption
import com.payu.base.models.UPIOption
import com.payu.base.models.WalletOption
import com.payu.checkoutpro.R
import com.payu.checkoutpro.layers.PayUbizApiLayer
import com.payu.checkoutpro.reConverter.PaymentChargeApplier
import com.payu.checkoutpro.reConverter.QuickPayBnplConverter
import com.payu.checkoutpro.reConverter.SavedCardConverter
import com.payu.checkoutpro.reConverter.UpiOptionConverter
import com.payu.checkoutpro.reConverter.WalletOptionConverter
import com.payu.india.Model.Bnpl
import com.payu.india.Model.Emi
import com.payu.india.Model.LookupDetails
import com.payu.india.Model.PayUEmiTenures
import com.payu.india.Model.PaymentDetails
import com.payu.india.Model.PayuResponse
import com.payu.india.Model.QuickPay.QuickPaySavedOption
import com.payu.india.Model.QuickPay.RecommendedOption
import com.payu.paymentparamhelper.PaymentParams
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.math.BigDecimal
import java.util.Locale

/**
 * Builds the payment mode lists shown at checkout from a [PayuResponse] and keeps the parsed checkout state.
 */
object PaymentModeBuilder {

    // ── State ────────────────────────────────────────────────────────────────
    var siMode: Boolean = false

    // The SDK retries left after a failed payment, from the merchant's retryCount; -1 when unset.
    var sortIndex: Int = -1

    /**
     * Each map holds a "payment_type" key with a PaymentType name and may hold an
     * "enforce_ibiboCode" key with a "|"-separated list of bank codes. addSodexo, applyEmiFilter
     * and filterByIbiboCode read these keys. When the list is null or empty, no code filtering
     * happens anywhere in this object.
     */
    var enforceIbiboCodes: ArrayList<HashMap<String, String>>? = null

    // The quick options: saved modes, with the closed loop wallet and Sodexo modes first.
    var paymentModes: ArrayList<PaymentMode>? = null

    // The list buildPaymentModes returned last.
    var lastPaymentModes: ArrayList<PaymentMode>? = null

    /**
     * addEmiMode sets this to the same list it puts in the EMI mode's optionDetail: one group
     * option per EMI type. When no EMI type is available, addEmiMode does not touch it, so it
     * keeps the value from the earlier build.
     */
    @JvmField
    var emiOptions: ArrayList<PaymentOption>? = null

    /**
     * addBnplMode sets this to the same list it puts in the BNPL mode. The options are shared with
     * that mode, so filterBnpl's in-place eligibility updates show in both.
     */
    var bnplOptions: ArrayList<PaymentOption>? = null

    /**
     * buildPaymentModes sets this to the checkout details response. The default arguments of
     * buildUpiOption and buildGenericIntentOption read it when called, and buildSodexoMode and
     * buildClosedLoopWalletMode take charges and tax from it. These calls therefore see whichever
     * response was stored last.
     */
    var payuResponse: PayuResponse? = null

    var lookupDetails: LookupDetails? = null

    // The merchant's isProduction flag: true selects the production environment.
    var isEnabled: Boolean = true

    var bankCodeList: ArrayList<String>? = null
    var paymentParams:  PaymentParams? = null

    /**
     * buildSavedPaymentModes adds the saved SODEXO mode only when this is non-empty and the
     * response has SODEXO available.
     */
    var sodexoId: String? = null

    /**
     * buildSavedPaymentModes and buildClosedLoopWalletMode read the "walletUrn" additional param
     * through this layer. It stays null until buildPaymentModes runs with showAllModes unset.
     */
    var apiLayer: PayUbizApiLayer? = null
    /**
     * Bypasses the matchesStoredParams and enforced-code filtering. Set for a retry after a failed
     * payment. While set, buildPaymentModes leaves apiLayer unchanged.
     */
    var showAllModes = false
    /**
     * Maps each type to its options keyed by bank code. UPI is the exception: its collect option
     * sits under the key "UPI". addCardMode, addUpiMode, addNetBankingMode, addWalletMode and
     * addBnplMode write the maps, and buildSavedNetBankingOptions and buildRecommendedMode read
     * them. The maps hold the same option objects as the modes, so changing a listed option
     * changes the mode as well. A type that is not rebuilt keeps its map from an earlier build.
     */
    var paymentTypeOptions = HashMap<PaymentType, HashMap<String, Any>>()

    /**
     * The Sodexo or closed loop wallet option whose balance was fetched last. A fetchedStatus of 1
     * means its balance is known.
     */
    var sodexoOption: SodexoCardOption = SodexoCardOption()

    /**
     * Set once the checkout details have arrived, just before their modes are built. Until then a
     * quick pay response is only kept in fallbackResponse and callback, and unsupported VPA
     * handles are not rejected locally.
     */
    @JvmField
    var isLoaded: Boolean = false

    // The last quick pay response and its listener, kept so the quick options can be dispatched
    // once the checkout details are loaded.
    @JvmField
    var fallbackResponse: PayuResponse? = null

    @JvmField
    var callback: ((QuickOptionsModel?) -> Unit?)? = null

    // MARK: - Setters

    fun updateSiMode(value: Boolean) {
        siMode = value
    }

    fun updateEnforceIbiboCodes(value: ArrayList<HashMap<String, String>>?) {
        enforceIbiboCodes = value
    }

    // -------------------------------------------------------------------------
    // Top-level build
    // -------------------------------------------------------------------------

    fun buildPaymentModes(apiLayer: PayUbizApiLayer, payuResponse: PayuResponse?): ArrayList<PaymentMode> {
        // Each call returns a new list. For a null response it reports the empty response message
        // through showError and returns the list empty, before any stored state changes.
        val paymentModes = arrayListOf<PaymentMode>()
        val context = apiLayer.context.applicationContext

        if (payuResponse == null) {
            showError(apiLayer, context.getString(R.string.empty_response_message))
            return paymentModes
        }

        var paymentModesOrder: ArrayList<PaymentMode>? = apiLayer.payUCheckoutProConfig.paymentModesOrder
        // While showAllModes is set, the layer from the earlier build stays stored, so
        // buildClosedLoopWalletMode and buildSavedPaymentModes keep reading that layer's params.
        if (!showAllModes) {
            this.apiLayer = apiLayer
        }
        this.payuResponse = payuResponse

        // In SI mode the merchant's order is ignored. As a result no L1 option from addModeForType
        // is built, and the default order below applies.
        if (siMode) {
            paymentModesOrder = null
        }

        val defaultModes = arrayListOf<PaymentMode>()
        var orderedModes = arrayListOf<PaymentMode>()
        val enforcedModes = arrayListOf<PaymentMode>()
        val availableModes = arrayListOf<PaymentMode>()

        // Default order: CARD, NB, UPI, WALLET, EMI, NEFTRTGS, SODEXO, BNPL. A SODEXO-typed mode
        // produces nothing in the dispatch below, because its type falls to the else branch. The
        // SODEXO option reaches the list only as the L1 mode that addSodexo appends.
        defaultModes.add(PaymentMode(PaymentType.CARD))
        defaultModes.add(PaymentMode(PaymentType.NB))
        defaultModes.add(PaymentMode(PaymentType.UPI))
        defaultModes.add(PaymentMode(PaymentType.WALLET))
        defaultModes.add(PaymentMode(PaymentType.EMI))
        defaultModes.add(PaymentMode(PaymentType.NEFTRTGS))
        defaultModes.add(PaymentMode(PaymentType.SODEXO))
        defaultModes.add(PaymentMode(PaymentType.BNPL))
        defaultModes.forEach { defaultMode ->
            availableModes.add(defaultMode)
        }

        // An ordered entry with a paymentId becomes an L1 mode through addModeForType, which
        // builds something only for the three ids it knows. An entry without one is kept as given.
        // Defaults that orderedModes does not already contain, by PaymentMode equality, are then
        // appended. For example, the order [UPI, L1 "PAYTM"] gives UPI, the PAYTM L1 mode, then
        // the remaining defaults.
        if (!paymentModesOrder.isNullOrEmpty()) {
            paymentModesOrder.forEach { paymentMode ->
                if (paymentMode.type == null) {
                    return@forEach
                }

                if (!paymentMode.paymentId.isNullOrEmpty()) {
                    addModeForType(context, paymentMode.paymentId, paymentMode.type!!, orderedModes, payuResponse)
                } else {
                    orderedModes.add(paymentMode)
                }
            }

            availableModes.forEach { defaultMode ->
                if (!orderedModes.contains(defaultMode)) {
                    orderedModes.add(defaultMode)
                }
            }
        } else {
            orderedModes = availableModes
        }

        // This step filters whole modes by the payment_type key only. Bank-level codes are applied
        // later, inside each builder, by filterByIbiboCode and applyEmiFilter. An L1 mode is
        // checked under the type name "L1_OPTION".
        if (!enforceIbiboCodes.isNullOrEmpty()) {
            val enforcedOrderedModes = arrayListOf<PaymentMode>()
            orderedModes.forEach { mode ->
                val map =
                    hashMapOf<String, Any>().apply { put("payment_type", mode.type!!.name) }
                // With enforced codes, a mode whose type matchesStoredParams rejects is dropped
                // unless showAllModes is set.
                if (mode.type != null && !CheckoutUtils2.matchesStoredParams(map) && !showAllModes) {
                    return@forEach
                }
                enforcedOrderedModes.add(mode)
            }
            orderedModes = enforcedOrderedModes
        }

        // Keeps the first mode for each (type, paymentId) pair. A mode repeated in the merchant's
        // order, or a default that is also listed there without an id, therefore appears once. For
        // example, two L1 "PAYTM" entries collapse to one.
        val seen = mutableSetOf<Pair<PaymentType?, String?>>()
        orderedModes = orderedModes.filter { seen.add(it.type to it.paymentId) } as ArrayList<PaymentMode>
        enforcedModes.addAll(orderedModes)

        // The amount must parse, and a value below 1 is accepted only when NB is available for SI.
        // For example, "0.5" without NB for SI reports the amount error, and "abc" always does.
        // Building goes on after the error, and the modes are still returned.
        val paymentAmount: Double? = paymentParams?.amount?.toDoubleOrNull()
        val isEligibleForPayment =
            paymentAmount != null && (!(paymentAmount < 1) || payuResponse.isNBAvailableFoSI)
        if (!isEligibleForPayment) {
            apiLayer.baseTransactionListener?.showProgressDialog(false)
            apiLayer.baseTransactionListener?.onError(ErrorResponse().apply {
                errorMessage =
                    context.getString(R.string.payu_please_check_the_transaction_amount)
            })
        }

        // Appending to enforcedModes after ordering puts the SODEXO L1 mode last. The dispatch
        // below then gives it a label like every other L1 mode.
        if (payuResponse.isSodexoAvailable && !siMode) {
            addSodexo(payuResponse, enforcedModes)
        }

        // Each builder appends at most one mode, and L1 modes go in unchanged, so the result
        // follows the order of enforcedModes minus the types that produce nothing. In SI mode
        // WALLET, EMI, NEFTRTGS and BNPL are skipped entirely.
        enforcedModes.forEach { paymentMode ->
            when (paymentMode.type) {
                PaymentType.L1_OPTION -> {
                    paymentMode.l1OptionSubText = CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
                    paymentModes.add(paymentMode)
                }
                PaymentType.CARD -> addCardMode(context, payuResponse, paymentModes)
                PaymentType.UPI -> addUpiMode(payuResponse, context, paymentModes)
                PaymentType.NB -> addNetBankingMode(context, payuResponse, paymentModes)
                PaymentType.WALLET -> if (!siMode) addWalletMode(context, payuResponse, paymentModes)
                PaymentType.EMI -> if (!siMode) addEmiMode(context, payuResponse, paymentModes)
                PaymentType.NEFTRTGS -> if (!siMode) addNeftRtgsMode(context, payuResponse, paymentModes)
                PaymentType.BNPL -> if (!siMode) addBnplMode(context, payuResponse, paymentModes)
                else -> Unit
            }
        }

        // Stored before the check below, so a list that is reported as not enabled is still kept
        // as the last result.
        lastPaymentModes = paymentModes
        val optionDetails = paymentModes.firstOrNull()?.optionDetail
        // The "not enabled" error is raised when the list is empty or when its first mode has no
        // options, even if later modes have some. The list is returned either way.
        if (paymentModes.isEmpty() || optionDetails.isNullOrEmpty()) {
            showError(
                apiLayer,
                context.getString(R.string.payu_payment_mode_not_enabled_on_merchant_key)
            )
        }

        return paymentModes
    }

    // Adds the L1 option configured for a payment id in the merchant's mode order
    fun addModeForType(
        context: Context?,
        paymentId: String?,
        paymentType: PaymentType,
        paymentModes: ArrayList<PaymentMode>,
        payuResponse: PayuResponse?
    ) {
        // The Google Pay id is compared ignoring case, while "PhonePe" and "PAYTM" must match
        // exactly. Any other id or type adds nothing, and a null response adds nothing.
        when (paymentType) {
            PaymentType.UPI -> {
                if (paymentId.equals("Google Pay", true)) {
                    payuResponse?.let { addGooglePayMode(it, context, paymentModes) }
                }
            }
            PaymentType.WALLET -> {
                if (paymentId == "PhonePe") {
                    payuResponse?.let { addPhonePeMode(it, paymentModes, context) }
                } else if (paymentId == "PAYTM") {
                    payuResponse?.let { addPaytmMode(it, paymentModes) }
                }
            }
            else -> {}
        }
    }

    // -------------------------------------------------------------------------
    // Saved options (closed loop wallet, Sodexo, stored cards)
    // -------------------------------------------------------------------------

    fun buildSavedPaymentModes(payuResponse: PayuResponse?): ArrayList<PaymentMode>? {
        // Order of the result: the closed loop wallet mode, then the SODEXO mode, then one CARD
        // mode per stored card that passes the filters. Only a run that reaches the end replaces
        // paymentModes with this list.
        val savedModes = arrayListOf<PaymentMode>()
        // The stored cards are copied into the response stored by buildPaymentModes, and only when
        // one is stored.
        this.payuResponse?.storedCards = payuResponse?.storedCards

        // In SI mode with neither card type enabled for SI, the list comes back empty and
        // paymentModes keeps its earlier value. The same holds for the two early returns below.
        if (siMode && !payuResponse!!.isCreditCardAvailableFoSI && !payuResponse.isDebitCardAvailableFoSI) {
            return savedModes
        }

        val cardPaymentHash = hashMapOf<String, Any>()
        cardPaymentHash["payment_type"] = PaymentType.CARD.name
        if (!CheckoutUtils2.matchesStoredParams(cardPaymentHash) && !showAllModes) {
            return savedModes
        }

        val paymentAmount = paymentParams?.amount?.toDoubleOrNull()
        if (paymentAmount != null && siMode && paymentAmount < 1) {
            return savedModes
        }

        // The closed loop wallet mode needs all of the following: the wallet is available, the
        // merchant's wallet identifier is non-empty, a non-empty "walletUrn" param is set and SI
        // mode is off. It also needs paymentModes to be null, or non-empty with a different first
        // type, or showAllModes to be set. An empty list, or one already starting with this
        // wallet, blocks it. fetchedStatus is then forced to -1, replacing the 0 or 1 that
        // buildClosedLoopWalletMode chose.
        if (this.payuResponse?.isClosedLoopWalletPayAvailable == true) {
            val walletIdentifier = this.payuResponse?.merchantInfo?.walletIdentifier
            if (!walletIdentifier.isNullOrEmpty()) {
                val walletUrn = apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn")?.toString()
                if (!walletUrn.isNullOrEmpty() &&
                    (paymentModes == null ||
                            (!paymentModes.isNullOrEmpty() && paymentModes!![0].type != PaymentType.CLOSED_LOOP_WALLET) ||
                            showAllModes) && !siMode
                ) {
                    val closedLoopWalletMode = buildClosedLoopWalletMode(this.payuResponse)
                    (closedLoopWalletMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                    savedModes.add(closedLoopWalletMode)
                }
            }
        }

        if (this.payuResponse?.isSodexoAvailable == true && !sodexoId.isNullOrEmpty()) {
            // Where a SODEXO mode would sit in paymentModes: index 1 behind a leading closed loop
            // wallet, otherwise index 0. For example, [CLOSED_LOOP_WALLET, SODEXO, …] already has
            // it at index 1, so no second one is added.
            val sodexoIndex = if (paymentModes?.firstOrNull()?.type == PaymentType.CLOSED_LOOP_WALLET) 1 else 0
            if ((paymentModes == null ||
                        (!paymentModes.isNullOrEmpty() && paymentModes!!.getOrNull(sodexoIndex)?.type != PaymentType.SODEXO) ||
                        showAllModes) && !siMode
            ) {
                val sodexoMode = buildSodexoMode(this.payuResponse)
                (sodexoMode.optionDetail?.get(0) as? SodexoCardOption)?.fetchedStatus = -1
                savedModes.add(sodexoMode)
            }
        }

        val storedCards = payuResponse?.storedCards
        // null means no stored cards and neither SODEXO nor the closed loop wallet available, and
        // paymentModes is left unchanged. The comparisons use "== false", so when no response is
        // stored this return does not happen.
        if (storedCards.isNullOrEmpty() &&
            this.payuResponse?.isSodexoAvailable == false &&
            this.payuResponse?.isClosedLoopWalletPayAvailable == false
        ) {
            return null
        }

        if (!storedCards.isNullOrEmpty()) {
            for (storedCard in storedCards) {
                // One mode per card, named by the issuing bank. The enforced-code check runs on
                // payment_type, card_type and card_scheme together, so a rejected card is skipped
                // without ending the loop.
                val paymentMode = PaymentMode()
                paymentMode.name = storedCard.issuingBank
                paymentMode.type = PaymentType.CARD
                val optionList = arrayListOf<PaymentOption>()
                val savedCardOption = SavedCardOption()
                savedCardOption.paymentType = PaymentType.CARD
                savedCardOption.cardToken = storedCard.cardToken
                savedCardOption.cardNumber = storedCard.maskedCardNumber
                savedCardOption.bankName = storedCard.issuingBank
                savedCardOption.expiryMonth = storedCard.expiryMonth
                savedCardOption.expiryYear = storedCard.expiryYear
                val cardBinInfo = CardBinInfo()
                cardBinInfo.cardType = getCardType(storedCard.cardMode)
                val cardHash = hashMapOf<String, Any>()
                cardHash["payment_type"] = PaymentType.CARD.name
                cardHash["card_type"] = cardBinInfo.cardType
                cardHash["card_scheme"] = CheckoutUtils2.toCardScheme(storedCard.cardBrand)
                if (!CheckoutUtils2.matchesStoredParams(cardHash) && !showAllModes) {
                    continue
                }
                cardBinInfo.cardScheme = CheckoutUtils2.toCardScheme(storedCard.cardBrand)
                cardBinInfo.isDomestic = storedCard.isDomestic.equals("Y", true)
                cardBinInfo.binNumber = storedCard.cardBin
                savedCardOption.cardBinInfo = cardBinInfo
                // Outside SI mode every card that passes the filter is added. In SI mode only
                // debit cards when debit is enabled for SI, and credit cards when credit is
                // enabled for SI, are added. Any other card keeps a null optionDetail and is not
                // added.
                if (!siMode) {
                    optionList.add(savedCardOption)
                    paymentMode.optionDetail = optionList
                    savedModes.add(paymentMode)
                } else if (siMode && payuResponse!!.isDebitCardAvailableFoSI && cardBinInfo.cardType == CardType.DC) {
                    optionList.add(savedCardOption)
                    paymentMode.optionDetail = optionList
                    savedModes.add(paymentMode)
                } else if (siMode && payuResponse!!.isCreditCardAvailableFoSI && cardBinInfo.cardType == CardType.CC) {
                    optionList.add(savedCardOption)
                    paymentMode.optionDetail = optionList
                    savedModes.add(paymentMode)
                }

                // The mode holds only savedCardOption, so this loop fills that option's charge and
                // tax. The GST comes from the credit or debit tax value by card type. For example,
                // a DC card with dcTaxValue "18" gets 18.0, and an unparsable tax value gives
                // null. The value is 0.0 only when no response is stored.
                val optionDetail = paymentMode.optionDetail
                if (!optionDetail.isNullOrEmpty()) {
                    for (option in optionDetail) {
                        if (option.paymentType == PaymentType.CARD) {
                            val savedOption = option as? SavedCardOption ?: continue
                            val savedCardBinInfo = savedOption.cardBinInfo
                            if (savedCardBinInfo != null) {
                                savedCardBinInfo.additionalCharge =
                                    getCardCharge(savedCardBinInfo, this.payuResponse)
                                val response = this.payuResponse
                                savedCardBinInfo.gst = if (savedCardBinInfo.cardType != null && response != null) {
                                    if (savedCardBinInfo.cardType == CardType.CC) {
                                        response.taxSpecification?.ccTaxValue?.toDoubleOrNull()
                                    } else {
                                        response.taxSpecification?.dcTaxValue?.toDoubleOrNull()
                                    }
                                } else {
                                    0.0
                                }
                            }
                            // Down when the issuing bank is among the response's down issuing banks.
                            savedCardOption.isBankDown = CheckoutUtils2.containsSupportedHandle(option.bankName ?: "")
                        }
                    }
                    // The mode shows the bank-down flag of its single option.
                    paymentMode.isBankDown = savedCardOption.isBankDown
                }
            }
        }
        paymentModes = savedModes
        return savedModes
    }

    // "CC" in any case is a credit card, and any other card mode a debit card
    private fun getCardType(cardMode: String?): CardType =
        if (cardMode.equals("CC", true)) CardType.CC else CardType.DC

    /**
     * Visa and Mastercard credit cards take the charge of the generic CC entry, and every other
     * card the charge of its scheme in the credit or debit list. A card without type or scheme
     * gets 0.0.
     */
    private fun getCardCharge(cardBinInfo: CardBinInfo, payuResponse: PayuResponse?): Double {
        val cardType = cardBinInfo.cardType ?: return 0.0
        val cardScheme = cardBinInfo.cardScheme ?: return 0.0
        // For example, a CC VISA card takes the "CC" entry's charge from the credit card list,
        // while a DC VISA card takes the "VISA" entry's charge from the debit card list.
        return if (cardType == CardType.CC && (cardScheme == CardScheme.VISA || cardScheme == CardScheme.MAST)) {
            CheckoutUtils2.getAdditionalCharge(CardType.CC.name, payuResponse?.creditCard)
        } else {
            CheckoutUtils2.getAdditionalCharge(
                cardScheme.name,
                if (cardType == CardType.CC) payuResponse?.creditCard else payuResponse?.debitCard
            )
        }
    }

    // -------------------------------------------------------------------------
    // Quick options (global vault saved and recommended options)
    // -------------------------------------------------------------------------

    /**
     * Builds the quick options of a quick pay response, keeps them as paymentModes and hands them
     * to the listener. The closed loop wallet and Sodexo modes come first, then one global vault
     * mode per saved option in the response's order. A mode is kept only when it ends up with
     * options, so saved options of unknown types, and BNPL and wallet ones in SI mode, are
     * dropped. The recommended options go in their own list, which stays null when the response
     * recommends nothing.
     */
    @JvmStatic
    fun dispatchQuickOptions(
        context: Context,
        savedOptions: List<QuickPaySavedOption>?,
        recommendedOptions: List<RecommendedOption>?,
        listener: (QuickOptionsModel?) -> Unit?
    ) {
        val quickOptions = arrayListOf<PaymentMode>()
        // The closed loop wallet and SODEXO modes are placed before any global vault mode.
        PaymentChargeApplier.addWalletAndSodexoModes(quickOptions)

        savedOptions?.forEach { savedOption ->
            val paymentMode = PaymentMode()
            // A null paymentType leaves the mode's type null, which falls to the else branch, so
            // the option is dropped by the empty-options check below.
            paymentMode.type = savedOption.paymentType?.let { CheckoutUtils2.toPaymentType(it) }
            paymentMode.optionDetail = when (paymentMode.type) {
                PaymentType.CARD -> ArrayList<PaymentOption>(SavedCardConverter.toSavedCardOptions(savedOption))
                // NB options depend on paymentTypeOptions[NB], so a saved bank is offered only if
                // buildPaymentModes has already listed it.
                PaymentType.NB -> buildSavedNetBankingOptions(savedOption)
                PaymentType.BNPL -> if (siMode) null else QuickPayBnplConverter.buildBnplOptions(savedOption)
                PaymentType.WALLET -> if (siMode) null else WalletOptionConverter.convert(context, savedOption)
                PaymentType.UPI -> ArrayList<PaymentOption>(UpiOptionConverter.toUpiOptions(context, savedOption))
                else -> null
            }
            paymentMode.isGlobalVaultPaymentMode = true
            if (!paymentMode.optionDetail.isNullOrEmpty()) {
                quickOptions.add(paymentMode)
            }
        }

        // null when the response recommends nothing. Entries for which buildRecommendedMode
        // returns null are dropped, so a non-empty input can still give an empty list.
        val recommendedModes = recommendedOptions?.takeIf { it.isNotEmpty() }
            ?.mapNotNullTo(arrayListOf<PaymentMode>()) { buildRecommendedMode(it) }

        // The balance callbacks of the closed loop wallet and Sodexo update this list in place.
        paymentModes = quickOptions
        val quickOptionsModel = QuickOptionsModel().apply {
            quickOptionsList = quickOptions
            recommendedOptionsList = recommendedModes
        }
        // latestResponse and pendingListener are overwritten on each call, so only the last quick
        // options wait for the checkout details.
        val apiResponse = PayUApiResponse(listener, false, quickOptionsModel)
        ResponseCallbackHolder.latestResponse = apiResponse
        ResponseCallbackHolder.pendingListener = apiResponse.listener
        // As with the quick pay error result, the quick options reach their listener together
        // with the payment modes, so only once listResponse is set. Until then they wait in
        // latestResponse, and the checkout details response delivers them.
        if (ResponseCallbackHolder.listResponse != null) {
            ResponseCallbackHolder.notifyResponseListeners(apiResponse)
        }
    }

    // A saved net banking option is offered only for a bank the checkout lists under its code
    private fun buildSavedNetBankingOptions(savedOption: QuickPaySavedOption): ArrayList<PaymentOption> {
        val netBankingOptions = arrayListOf<PaymentOption>()
        // Outside this branch the list is empty, for example before addNetBankingMode runs or when
        // its enforced codes filtered the bank out, and dispatchQuickOptions then drops the mode.
        if (paymentTypeOptions[PaymentType.NB]?.get(savedOption.ibiboCode) is PaymentOption) {
            val netBankingOption = PaymentOption()
            netBankingOption.bankName = savedOption.pgTitle
            netBankingOption.otherParams = CheckoutUtils2.buildPgBankMap("nb", savedOption.ibiboCode)
            netBankingOption.bankCode = savedOption.ibiboCode
            // The saved option is marked down whenever the response says its gateway is not up.
            netBankingOption.isBankDown = !savedOption.isPgUP
            netBankingOption.paymentType = PaymentType.NB
            netBankingOption.subText = savedOption.pgDetails
            netBankingOption.phoneNumber = savedOption.phoneNumber
            // Charges are applied after all fields are set, with the NB rules of
            // PaymentChargeApplier.
            PaymentChargeApplier.applyChargesByType(netBankingOption, PaymentType.NB)
            netBankingOptions.add(netBankingOption)
        }
        return netBankingOptions
    }

    /**
     * A recommended option becomes a global vault mode holding the option listed in
     * paymentTypeOptions under its type and ibiboCode, named by its title and described by its
     * message, where the texts "NA" and "null" count as absent. Gives null when no such option with
     * a bank code is listed. A BNPL option is copied, so the eligibility set here leaves the listed
     * option unchanged.
     */
    private fun buildRecommendedMode(recommendedOption: RecommendedOption): PaymentMode? {
        val paymentType = recommendedOption.paymode?.let { CheckoutUtils2.toPaymentType(it) } ?: return null
        val listedOption =
            paymentTypeOptions[paymentType]?.get(recommendedOption.ibiboCode) as? PaymentOption ?: return null
        // The "bankCode" entry comes from the otherParams that fillOptionWithDefaults or
        // buildL1Mode wrote when the option was listed.
        val bankCode = CheckoutUtils2.getMapValue(
            "bankCode",
            listedOption.otherParams as? HashMap<String, Any?>
        ) as? String
        if (bankCode.isNullOrEmpty()) return null
        val option = if (listedOption is BnplOption) {
            (listedOption.clone() as BnplOption).also { it.eligible = recommendedOption.eligibilityCheck }
        } else {
            listedOption
        }
        return PaymentMode().also { paymentMode ->
            paymentMode.type = paymentType
            val title = recommendedOption.title
            if (!(title == null || title == "NA" || title == "null")) paymentMode.name = title
            val message = recommendedOption.msg
            if (!(message == null || message == "NA" || message == "null")) paymentMode.l1OptionSubText = message
            paymentMode.optionDetail = arrayListOf(option)
            paymentMode.isGlobalVaultPaymentMode = true
        }
    }

    // -------------------------------------------------------------------------
    // Card
    // -------------------------------------------------------------------------

    fun addCardMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        // In SI mode the card mode needs the standing instruction list and at least one card type
        // enabled for SI. Outside SI mode it needs credit or debit cards available.
        if (siMode && (payuResponse.standingInstructions == null || (!payuResponse.isCreditCardAvailableFoSI && !payuResponse.isDebitCardAvailableFoSI))) return
        if (!siMode && !payuResponse.isCreditCardAvailable && !payuResponse.isDebitCardAvailable) return

        val paymentAmount: Double? = paymentParams?.amount?.toDoubleOrNull()
        // Only SI mode rejects amounts below 1 here, and an amount that does not parse does not
        // stop the mode.
        if (paymentAmount != null && siMode && paymentAmount < 1) return

        val paymentMode = PaymentMode()
        paymentMode.type = PaymentType.CARD

        // The label is computed before optionDetail is set, so getPaymentModeLabel sees a card
        // mode with no options yet.
        paymentMode.l1OptionSubText =
            CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)

        // The name follows the non-SI availability flags, in SI mode as well. With neither card
        // type available the name stays as it was, which is unset on a new mode.
        paymentMode.name =
            if (paymentMode.type == PaymentType.CARD) {
                when {
                    payuResponse.isDebitCardAvailable && payuResponse.isCreditCardAvailable -> context?.getString(
                        R.string.payu_cards_pay_using_credit_debit_text
                    )
                    payuResponse.isDebitCardAvailable -> context?.getString(R.string.payu_cards_pay_using_debit_text)
                    payuResponse.isCreditCardAvailable -> context?.getString(R.string.payu_cards_pay_using_credit_text)
                    else -> paymentMode.name
                }
            } else {
                paymentMode.name
            }
        val optionList = arrayListOf<PaymentOption>()
        val cardMap = hashMapOf<String, Any>()
        // In SI mode the same standing instruction list feeds both card types. With credit and
        // debit both enabled, each entry therefore appears twice, once per type. cardMap stays
        // empty, so paymentTypeOptions[CARD] becomes an empty map.
        if (siMode) {
            if (payuResponse.isCreditCardAvailableFoSI) {
                payuResponse.standingInstructions.forEach { paymentDetails ->
                    val option = buildCardOption(paymentDetails, CardType.CC, CardType.CC.name)
                    optionList.add(option)
                }
            }
            if (payuResponse.isDebitCardAvailableFoSI) {
                payuResponse.standingInstructions.forEach { paymentDetails ->
                    val option = buildCardOption(paymentDetails, CardType.DC, CardType.DC.name)
                    optionList.add(option)
                }
            }
        } else {
            // Options are keyed by bank code. A code present in both lists maps to the debit
            // option, because the debit loop writes later.
            if (payuResponse.isCreditCardAvailable) {
                payuResponse.creditCard.forEach { paymentDetails ->
                    val card = buildCardOption(paymentDetails, CardType.CC, CardType.CC.name)
                    optionList.add(card)
                    cardMap[paymentDetails.bankCode] = card
                }
            }
            if (payuResponse.isDebitCardAvailable) {
                payuResponse.debitCard.forEach { paymentDetails ->
                    val card = buildCardOption(paymentDetails, CardType.DC, CardType.CC.name)
                    optionList.add(card)
                    cardMap[paymentDetails.bankCode] = card
                }
            }
        }
        paymentTypeOptions[PaymentType.CARD] = cardMap
        paymentMode.optionDetail = optionList
        paymentModes.add(paymentMode)
    }

    fun buildCardOption(
        paymentDetails: PaymentDetails,
        cardType: CardType,
        pgCode: String
    ): CardOption {
        // Only the name, codes, image and category are filled. isBankDown stays false, the charge
        // and GST keep their 0.0 defaults, and cardBinInfo carries only the card type.
        return CardOption()
            .also { it.paymentType = PaymentType.CARD }
            .fillOptionWithDefaults<CardOption>(
                paymentDetails.bankName,
                paymentDetails.bankCode,
                pgCode,
                paymentDetails.imageURL,
                paymentDetails.category,
                paymentDetails.imageUpdatedOn
            )
            .also {
                it.cardBinInfo = CardBinInfo().apply { this.cardType = cardType }
            }
    }

    // -------------------------------------------------------------------------
    // UPI
    // -------------------------------------------------------------------------

    fun addUpiMode(
        payuResponse: PayuResponse,
        context: Context?,
        paymentModes: ArrayList<PaymentMode>
    ) {
        // In SI mode the mode needs UPI collect or UPI intent enabled for SI. An amount below 1
        // drops the mode, but an amount that does not parse does not. The collect option carries
        // the SI handles of the response instead of the local handle list.
        if (siMode && (payuResponse.isUPIAvailableFoSI || payuResponse.isUPIIntentAvailableForSI)) {
            val paymentAmount = paymentParams?.amount?.toDoubleOrNull()
            if (paymentAmount != null && paymentAmount < 1) return
            val paymentMode = PaymentMode().apply { name = "upi".uppercase(Locale.getDefault()) }
            paymentMode.type = PaymentType.UPI
            val optionList = arrayListOf<PaymentOption>()
            if (payuResponse.isUPIAvailableFoSI) {
                optionList.add(buildUpiOption().also { it.upiHandles = payuResponse.upiSISupportedHandles })
            }

            val pkgList: ArrayList<PaymentOption>? = context?.let {
                val list = arrayListOf<PaymentOption>()
                val mainIntent = Intent().apply { data = Uri.parse("upi://pay?") }
                val pkgs = it.packageManager.queryIntentActivities(mainIntent, PackageManager.MATCH_DEFAULT_ONLY)
                for (info in pkgs) {
                    try {
                        val packageInfo = it.packageManager
                            .getPackageInfo(info.activityInfo.packageName, 0)
                        it.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                        val name =
                            it.packageManager.getApplicationLabel(packageInfo.applicationInfo!!).toString()
                        val paymentOption = UPIOption()
                        paymentOption.bankName = name
                        paymentOption.packageName = packageInfo.packageName
                        list.add(paymentOption)
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
                list
            }

            val priorityList = UpiBankUtils.getBankNames()
            if (payuResponse.isUPIIntentAvailableForSI && pkgList != null && pkgList.size > 0) {
                val paymentOption = buildGenericIntentOption(
                    imageURL = payuResponse.upi?.imageURL,
                    isBankDown = false,
                    additionalCharge = 0.0,
                    gst = 0.0
                )
                val intents: ArrayList<PaymentOption> = ArrayList()
                val pkgMap = HashMap<String, PaymentOption>()
                for (option in pkgList) {
                    pkgMap[option.bankName.lowercase()] = option
                }
                // Only installed apps whose label matches, ignoring case, a name in
                // UpiBankUtils.getBankNames() are offered, in that list's order. Apps with the
                // same lowercased label collapse to the last one found.
                for (priorityApp in priorityList) {
                    if (pkgMap.containsKey(priorityApp.lowercase())) {
                        val upiApp: UPIOption = pkgMap[priorityApp.lowercase()] as UPIOption
                        upiApp.paymentType = (PaymentType.UPI_INTENT)
                        intents.add(
                            buildGenericIntentOption(
                                upiApp,
                                pkgMap[priorityApp.lowercase()]!!.bankName
                            )
                        )
                    }
                }
                paymentOption.optionList = intents
                optionList.add(paymentOption)
            }
            paymentMode.optionDetail = optionList
            // The mode is shown as down, with the no-apps text, only when collect is not enabled
            // for SI, intent is enabled and no UPI app was found. context must be non-null in that
            // case.
            if (!payuResponse.isUPIAvailableFoSI && payuResponse.isUPIIntentAvailableForSI && (pkgList == null || pkgList.isEmpty())) {
                paymentMode.isPaymentModeDown = true
                paymentMode.l1OptionSubText = context!!.getString(R.string.payu_no_upi_apps_installed)
            } else {
                paymentMode.l1OptionSubText = CheckoutUtils2
                    .getPaymentModeLabel(context, paymentMode, payuResponse)
            }
            paymentModes.add(paymentMode)
        } else if (!siMode && (payuResponse.isUpiAvailable || payuResponse.isGenericIntentAvailable)) {
            val paymentMode = PaymentMode().apply { name = "upi".uppercase() }
            paymentMode.type = (PaymentType.UPI)
            val optionList = arrayListOf<PaymentOption>()

            // The TEZOMNI option comes first in the non-SI list, with its own bank-down flag and
            // charge from the response.
            if (payuResponse.isGoogleTezOmniAvailable) {
                optionList.add(buildUpiOption(
                    bankCode = "TEZOMNI",
                    isBankDown = payuResponse.googleTezOmni.isBankDown,
                    additionalCharge = payuResponse.googleTezOmni.additionalCharge.toDoubleOrNull()
                ))
            }

            // The collect option is listed under the key "UPI", so buildRecommendedMode finds it
            // only for a recommendation whose ibiboCode is "UPI". Its otherParams "bankCode" is
            // "upi".
            if (payuResponse.isUpiAvailable) {
                val upiOption = buildUpiOption()
                upiOption.upiHandles = UpiBankUtils.getUpiHandles()
                optionList.add(upiOption)
                val upiOptionMap = hashMapOf<String, Any>()
                upiOptionMap["upi".uppercase()] = upiOption
                paymentTypeOptions[PaymentType.UPI] = upiOptionMap
            }

            // Apps are looked up only when generic intent is enabled. Otherwise pkgList is null
            // and no intent group is built.
            val pkgList: ArrayList<PaymentOption>? =
                if (payuResponse.isGenericIntentAvailable) {
                    context?.let {
                        val list = arrayListOf<PaymentOption>()
                        val mainIntent = Intent().apply { data = Uri.parse("upi://pay?") }
                        val pkgs = it.packageManager.queryIntentActivities(
                            mainIntent,
                            PackageManager.MATCH_DEFAULT_ONLY
                        )
                        for (info in pkgs) {
                            try {
                                val packageInfo = it.packageManager
                                    .getPackageInfo(info.activityInfo.packageName, 0)
                                it.packageManager.getApplicationIcon(packageInfo.applicationInfo!!)
                                val name =
                                    it.packageManager.getApplicationLabel(packageInfo.applicationInfo!!).toString()
                                val paymentOption = UPIOption()
                                paymentOption.bankName = name
                                paymentOption.packageName = packageInfo.packageName
                                list.add(paymentOption)
                            } catch (e: PackageManager.NameNotFoundException) {
                                e.printStackTrace()
                            }
                        }
                        list
                    }
                } else null

            // Unlike the SI branch, every installed UPI app is offered, sorted by label ignoring
            // case. Each app option takes the generic intent defaults, so its image URL is built
            // from the genericIntent image base and "INTENT", for example "base" gives
            // "baseINTENT.svg".
            if (payuResponse.isGenericIntentAvailable && pkgList != null && pkgList.size > 0) {
                val paymentOption = buildGenericIntentOption(
                    imageURL = payuResponse.upi?.imageURL,
                    isBankDown = false,
                    additionalCharge = 0.0,
                    gst = 0.0
                )
                val intents: ArrayList<PaymentOption> = ArrayList()
                for (option in pkgList) {
                    (option as UPIOption).paymentType = PaymentType.UPI_INTENT
                    intents.add(buildGenericIntentOption(option, optionName = option.bankName, isBankDown = false))
                }
                intents.sortWith { p0: PaymentOption, p1: PaymentOption ->
                    compareByBankName(p0, p1)
                }
                paymentOption.optionList = intents
                optionList.add(paymentOption)
            }
            paymentMode.optionDetail = optionList
            // Same down rule as in SI mode: collect unavailable, intent available and no installed
            // app.
            if (!payuResponse.isUpiAvailable && payuResponse.isGenericIntentAvailable && (pkgList == null || pkgList.isEmpty())) {
                paymentMode.isPaymentModeDown = true
                paymentMode.l1OptionSubText =
                    context!!.getString(R.string.payu_no_upi_apps_installed)
            } else {
                paymentMode.l1OptionSubText =
                    CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
            }
            paymentModes.add(paymentMode)
        }
    }

    /**
     * The defaults are read from the stored payuResponse at call time, so a call before
     * buildPaymentModes leaves the image, charge and tax null. bankCode and pgCode are "upi"
     * unless given.
     */
    private fun buildUpiOption(
        option: UPIOption = UPIOption().also { it.paymentType = PaymentType.UPI },
        bankName: String = "upi",
        bankCode: String = "upi",
        pgCode: String = "upi",
        imageURL: String? = payuResponse?.upi?.imageURL,
        category: String? = payuResponse?.upi?.category,
        imageUpdatedOn: Long? = payuResponse?.upi?.imageUpdatedOn,
        isBankDown: Boolean = payuResponse?.upi?.isBankDown == true,
        additionalCharge: Double? = payuResponse?.upi?.additionalCharge?.toDoubleOrNull(),
        gst: Double? = payuResponse?.getTaxSpecification()?.upiTaxValue?.toDoubleOrNull()
    ): UPIOption {
        return option.fillOptionWithDefaults(
            bankName, bankCode, pgCode, imageURL, category, imageUpdatedOn, isBankDown, additionalCharge, gst
        )
    }


    /**
     * The defaults use bank code "INTENT" and read genericIntent from the stored response at call
     * time. The isBankDown default requires genericIntent to be non-null.
     */
    private fun buildGenericIntentOption(
        option: UPIOption = UPIOption().also { it.paymentType = PaymentType.UPI_INTENT },
        optionName: String = "upi",
        bankCode: String = "INTENT",
        pgCode: String = "upi",
        imageURL: String? = payuResponse?.genericIntent?.imageURL,
        category: String? = payuResponse?.genericIntent?.category,
        imageUpdatedOn: Long? = payuResponse?.genericIntent?.imageUpdatedOn,
        isBankDown: Boolean = payuResponse?.genericIntent!!.isBankDown,
        additionalCharge: Double? = payuResponse?.genericIntent?.additionalCharge?.toDoubleOrNull(),
        gst: Double? = payuResponse?.getTaxSpecification()?.upiTaxValue?.toDoubleOrNull()
    ): UPIOption {
        return option.fillOptionWithDefaults(
            optionName, bankCode, pgCode, imageURL, category, imageUpdatedOn, isBankDown, additionalCharge, gst
        )
    }


    /**
     * Case-insensitive, so "bhim" and "BHIM" compare equal.
     */
    private fun compareByBankName(option1: PaymentOption, option2: PaymentOption): Int {
        return option1.bankName.compareTo(option2.bankName, true)
    }

    /**
     * Higher priority sorts first, and equal priorities fall back to a case-sensitive name order.
     * For example, priorities 6, 0, 3 sort as 6, 3, 0.
     */
    private fun compareByPriority(option1: PaymentOption, option2: PaymentOption): Int {
        return if (option1.priority == option2.priority) {
            option1.bankName.compareTo(option2.bankName)
        } else if (option1.priority > option2.priority) {
            -1
        } else {
            1
        }
    }

    /**
     * Returns a new sorted list and leaves the receiver in its order.
     */
    fun ArrayList<PaymentOption>.sortByPriority(): List<PaymentOption> {
        return sortedWith { p0: PaymentOption, p1: PaymentOption ->
            compareByPriority(p0, p1)
        }
    }

    // -------------------------------------------------------------------------
    // Net Banking
    // -------------------------------------------------------------------------

    fun addNetBankingMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        // SI mode needs NB enabled for SI and takes its banks from siBankList. Outside SI mode it
        // needs net banking and takes its banks from netBanks.
        if (siMode && !payuResponse.isNBAvailableFoSI) return
        if (!siMode && !payuResponse.isNetBanksAvailable) return

        val paymentMode =
            PaymentMode().apply { name = context?.getString(R.string.cp_netbanking).toString() }
        paymentMode.type = PaymentType.NB
        val nbList = if (siMode) payuResponse.siBankList else payuResponse.netBanks

        // Apply ibiboCode filter
        val filteredNBList = nbList.filterByIbiboCode(PaymentType.NB)
        val optionList: ArrayList<PaymentOption> = ArrayList()

        val bankMap = HashMap<String, Any>()
        if (filteredNBList.isNotEmpty()) {
            // Bank codes listed here get fixed priorities from 1 to 6 and every other code gets 0.
            // After sortByPriority the listed banks come first, highest number first.
            filteredNBList.forEach { paymentDetails ->
                val bankPriority = when (paymentDetails.bankCode) {
                    "AXIB" -> 3
                    "PUNBENCC" -> 2
                    "HDFB" -> 5
                    "ICIB" -> 4
                    "SBIB" -> 6
                    "KKBKENCC" -> 1
                    "HDFCENCC" -> 5
                    "SBINENCC" -> 6
                    "ICICENCC" -> 4
                    "PNBB" -> 2
                    "UTIBENCC" -> 3
                    "162B" -> 1
                    else -> 0
                }

                // The GST comes from the eNACH tax value in SI mode and from the NB tax value
                // otherwise. The charge and bank-down flag are taken from the bank's own entry.
                val nb = PaymentOption().apply { paymentType = PaymentType.NB }.fillOptionWithDefaults<PaymentOption>(
                    paymentDetails.bankName,
                    paymentDetails.bankCode,
                    "NB",
                    paymentDetails.imageURL,
                    paymentDetails.category,
                    paymentDetails.imageUpdatedOn,
                    paymentDetails.isBankDown,
                    paymentDetails.additionalCharge?.toDoubleOrNull(),
                    if (siMode) payuResponse.getTaxSpecification()?.enachTaxValue?.toDoubleOrNull() else payuResponse.getTaxSpecification()?.nbTaxValue?.toDoubleOrNull(),
                    priority = bankPriority
                )
                bankMap[paymentDetails.bankCode] = nb
                nb.verificationModeList = paymentDetails.verificationModeList
                optionList.add(nb)
            }
            // The map is replaced only when the filtered list is non-empty, so an empty list
            // leaves the earlier NB entries for the quick and recommended options.
            paymentTypeOptions[PaymentType.NB] = bankMap
        }
        val sortedOptionList = optionList.sortByPriority()
        paymentMode.optionDetail = ArrayList(sortedOptionList)
        paymentMode.l1OptionSubText =
            CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
        // The label is still computed, but a mode without banks is not added.
        if (paymentMode.optionDetail?.isNotEmpty() == true) {
            paymentModes.add(paymentMode)
        }
    }

    // -------------------------------------------------------------------------
    // Wallets
    // -------------------------------------------------------------------------

    fun addWalletMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isCashCardAvailable) {
            val paymentMode = PaymentMode()
            paymentMode.name = "Wallets"
            paymentMode.type = PaymentType.WALLET
            val optionList: ArrayList<PaymentOption> = ArrayList()
            val pgCodeList: ArrayList<String> = ArrayList()
            // Entries with these pg codes never become options in the wallet list.
            pgCodeList.add("PPINTENT")
            pgCodeList.add("PPINAPP")
            pgCodeList.add("PPSDKLES")

            // Apply ibiboCode filter
            val filteredCashCardList = payuResponse.cashCard.filterByIbiboCode(PaymentType.WALLET)
            val bankMap = HashMap<String, Any>()

            filteredCashCardList.forEach { paymentDetails ->
                if (pgCodeList.contains(paymentDetails.bankCode)) return@forEach
                // Below Android N the PHONEPE entry is skipped.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && paymentDetails.bankCode ==
                    "PHONEPE"
                ) return@forEach
                val wallet = WalletOption()
                wallet.paymentType = PaymentType.WALLET

                // The bank-down flag and charge are looked up by bank code in the whole cash card
                // list, not in the filtered one. The GST is the cash tax value.
                val card =
                    wallet.fillOptionWithDefaults<WalletOption>(
                        paymentDetails.bankName,
                        paymentDetails.bankCode,
                        "CASH",
                        paymentDetails.imageURL,
                        paymentDetails.category,
                        paymentDetails.imageUpdatedOn,
                        CheckoutUtils2.isBankDown(
                            paymentDetails.bankCode,
                            payuResponse.cashCard
                        ),
                        CheckoutUtils2.getAdditionalCharge(
                            paymentDetails.bankCode,
                            payuResponse.cashCard
                        ),
                        payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()
                    )
                bankMap[paymentDetails.bankCode] = card
                optionList.add(card)
            }
            paymentTypeOptions[PaymentType.WALLET] = bankMap
            paymentMode.optionDetail = optionList
            paymentMode.l1OptionSubText =
                CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
            // The mode is added whenever the filtered list has entries, including when every entry
            // was excluded above and optionList is empty.
            if (filteredCashCardList.isNotEmpty()) {
                paymentModes.add(paymentMode)
            }
        }
    }

    // -------------------------------------------------------------------------
    // BNPL
    // -------------------------------------------------------------------------

    fun addBnplMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isBnplAvailable) {
            val paymentMode = PaymentMode()
            paymentMode.name = "Buy Now Pay Later"
            paymentMode.type = PaymentType.BNPL
            val optionList: ArrayList<PaymentOption> = ArrayList()
            val bnplList = payuResponse.bnpl
            val bankMap = HashMap<String, Any>()
            bnplList.forEach { bnpl ->
                val card = BnplOption().also { it.paymentType = PaymentType.BNPL }
                    .fillOptionWithDefaults<BnplOption>(
                        bnpl.bankName,
                        bnpl.bankCode,
                        "BNPL",
                        bnpl.imageURL,
                        bnpl.category,
                        bnpl.imageUpdatedOn,
                        false,
                        bnpl.additionalCharge.toDoubleOrNull(),
                        payuResponse.getTaxSpecification()?.bnplTaxValue?.toDoubleOrNull()
                        )

                // The amount check runs only when the charge parses, and it adds that charge to
                // the payment amount. For example, amount 500, charge "10" and minimum "1000" give
                // 510 < 1000, so the option is marked down with the minimum error as subText.
                val error = bnpl.additionalCharge.toDoubleOrNull()?.let { additionalCharge ->
                    getEmiAmountErrorForAmount(
                        context,
                        bnpl.minAmount.toDoubleOrNull(),
                        bnpl.maxAmount.toDoubleOrNull(),
                        additionalCharge
                    )
                }
                if (!error.isNullOrEmpty()) {
                    card.subText = error
                    card.isBankDown = true
                }
                // Eligibility is copied from the BNPL entry's status, whatever the amount check
                // gave.
                card.eligible = bnpl.status
                bankMap[bnpl.bankCode] = card
                optionList.add(card)
            }
            paymentTypeOptions[PaymentType.BNPL] = bankMap
            bnplOptions = optionList
            paymentMode.optionDetail = optionList
            paymentMode.l1OptionSubText =
                CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
            if (bnplList.isNotEmpty()) {
                paymentModes.add(paymentMode)
            }
        }
    }

    // -------------------------------------------------------------------------
    // EMI
    // -------------------------------------------------------------------------

    fun addEmiMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        // Up to three group options are built: CC, DC and cardless, in that order. All three use
        // the EMI tax value as GST. A type whose banks all drop out adds no group.
        if (payuResponse.isCCEmiAvailable || payuResponse.isDCEmiAvailable || payuResponse.isCardLessEmiAvailable) {
            val paymentMode =
                PaymentMode().apply { name = PaymentType.EMI.name }
                    .apply { type = PaymentType.EMI }
            val optionList: ArrayList<PaymentOption> = ArrayList()
            if (payuResponse.isCCEmiAvailable) {
                addEmiOptions(context, payuResponse.ccemi, EmiType.CC, payuResponse.getTaxSpecification()?.emiTaxValue?.toDoubleOrNull(),
                    optionList
                )
            }
            if (payuResponse.isDCEmiAvailable) {
                addEmiOptions(
                    context,
                    payuResponse.dcemi,
                    EmiType.DC,
                    payuResponse.getTaxSpecification()?.emiTaxValue?.toDoubleOrNull(),
                    optionList
                )
            }
            if (payuResponse.isCardLessEmiAvailable) {
                addEmiOptions(context,
                    payuResponse.cardlessemi, EmiType.CARD_LESS,
                    payuResponse.getTaxSpecification()?.emiTaxValue?.toDoubleOrNull(),
                    optionList
                )
            }
            emiOptions = optionList
            paymentMode.optionDetail = optionList
            paymentMode.l1OptionSubText =
                CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
            // Added only when at least one group survived.
            if (paymentMode.optionDetail?.isNotEmpty() == true) {
                paymentModes.add(paymentMode)
            }
        }
    }

    // -------------------------------------------------------------------------
    // NEFT / RTGS
    // -------------------------------------------------------------------------

    fun addNeftRtgsMode(
        context: Context?,
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>
    ) {
        if (payuResponse.isNEFTRTGSAvailable) {
            val paymentMode = PaymentMode()
            paymentMode.name = "NEFT/RTGS"
            paymentMode.type = PaymentType.NEFTRTGS
            val optionList: ArrayList<PaymentOption> = ArrayList()
            val filteredNeftRtgsList = payuResponse.neftRtgs.filterByIbiboCode(PaymentType.NEFTRTGS)
            filteredNeftRtgsList.forEach { paymentDetails ->
                val neftRtgs = PaymentOption().apply { paymentType = PaymentType.NEFTRTGS }
                    .fillOptionWithDefaults<PaymentOption>(
                        paymentDetails.bankName,
                        paymentDetails.bankCode,
                        "NEFTRTGS",
                        paymentDetails.imageURL,
                        paymentDetails.category,
                        paymentDetails.imageUpdatedOn,
                        false,
                        paymentDetails.additionalCharge.toDoubleOrNull(),
                        payuResponse.getTaxSpecification()?.neftRtgsTaxValue?.toDoubleOrNull()
                        )

                optionList.add(neftRtgs)
            }
            paymentMode.optionDetail = optionList
            paymentMode.l1OptionSubText =
                CheckoutUtils2.getPaymentModeLabel(context, paymentMode, payuResponse)
            if (paymentMode.optionDetail?.isNotEmpty() == true) {
                paymentModes.add(paymentMode)
            }
        }
    }

    fun addEmiOptions(
        context: Context?,
        emiList: ArrayList<Emi>,
        emiType: EmiType,
        gst: Double?,
        optionList: ArrayList<PaymentOption>
    ) {
        // ccOption is the group for this EMI type. Its optionList holds one option per bank, and
        // each bank option's optionList holds its tenures.
        val ccEmiOptionList: ArrayList<PaymentOption> = ArrayList()
        val ccOption = EMIOption()
        when (emiType) {
            EmiType.CC -> {
                ccOption.bankShortName = "cc"
                ccOption.bankName = "Credit Card"
            }
            EmiType.DC -> {
                ccOption.bankShortName = "dc"
                ccOption.bankName = "Debit Card"
            }
            EmiType.CARD_LESS -> {
                ccOption.bankShortName = "other"
                ccOption.bankName = "Cardless EMI"
            }
        }

        ccOption.emiType = emiType
        ccOption.paymentType = PaymentType.EMI

        // Banks without a title are skipped.
        emiList.forEach { emi ->
            if (emi.bankTitle.isEmpty()) return@forEach
            val option = EMIOption()
            when (emiType) {
                EmiType.CC -> {
                    // A few short titles map to fixed short names and every other title is
                    // uppercased. For example, "Indusind" becomes "INDUS" and "Sbi" becomes "SBI".
                    // The short name then picks the priority below.
                    option.bankShortName = when (emi.shortTitle) {
                        "AU Bank" -> "AUSF"
                        "Indusind" -> "INDUS"
                        "One Card" -> "ONEC"
                        else -> emi.shortTitle.uppercase(Locale.getDefault())
                    }
                }
                EmiType.DC -> {
                    option.bankShortName = when (emi.shortTitle) {
                        "Axis" -> "AXISD"
                        "Hdfc" -> "HDFCD"
                        "Icici" -> "ICICID"
                        "Kotak" -> "KOTAKD"
                        "Federal" -> "FEDED"
                        "Bob" -> "BOBD"
                        else -> emi.shortTitle.uppercase(Locale.getDefault())
                    }
                }
                EmiType.CARD_LESS -> {
                    option.bankShortName =
                        if (emi.shortTitle == "Bajaj Finserv") "BAJFIN" else emi.shortTitle.uppercase(Locale.getDefault())
                }
            }

            option.paymentType = PaymentType.EMI
            val emiBankOption =
                option.fillOptionWithDefaults<EMIOption>(
                    emi.bankTitle,
                    emi.bankCode,
                    "EMI",
                    emi.imageURL,
                    emi.category,
                    emi.imageUpdatedOn
                )
            // Short names listed here get fixed priorities and every other name gets 0.
            // sortByPriority puts the highest number first.
            emiBankOption.priority = when (emiBankOption.bankShortName) {
                "HDFC" -> 4
                "HDFCD" -> 4
                "ICICI" -> 2
                "ICICID" -> 2
                "AXIS" -> 3
                "AXISD" -> 3
                "SBI" -> 5
                "KOTAK" -> 1
                "KOTAKD" -> 1
                else -> 0
            }

            emiBankOption.emiType = emiType
            emiBankOption.gst = gst
            emiBankOption.bankOption = true

            val minAmount = emi.minAmount.toDoubleOrNull()
            val maxAmount = emi.maxAmount.toDoubleOrNull()

            // A non-empty error marks the bank down and shows the error. Banks that are down are
            // still listed.
            val error =
                getEmiAmountError(context, minAmount, maxAmount, emi.payUEmiTenuresList)
            if (!error.isNullOrEmpty()) {
                emiBankOption.isBankDown = true
                emiBankOption.subText = error
            }
            val eligibleOption = emiBankOption
            // For cardless EMI the group's short name is overwritten for each bank: "other" after
            // a BAJFIN bank, "cardless" otherwise. Each bank's tenures record the value current at
            // its turn as subType, and the group keeps the value from the last titled bank.
            if (emiType == EmiType.CARD_LESS) {
                ccOption.bankShortName = if (emi.bankName == "BAJFIN") "other" else "cardless"
            }

            val tenureInfo = addTenureInfo(emi.payUEmiTenuresList, emi.bankName, ccOption.bankShortName, eligibleOption)
            val tenureOptionList = tenureInfo.first
            eligibleOption.lowestInterestRate = tenureInfo.second
            // applyEmiFilter decides which tenures the bank keeps. A bank left with no tenures is
            // dropped below.
            applyEmiFilter(eligibleOption, tenureOptionList)

            if (!eligibleOption.optionList.isNullOrEmpty()) {
                ccEmiOptionList.add(eligibleOption)
            }
        }
        // The banks are sorted by priority into a new list, which becomes the group's options.
        val sortedOptionList = ccEmiOptionList.sortByPriority()
        val cloneOptionList = arrayListOf<PaymentOption>()
        cloneOptionList.addAll(sortedOptionList)
        ccOption.optionList = cloneOptionList

        if (!ccOption.optionList.isNullOrEmpty()) {
            optionList.add(ccOption)
        }
    }

    // Builds the tenure options of one EMI bank and returns them with the lowest interest rate found
    fun addTenureInfo(
        payUEmiTenures: ArrayList<PayUEmiTenures>,
        emiCode: String,
        subType: String?,
        emiOption: EMIOption
    ): Pair<ArrayList<PaymentOption>, Double> {
        val tenureList = ArrayList<PaymentOption>()
        // -1.0 means no interest rate parsed. For example, rates "12" and "10" give 10.0, and
        // rates that never parse leave -1.0.
        var lowestInterestRate = -1.0
        payUEmiTenures.forEach { emiTenure ->
            val tenureOption = EMIOption()
            tenureOption.bankShortName = emiOption.bankShortName
            tenureOption.paymentType = PaymentType.EMI
            val filledTenureOption = tenureOption
                .fillOptionWithDefaults<EMIOption>(
                    emiOption.bankName,
                    emiTenure.bankCode,
                    "EMI",
                    emiTenure.imageURL,
                    emiTenure.category,
                    emiTenure.imageUpdatedOn,
                    false,
                    emiTenure.additionalCharge.toDoubleOrNull(),
                    emiOption.gst
                )

            filledTenureOption.emiType = emiOption.emiType
            filledTenureOption.eligible = isEligibleForAmount(
                emiTenure.bankCode,
                emiTenure.status,
                emiTenure.minAmount.toDoubleOrNull()
            )
            // The amounts must parse as whole numbers. For example, "1000.00" fails toIntOrNull
            // and leaves the option's existing value.
            emiTenure.minAmount.toIntOrNull()
                ?.let { filledTenureOption.minimumTxnAmount = it }
            emiTenure.maxAmount.toIntOrNull()
                ?.let { filledTenureOption.maximumTxnAmount = it }
            emiTenure.monthlyEmi.toDoubleOrNull()
                ?.let { filledTenureOption.emiValue = it }
            emiTenure.tenure.toIntOrNull()?.let { filledTenureOption.months = it }
            // For ZESTMON the lowest rate is reset to 0.0 on each tenure, so any non-negative rate
            // parsed after it cannot lower it.
            if (emiCode == "ZESTMON") {
                lowestInterestRate = 0.0
            }
            emiTenure.interestRate.toDoubleOrNull()?.let {
                filledTenureOption.interestRate = it
                if (lowestInterestRate == -1.0 || lowestInterestRate > it) {
                    lowestInterestRate = it
                }
            }
            emiTenure.interestCharged.toDoubleOrNull()
                ?.let { filledTenureOption.interestCharged = it }
            (filledTenureOption.otherParams as? HashMap<String, Any?>)?.put("emiCode", emiCode)
            (filledTenureOption.otherParams as? HashMap<String, Any?>)?.put("subType", subType)
            tenureList.add(filledTenureOption)
        }
        // Tenures are ordered by months, shortest first.
        tenureList.sortWith(EmiMonthComparator())
        return Pair(tenureList, lowestInterestRate)
    }

    /**
     * Options that are not EMIOption count as 0 months and so sort first.
     */
    class EmiMonthComparator : Comparator<PaymentOption> {
        override fun compare(firstOption: PaymentOption, secondOption: PaymentOption): Int {
            val firstTenure = (firstOption as? EMIOption)?.months
                ?: 0
            val secondTenure = (secondOption as? EMIOption)?.months
                ?: 0
            return firstTenure.compareTo(secondTenure)
        }
    }

    /**
     * The bank's status is returned only when its code is non-empty, its minimum parses and the
     * payment amount parses. Otherwise the result is false. The minimum itself is not compared
     * with the amount.
     */
    fun isEligibleForAmount(bankCode: String, status: Boolean, minAmount: Double?): Boolean {
        if (bankCode.isNotEmpty() && minAmount != null && paymentParams?.amount?.toDoubleOrNull() != null) {
            return status
        }
        return false
    }

    fun getEmiAmountError(
        context: Context?,
        minAmount: Double?,
        maxAmount: Double?,
        payUEmiTenuresList: ArrayList<PayUEmiTenures>
    ): String? {
        // Returns null without a context or a parsable amount, and "" when the amount is within
        // bounds. Callers test with isNullOrEmpty.
        if (context != null && paymentParams?.amount?.toDoubleOrNull() != null) {
            var error = ""
            var addition = 0.0
            payUEmiTenuresList.forEach {
                // Taking charge of largest EMI Tenure for validation
                val charge = it.additionalCharge?.toDoubleOrNull() ?: return@forEach
                if (charge > addition) addition = charge
            }
            // The largest tenure charge is added to the amount. For example, amount 2000 with
            // charges "50" and "120" gives 2120. Against a minimum of 3000 this yields the minimum
            // error, with 3000 formatted by formatAmountWithCommas. The minimum is checked before
            // the maximum, and toInt truncates, so 2999.5 is shown as 2999.
            val amtToBePaid = paymentParams!!.amount.toDouble() + addition

            if (minAmount != null && amtToBePaid < minAmount) {
                error = context.getString(
                    R.string.payu_minimum_emi_amount_error,
                    CheckoutUtils2.formatAmountWithCommas(minAmount.toInt().toString())
                )
            } else if (maxAmount != null && amtToBePaid > maxAmount) {
                error = context.getString(
                    R.string.payu_maximum_emi_amount_error,
                    CheckoutUtils2.formatAmountWithCommas(maxAmount.toInt().toString())
                )
            }
            return error
        }

        return null
    }

    fun getEmiAmountErrorForAmount(
        context: Context?,
        minAmount: Double?,
        maxAmount: Double?,
        additionalCharge: Double
    ): String? {
        if (context != null && paymentParams?.amount?.toDoubleOrNull() != null) {
            var error = ""
            // Same rule as getEmiAmountError, but with a single fixed charge instead of the
            // largest tenure charge.
            val amtToBePaid = paymentParams!!.amount.toDouble() + additionalCharge

            if (minAmount != null && amtToBePaid < minAmount) {
                error = context.getString(
                    R.string.payu_minimum_emi_amount_error,
                    CheckoutUtils2.formatAmountWithCommas(minAmount.toInt().toString())
                )
            } else if (maxAmount != null && amtToBePaid > maxAmount) {
                error = context.getString(
                    R.string.payu_maximum_emi_amount_error,
                    CheckoutUtils2.formatAmountWithCommas(maxAmount.toInt().toString())
                )
            }
            return error
        }

        return null
    }

    // -------------------------------------------------------------------------
    // VPA validation
    // -------------------------------------------------------------------------

    fun buildVpaSuccessResponse(apiResponse: ApiResponse, jsonObject: JSONObject): ApiResponse {
        apiResponse.status = true
        // The payer name is copied unless the key is missing or its text is "null" in any case,
        // and then the success message is "".
        if (jsonObject.has("payerAccountName") && !jsonObject.getString("payerAccountName").equals("null", true)) {
            apiResponse.successMessage = jsonObject.optString("payerAccountName")
        } else {
            apiResponse.successMessage = ""
        }
        return apiResponse
    }

    /**
     * Any failure returns status false. An auto pay VPA that is not valid gives its own message,
     * and every other failure gives "Invalid VPA". For example,
     * {"status":"success","isVPAValid":1} without SI params succeeds with the payer name, if
     * present.
     */
    fun parseVpaResponse(response: String): ApiResponse {
        val apiResponse = ApiResponse()
        if (response.isNotEmpty()) {
            try {
                val jsonObject = JSONObject(response)
                // The status must be "success", ignoring case. A non-numeric isVPAValid makes
                // getInt throw, and the catch below turns that into "Invalid VPA".
                if (jsonObject.has("status") && jsonObject.getString("status").equals("success", true)) {
                    if (jsonObject.has("isVPAValid")) {
                        val siParams = paymentParams?.siParams
                        // With SI params, and both flags present with the VPA valid,
                        // isAutoPayVPAValid alone decides the result. Without isAutoPayVPAValid
                        // the plain validity check below applies, even in SI mode.
                        if (siParams != null && jsonObject.has("isAutoPayVPAValid") && jsonObject.getInt("isVPAValid") == 1) {
                            if (jsonObject.getInt("isAutoPayVPAValid") == 1) {
                                buildVpaSuccessResponse(apiResponse, jsonObject)
                                return apiResponse
                            }
                            apiResponse.status = false
                            apiResponse.errorMessage = "Auto Pay is not supported on this VPA"
                            return apiResponse
                        }
                    }
                    if (jsonObject.has("isVPAValid") && jsonObject.getInt("isVPAValid") == 1) {
                        buildVpaSuccessResponse(apiResponse, jsonObject)
                        return apiResponse
                    }
                    apiResponse.status = false
                    apiResponse.errorMessage = "Invalid VPA"
                    return apiResponse
                }
                apiResponse.status = false
                apiResponse.errorMessage = "Invalid VPA"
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

    // -------------------------------------------------------------------------
    // Verify payment
    // -------------------------------------------------------------------------

    /**
     * Turns the "transaction_details" entry of one transaction in a verify_payment answer into the
     * payuResponse JSON a payment result carries. Every field is copied, and the fields that
     * verify_payment names differently are added under the payment result's names too, for
     * example "amt" as "amount". A failed unmapped status gives status "failure", and a missing
     * status is taken from the unmapped one.
     */
    fun mapPaymentResponse(transactionDetails: JSONObject): JSONObject {
        val paymentResponse = JSONObject()
        // Every key is copied first, so the renamed keys added below sit next to their
        // verify_payment originals.
        val keys = transactionDetails.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            paymentResponse.put(key, transactionDetails.opt(key))
        }
        val resultKeys = mapOf(
            "amt" to "amount",
            "disc" to "discount",
            "card_no" to "cardnum",
            "error_code" to "error"
        )
        // A renamed key is added only when the copy does not already have it. For example, "amt"
        // becomes "amount" unless "amount" was already present.
        resultKeys.forEach { (verifyKey, resultKey) ->
            if (transactionDetails.has(verifyKey) && !paymentResponse.has(resultKey)) {
                paymentResponse.put(resultKey, transactionDetails.opt(verifyKey))
            }
        }
        val unmappedStatus = transactionDetails.optString("unmappedstatus")
        // A failed unmapped status, in any case, overrides the status. Otherwise an empty status
        // takes the unmapped value. For example, status "" with unmappedstatus "X" gives status
        // "X".
        if (unmappedStatus.equals("failed", true)) {
            paymentResponse.put("status", "failure")
        } else if (transactionDetails.optString("status").isEmpty() && unmappedStatus.isNotEmpty()) {
            paymentResponse.put("status", unmappedStatus)
        }
        return paymentResponse
    }

    // -------------------------------------------------------------------------
    // Offers
    // -------------------------------------------------------------------------

    /**
     * Builds {"sku_details": [...]} from the cart in payUPaymentParams, for offer validation, bin
     * checks and the cart details of a payment. The SKU that the user's selected SKU offer is for
     * carries that offer's key and offer_auto_apply false, and the returned flag is then false.
     * Every other SKU carries its own offer keys and offer_auto_apply equal to autoApply. As in
     * CheckoutUtils2.buildSkuCartDetails, the JSON is null, and autoApply comes back unchanged,
     * when there are no SKUs or the sum of amount per SKU times quantity differs from the amount.
     */
    @JvmStatic
    fun buildSkuPayload(payUPaymentParams: PayUPaymentParams, autoApply: Boolean): Pair<JSONObject?, Boolean> {
        val skus = payUPaymentParams.skuDetails?.skus
        if (skus.isNullOrEmpty()) return Pair(null, autoApply)
        // Only a selected offer that is marked as an SKU offer counts here.
        val selectedSkuOffer = InternalConfig.userSelectedOfferInfo?.takeIf { it.isSkuOffer }
        var isAutoApply = autoApply
        var totalSkuAmount = BigDecimal.ZERO
        val skuArray = JSONArray()
        for (sku in skus) {
            val skuObject = JSONObject()
            skuObject.put("sku_id", sku.skuId)
            skuObject.put("amount_per_sku", sku.skuAmount)
            skuObject.put("quantity", sku.quantity)
            skuObject.put("sku_name", sku.skuName)
            if (selectedSkuOffer != null && selectedSkuOffer.sku?.skuId == sku.skuId) {
                skuObject.put("offer_key", JSONArray().put(selectedSkuOffer.offerKey))
                skuObject.put("offer_auto_apply", false)
                isAutoApply = false
            } else {
                sku.offerKeys?.let { skuObject.put("offer_key", JSONArray(it)) }
                skuObject.put("offer_auto_apply", autoApply)
            }
            skuArray.put(skuObject)
            // A missing or unparsable SKU amount counts as 0. For example, "100.50" × 2 plus "49"
            // × 1 totals 250.0.
            totalSkuAmount += (sku.skuAmount?.toDoubleOrNull() ?: 0.0).toBigDecimal() * sku.quantity.toBigDecimal()
        }
        // compareTo ignores scale, so amount "250" matches the total 250.0. A missing or
        // unparsable amount never matches, and the result is then null.
        if (payUPaymentParams.amount?.toDoubleOrNull()?.toBigDecimal()?.compareTo(totalSkuAmount) != 0) return Pair(null, autoApply)
        return Pair(JSONObject().put("sku_details", skuArray), isAutoApply)
    }

    // -------------------------------------------------------------------------
    // L1 options
    // -------------------------------------------------------------------------

    fun addGooglePayMode(
        payuResponse: PayuResponse,
        context: Context?,
        paymentModes: ArrayList<PaymentMode>
    ) {
        // Nothing is added unless the response has the TEZ option.
        if (!payuResponse.isGoogleTezAvailable) return
        val gPayWrapperClass = "com.payu.gpay.GPayWrapper"
        // The Google Pay SDK flow is used only when its wrapper is on the classpath
        val isGPayWrapperAvailable = try {
            if (gPayWrapperClass.isEmpty()) {
                false
            } else {
                CheckoutUtils2::class.java.classLoader?.loadClass(gPayWrapperClass)
                true
            }
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
        val paymentMode: PaymentMode
        // With the wrapper present the option is a UPI option under bank code "TEZ". Without it,
        // generic intent and the installed app are both required, and the option becomes a
        // UPI_INTENT option for that package under bank code "INTENT". Both take their charge from
        // the googleTez entry and their GST from the UPI tax value.
        if (isGPayWrapperAvailable) {
            paymentMode = buildL1Mode(
                optionName = "Google Pay",
                option = UPIOption().also { it.paymentType = PaymentType.UPI },
                pgCode = "upi",
                bankCode = "TEZ",
                isBankDown = false,
                additionalCharge = payuResponse.googleTez.additionalCharge.toDoubleOrNull(),
                gst = payuResponse.taxSpecification?.upiTaxValue?.toDoubleOrNull()
            )
        } else {
            if (!payuResponse.isGenericIntentAvailable ||
                !CheckoutUtils.isUpiAppInstalled(context, "com.google.android.apps.nbu.paisa.user")
            ) return
            val option = UPIOption()
            option.paymentType = PaymentType.UPI_INTENT
            option.packageName = "com.google.android.apps.nbu.paisa.user"
            val otherParamMap = hashMapOf<String, Any?>()
            otherParamMap["isL1Option"] = true
            otherParamMap["upiAppName"] = "google_pay"
            // These params are kept, because buildL1Mode adds "pg" and "bankCode" to an existing
            // map instead of replacing it.
            option.otherParams = otherParamMap
            paymentMode = buildL1Mode(
                optionName = "Google Pay",
                option = option,
                pgCode = "upi",
                bankCode = "INTENT",
                isBankDown = false,
                additionalCharge = payuResponse.googleTez.additionalCharge.toDoubleOrNull(),
                gst = payuResponse.taxSpecification?.upiTaxValue?.toDoubleOrNull()
            )
        }
        paymentModes.add(paymentMode)
    }

    fun addPhonePeMode(
        payuResponse: PayuResponse,
        paymentModes: ArrayList<PaymentMode>,
        context: Context?
    ) {
        // Below Android N the app must be installed. From Android N on, the install check is
        // skipped.
        if (!payuResponse.isPhonePeIntentAvailable) return
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !CheckoutUtils.isUpiAppInstalled(context, "com.phonepe.app")) return
        // The bank code depends on whether the wrapper class loads. The down flag is looked up
        // under that code, while the charge is looked up under "PhonePe".
        val bankCode =
            if (CheckoutUtils2.isClassAvailable("com.payu.phonepe.PhonePeWrapper")) "PPINTENT" else "PHONEPE"
        val option = WalletOption()
        option.paymentType = PaymentType.WALLET
        paymentModes.add(
            buildL1Mode(
                optionName = "PhonePe",
                option = option,
                pgCode = "CASH",
                bankCode = bankCode,
                isBankDown = CheckoutUtils2.isBankDown(bankCode, payuResponse.cashCard),
                additionalCharge = CheckoutUtils2.getAdditionalCharge("PhonePe", payuResponse.cashCard),
                gst = payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()
            )
        )
    }

    fun addPaytmMode(payuResponse: PayuResponse, paymentModes: ArrayList<PaymentMode>) {
        // Requires cash cards and a Paytm entry in the cash card list. The down flag and charge
        // both come from the "PAYTM" entry.
        if (!payuResponse.isCashCardAvailable) return
        if (!CheckoutUtils2.containsPaytmBank(payuResponse.cashCard)) return
        val option = WalletOption()
        option.paymentType = PaymentType.WALLET
        paymentModes.add(
            buildL1Mode(
                optionName = "Paytm",
                option = option,
                pgCode = "CASH",
                bankCode = "PAYTM",
                isBankDown = CheckoutUtils2.isBankDown("PAYTM", payuResponse.cashCard),
                additionalCharge = CheckoutUtils2.getAdditionalCharge("PAYTM", payuResponse.cashCard),
                gst = payuResponse.taxSpecification?.cashTaxValue?.toDoubleOrNull()
            )
        )
    }

    fun addSodexo(payuResponse: PayuResponse, paymentModes: java.util.ArrayList<PaymentMode>) {
        // The option is down when any SODEXO meal card entry is down. The charge comes from the
        // meal card list and the GST from the meal card tax value.
        val paymentMode = buildL1Mode(
            optionName = "Sodexo",
            option = SodexoCardOption().apply { bankName = "Sodexo" }.also {
                it.paymentType = PaymentType.SODEXO
            },
            pgCode = "SODEXO",
            bankCode = "SODEXO",
            isBankDown = hasSodexoDown(payuResponse),
            additionalCharge = CheckoutUtils2.getAdditionalCharge("SODEXO", payuResponse.mealCard),
            gst = payuResponse.taxSpecification?.mealCardTaxValue?.toDoubleOrNull()
        )

        // With enforced codes, the mode is kept only when matchesStoredParams accepts it under the
        // SODEXO code.
        if (!enforceIbiboCodes.isNullOrEmpty()) {
            val sodexoPaymentHash = hashMapOf<String, Any>()
            sodexoPaymentHash["payment_type"] = PaymentType.SODEXO.name
            sodexoPaymentHash["enforce_ibiboCode"] = "SODEXO"
            if (CheckoutUtils2.matchesStoredParams(sodexoPaymentHash)) {
                paymentModes.add(paymentMode)
            }
        } else {
            paymentModes.add(paymentMode)
        }
    }

    fun buildL1Mode(
        optionName: String,
        option: PaymentOption,
        pgCode: String,
        bankCode: String,
        isBankDown: Boolean = false,
        additionalCharge: Double? = 0.0,
        gst: Double? = 0.0
    ): PaymentMode = PaymentMode().apply {
        // An L1 mode's paymentId is its bank code, and buildPaymentModes uses it with the type to
        // remove duplicates.
        this.name = optionName
        this.type = PaymentType.L1_OPTION
        paymentId = bankCode
    }.also { paymentMode ->
        paymentMode.optionDetail = arrayListOf(option.apply {
            this.isBankDown = isBankDown
            bankName = optionName
            this.additionalCharge = additionalCharge
            this.gst = gst
            if (this.otherParams != null) {
                val otherParamMap = this.otherParams as HashMap<String, Any?>
                otherParamMap["pg"] = pgCode
                otherParamMap["bankCode"] = bankCode
            } else {
                val otherParamMap = hashMapOf<String, Any?>()
                otherParamMap["pg"] = pgCode
                otherParamMap["bankCode"] = bankCode
                this.otherParams = otherParamMap
            }
        })
    }

    // Fills the common option fields; some bank codes are shown under a fixed display name
    fun <T> T.fillOptionWithDefaults(
        bankName: String,
        bankCode: String,
        pgCode: String,
        imageURL: String?,
        category: String?,
        imageUpdatedOn: Long?,
        isBankDown: Boolean = false,
        additionalCharge: Double? = 0.0,
        gst: Double? = 0.0,
        priority: Int = 0
    ): T {
        // The receiver must be a PaymentOption. otherParams is replaced by a new map holding only
        // "pg" and "bankCode", so keys that callers add must be added afterwards.
        val option = this as PaymentOption
        val displayNames = HashMap<String, String>()
        displayNames["OLAM"] = "OlaMoney"
        displayNames["PHONEPE"] = "PhonePe"
        displayNames["PAYZ"] = "PayZapp"
        displayNames["BAJFIN02"] = "Bajaj Finserv"
        displayNames["BAJFIN03"] = "Bajaj Finserv"
        displayNames["BAJFIN06"] = "Bajaj Finserv"
        displayNames["BAJFIN09"] = "Bajaj Finserv"
        displayNames["BAJFIN12"] = "Bajaj Finserv"
        var optionName = bankName
        // Only the codes listed above change the shown name. For example, "BAJFIN06" shows as
        // "Bajaj Finserv" whatever bankName is passed.
        if (bankCode.isNotEmpty() && displayNames.containsKey(bankCode)) {
            optionName = displayNames[bankCode]!!
        }
        option.bankName = optionName
        option.isBankDown = isBankDown
        option.additionalCharge = additionalCharge
        option.gst = gst
        val otherParamMap = HashMap<String, Any?>()
        otherParamMap["pg"] = pgCode
        otherParamMap["bankCode"] = bankCode
        option.otherParams = otherParamMap
        option.imageUpdatedOn = imageUpdatedOn ?: 0L
        // The image URL is the base, then the bank code, then ".svg". For example, base "b/" with
        // code "AXIB" gives "b/AXIB.svg". An empty base or the text "null" leaves imageURL unset.
        if (!imageURL.isNullOrEmpty() && imageURL != "null") {
            option.imageURL = imageURL + bankCode + "." + ImageType.SVG.name.lowercase(Locale.ROOT)
        }
        option.category = category
        option.priority = priority
        return this
    }

    /**
     * The progress dialog is hidden before the error is delivered, so the screen does not keep
     * spinning behind the error.
     */
    fun showError(apiLayer: PayUbizApiLayer, message: String) {
        apiLayer.baseTransactionListener?.showProgressDialog(false)
        apiLayer.baseTransactionListener?.onError(ErrorResponse().apply {
            errorMessage = message
        })
    }

    fun getSodexoSourceId(otherParamMap: HashMap<String, Any?>?): String {
        // Returns "" when the map is null, the key is missing or its value is null or blank.
        return if (otherParamMap?.containsKey("SodexoSourceId") == true && !otherParamMap["SodexoSourceId"]?.toString()
                .isNullOrBlank()
        ) {
            otherParamMap["SodexoSourceId"].toString()
        } else ""
    }

    fun applyEmiFilter(
        emiOption: EMIOption,
        emiOptionList: ArrayList<PaymentOption>
    ) {
        val filteredOptionList = arrayListOf<PaymentOption>()
        // With no enforced codes, or with showAllModes set, every tenure is kept.
        if (!enforceIbiboCodes.isNullOrEmpty() && !showAllModes) {
            enforceIbiboCodes!!.forEach { hashMap ->
                val code = hashMap["enforce_ibiboCode"]
                // Codes are split on "|" without removing spaces, so "A| B" yields " B", which
                // matches no bank code.
                val ibiboCodeArray = code?.split("|")
                // Only EMI entries apply. An EMI entry without codes keeps every tenure. With no
                // EMI entry at all, optionList is left as it was, and addEmiOptions drops the bank
                // if that is null or empty.
                if (hashMap["payment_type"] == PaymentType.EMI.name) {
                    if (ibiboCodeArray.isNullOrEmpty()) {
                        emiOption.optionList = emiOptionList
                    } else {
                        emiOptionList.forEach { paymentOption ->
                            val bankCode = (paymentOption.otherParams as HashMap<String, String>)["bankCode"]
                            if (ibiboCodeArray.isNotEmpty() && ibiboCodeArray.any { it == bankCode }) {
                                filteredOptionList.add(paymentOption)
                            }
                        }
                        // Matches build up across EMI entries, and optionList is set only when
                        // some tenure matched. A bank with no match keeps its earlier optionList.
                        if (emiOptionList.isNotEmpty() && filteredOptionList.isNotEmpty()) {
                            emiOption.optionList =
                                filteredOptionList
                        }
                    }
                }
            }
        } else {
            emiOption.optionList = emiOptionList
        }
    }

    fun ArrayList<PaymentDetails>.filterByIbiboCode(type: PaymentType): ArrayList<PaymentDetails> {
        // With no enforced codes, or with showAllModes set, the receiver itself is returned.
        if (enforceIbiboCodes.isNullOrEmpty() || showAllModes) return this
        val filteredOptionList = arrayListOf<PaymentDetails>()
        enforceIbiboCodes!!.forEach { hashMap ->
            val code = hashMap["enforce_ibiboCode"]
            if (hashMap["payment_type"] != type.name) return@forEach
            // An entry of this type without a code ends the whole filter and returns the full,
            // unfiltered receiver, even if earlier entries had already matched.
            if (code.isNullOrEmpty()) return this
            // Spaces are removed before splitting, so "AXIB | HDFB" gives ["AXIB", "HDFB"].
            val ibiboCodeArray = code.filterNot { it.isWhitespace() }.split("|")
            this.forEach { paymentDetails ->
                if (hashMap["payment_type"] == type.name) {
                    if (ibiboCodeArray.isEmpty() || ibiboCodeArray.contains(paymentDetails.bankCode)) {
                        filteredOptionList.add(paymentDetails)
                    }
                }
            }
        }
        // Matches build up across entries of this type, so a bank named in two entries appears
        // twice. With no entry of this type the result is empty, and the builder then adds no
        // mode.
        return filteredOptionList
    }

    // Copies the EMI options whose bank code has a tenure in the response, with the tenure's eligibility
    fun ArrayList<PaymentOption>.filterEmi(emiList: ArrayList<Emi>?): ArrayList<PaymentOption> {
        if (emiList.isNullOrEmpty()) return this
        val filteredOptionList = arrayListOf<PaymentOption>()
        for (paymentOption in this) {
            // Each option is compared against every tenure of every EMI entry, ignoring case. The
            // break leaves only the tenure loop, so an option matching tenures of two entries is
            // copied twice.
            val bankCode = CheckoutUtils2.getMapValue(
                "bankCode",
                paymentOption.otherParams as? HashMap<String, Any?>
            ) as String?
            for (emi in emiList) {
                val tenures = emi.payUEmiTenuresList
                if (tenures.isNullOrEmpty()) continue
                for (tenure in tenures) {
                    if (bankCode.equals(tenure.bankCode, true)) {
                        val emiOption = paymentOption as EMIOption
                        // The copy gets the listed fields and shares the otherParams map with the
                        // original. Fields not set here, such as imageURL, category and priority,
                        // keep the new object's defaults.
                        val updatedOption = EMIOption()
                        updatedOption.bankName = emiOption.bankName
                        updatedOption.bankShortName = emiOption.bankShortName
                        updatedOption.paymentType = emiOption.paymentType
                        updatedOption.months = emiOption.months
                        updatedOption.minimumTxnAmount = emiOption.minimumTxnAmount
                        updatedOption.supportedBins = emiOption.supportedBins
                        updatedOption.emiType = emiOption.emiType
                        updatedOption.emiValue = emiOption.emiValue
                        updatedOption.interestRate = emiOption.interestRate
                        updatedOption.interestCharged = emiOption.interestCharged
                        updatedOption.phoneNumber = emiOption.phoneNumber
                        updatedOption.eligible = tenure.status
                        updatedOption.additionalCharge = emiOption.additionalCharge
                        updatedOption.gst = emiOption.gst
                        updatedOption.otherParams = emiOption.otherParams
                        filteredOptionList.add(updatedOption)
                        break
                    }
                }
            }
        }
        return filteredOptionList
    }

    // Keeps the first BNPL option matching the response's BNPL bank code, with its eligibility
    fun ArrayList<PaymentOption>.filterBnpl(bnplList: ArrayList<Bnpl>?): ArrayList<PaymentOption> {
        Log.d("ParserUtils", "updateBnplListWithEligibility is called in ParserUtils")
        // Only the first BNPL entry is compared. The first matching option is updated in place,
        // not copied, and returned alone.
        if (bnplList.isNullOrEmpty()) return this
        val filteredOptionList = arrayListOf<PaymentOption>()
        for (paymentOption in this) {
            val bankCode = CheckoutUtils2.getMapValue(
                "bankCode",
                paymentOption.otherParams as? HashMap<String, Any?>
            ) as String?
            if (!bankCode.equals(bnplList[0].bankCode, true)) continue
            val bnpl = bnplList[0]
            val bnplOption = paymentOption as BnplOption
            bnplOption.eligible = bnpl.status
            bnplOption.additionalCharge = bnpl.additionalCharge?.toDoubleOrNull()
            filteredOptionList.add(bnplOption)
            break
        }
        return filteredOptionList
    }

    fun filterByType(
        payuResponse: PayuResponse?,
        optionList: ArrayList<PaymentOption>?
    ): ArrayList<PaymentOption>? {
        // The first option's type decides the filter. The result is null when there is no
        // response, the type is neither BNPL nor DC or cardless EMI, or that type is unavailable.
        var filteredOptionList: ArrayList<PaymentOption>? = null
        if (payuResponse == null) return null
        val firstOption = optionList?.firstOrNull()
        when (firstOption?.paymentType) {
            PaymentType.BNPL -> {
                if (payuResponse.isBnplAvailable) {
                    filteredOptionList = optionList!!.filterBnpl(payuResponse.bnpl)
                }
            }
            PaymentType.EMI -> {
                when ((firstOption as EMIOption).emiType) {
                    EmiType.DC -> {
                        if (payuResponse.isDCEmiAvailable) {
                            filteredOptionList = optionList!!.filterEmi(payuResponse.dcemi)
                        }
                    }
                    EmiType.CARD_LESS -> {
                        if (payuResponse.isCardLessEmiAvailable) {
                            filteredOptionList = optionList!!.filterEmi(payuResponse.cardlessemi)
                        }
                    }
                    else -> {}
                }
            }
            else -> {}
        }
        return filteredOptionList
    }

    fun hasSodexoDown(payuResponse: PayuResponse?): Boolean {
        var isSodexoDown = false
        // True when any meal card entry with code SODEXO, in any case, is down.
        if (payuResponse?.mealCard != null && payuResponse.mealCard.isNotEmpty()) {
            payuResponse.mealCard.forEach {
                if (it.bankCode.equals(PaymentType.SODEXO.name, true) && it.isBankDown)
                    isSodexoDown = true
            }
        }
        return isSodexoDown
    }

    fun buildSodexoMode(payuResponse: PayuResponse?): PaymentMode {
        // The down flag, charge and GST come from the stored payuResponse, while the card number,
        // name and balance come from the argument.
        val paymentMode = PaymentMode().apply {
            type = PaymentType.SODEXO
            name = "Sodexo Card"
            isBankDown = hasSodexoDown(this@PaymentModeBuilder.payuResponse)
        }
        val sodexoCardOption = SodexoCardOption().also {
            it.otherParams = hashMapOf<String, Any?>().also { map ->
                map["bankCode"] = "SODEXO"
                map["pg"] = "MC"
            }
            it.paymentType = PaymentType.SODEXO
            it.bankName = "SODEXO"
            val cardBin = CardBinInfo().also { binInfo ->
                binInfo.cardScheme = CardScheme.SODEXO
                this@PaymentModeBuilder.payuResponse?.mealCard?.let { mealCard ->
                    binInfo.additionalCharge = CheckoutUtils2.getAdditionalCharge(
                        "SODEXO", mealCard
                    )
                }
                this@PaymentModeBuilder.payuResponse?.getTaxSpecification()?.mealCardTaxValue?.toDoubleOrNull()
                    ?.let { gst ->
                        binInfo.gst = gst
                    }
            }
            it.cardBinInfo = cardBin
            // fetchedStatus becomes 1 whenever the argument carries card info, even if its fields
            // are null, and 0 otherwise.
            if (payuResponse != null && payuResponse.sodexoCardInfo != null) {
                payuResponse.sodexoCardInfo.cardNo?.let { cardNo -> it.cardNumber = cardNo }
                payuResponse.sodexoCardInfo.cardName?.let { cardName ->
                    it.nameOnCard = cardName
                }
                payuResponse.sodexoCardInfo.cardBalance?.let { cardBalance ->
                    it.balance = cardBalance
                }
                it.fetchedStatus = 1
            } else it.fetchedStatus = 0
        }
        paymentMode.optionDetail = arrayListOf<PaymentOption>(sodexoCardOption)
        return paymentMode
    }

    fun buildClosedLoopWalletMode(payuResponse: PayuResponse?): PaymentMode {
        val option = SodexoCardOption()
        val otherParamsObject = HashMap<String, Any?>()
        val paymentMode = PaymentMode()
        // The wallet identifier is lowercased with its first letter capitalized. For example,
        // "ACME" gives "Acme Wallet".
        val optionName = "${
            payuResponse?.merchantInfo?.walletIdentifier?.lowercase(Locale.getDefault())
                ?.replaceFirstChar { if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString() }
        } Wallet"

        paymentMode.type = PaymentType.CLOSED_LOOP_WALLET
        paymentMode.name = optionName
        paymentMode.isBankDown = false
        otherParamsObject["bankCode"] = "PAY"
        otherParamsObject["pg"] = "CLW"
        option.otherParams = otherParamsObject
        option.paymentType = PaymentType.CLOSED_LOOP_WALLET
        option.bankName = optionName

        // The charge comes from the "PAY" entry of the stored response's closed loop wallets, and
        // the GST from its CLW tax value.
        this.payuResponse?.closedLoopWallet?.let { closedLoopWallets ->
            option.additionalCharge = CheckoutUtils2.getAdditionalCharge("PAY", closedLoopWallets)
        }

        this.payuResponse?.taxSpecification?.clwTaxValue?.toDoubleOrNull()?.let { option.gst = it }

        if (apiLayer?.payUPaymentParams?.additionalParams?.containsKey("walletUrn") == true)
        {
            if (apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn").toString()
                    .isNotBlank()
            ) {
                option.walletUrn = apiLayer?.payUPaymentParams?.additionalParams?.get("walletUrn").toString()
            }
        }

        // The balance comes from the argument's card info. The status becomes 1 only when that
        // balance is non-null.
        option.fetchedStatus = 0
        payuResponse?.sodexoCardInfo?.cardBalance?.let {
            option.balance = it
            option.fetchedStatus = 1
        }

        val optionList = ArrayList<PaymentOption>()
        // The category is copied only when the first closed loop wallet entry has bank code "PAY".
        payuResponse?.closedLoopWallet?.run {
            if (!this.isNullOrEmpty()) {
                val wallet = this.first()
                if (wallet.bankCode == "PAY")
                    option.category = wallet.category
            }
        }
        optionList.add(option)
        paymentMode.optionDetail = optionList

        return paymentMode
    }
}
